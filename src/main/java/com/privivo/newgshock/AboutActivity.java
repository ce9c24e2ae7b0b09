/*
 * Shows an about screen with a banner ad and a line of text chosen by which widget button opened
 * it, read from an int extra on the launching intent. onCreate builds the layout, loads the ad,
 * sets that text and makes the close button finish the activity; onDestroy destroys the ad view
 * and drops the held references. Any exception during setup is swallowed, so the steps after a
 * failing one are skipped and the screen may appear only partly set up.
 */
package com.privivo.newgshock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AboutActivity extends AppCompatActivity {

    private AdView mAdView = null;
    private AdRequest adRequest = null;
    private Intent intent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_about);

            // mAdView starts null on each new instance, so the ad request is built and loaded once
            // per activity instance.
            if(mAdView==null) {
                mAdView = findViewById(R.id.adViewAbout);
                adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);

            }

            intent = getIntent();
            // A missing "button" extra reads as 0, which is REM, so it shows the Rem text.
            int mId = intent.getIntExtra(NewGSHOCKWidget.extraName,0);

            // Any id other than REM or ADJ leaves the text view as the layout defines it.
            if (mId == NewGSHOCKWidget.REM) {
               TextView tvButton = findViewById(R.id.textViewBtClicked);
                tvButton.setText(R.string.RemClicked);
            } else if (mId == NewGSHOCKWidget.ADJ) {
                TextView tvButton = findViewById(R.id.textViewBtClicked);
                tvButton.setText(R.string.AdjClicked);
            }

            Button btCloseAbout = findViewById(R.id.buttonCloseAbout);
            btCloseAbout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    finish();
                }
            });


        } catch(Exception ignored) {}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and is then still passed on to the superclass
        // handler.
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
            // The null check covers the case where onCreate failed before the ad view was found.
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
