/*
 * Entry screen that initializes the Mobile Ads SDK with the app id string, loads one banner ad and
 * makes its close button finish the activity. Its lifecycle matches AboutActivity: the ad loads
 * once in onCreate, the back key and close button both call finish, and onDestroy destroys the ad
 * view and clears the references. Exceptions during setup are swallowed, so a failing step skips
 * the rest of onCreate without crashing.
 */
package com.privivo.newgshock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity {

    private AdView mAdView = null;
    private AdRequest adRequest = null;
    private Intent intent = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_main);
            // The SDK is initialized before any ad is requested, so the banner below loads against
            // an initialized SDK.
            MobileAds.initialize(this, getString(R.string.admobBannerID));

            // mAdView starts null on each new instance, so the banner is requested once per
            // activity instance.
            if(mAdView==null) {
                mAdView = findViewById(R.id.adViewMain);
                adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }

            Button btCloseMain = findViewById(R.id.buttonCloseMain);
            btCloseMain.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        } catch(Exception ignored) {}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and is then still passed to the superclass handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            try {
                finish();
            } catch (Exception e) {
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        try{
            // The null check covers onCreate failing before the ad view was found.
            if(mAdView!=null) {
                mAdView.destroy();
                mAdView = null;
            }
            adRequest = null;
            intent = null;
        }catch(Exception ignored) {}
        super.onDestroy();
    }


    @Override
    protected void onStop() {
        super.onStop();

    }

    }
