// Stand-in for the ads SDK, which is not served here: the listener type an ad is given.
package com.google.android.gms.ads;

public class AdListener {
}
