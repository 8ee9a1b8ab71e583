// Small stand-in for Google Mobile Ads (com.google.android.gms.ads), written for this project (no
// maker's code): told when an interstitial has loaded, which here never happens.
package com.google.android.gms.ads.interstitial;

public class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }
}
