// Stand-in for the ads SDK, which is not served here: a full-screen ad that shows nothing.
package com.google.android.gms.ads;

public class InterstitialAd {
    public void setAdListener(AdListener adListener) {
    }
}
