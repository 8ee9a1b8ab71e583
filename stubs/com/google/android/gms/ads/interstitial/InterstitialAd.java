// Small stand-in for Google Mobile Ads (com.google.android.gms.ads), written for this project (no
// maker's code): ads are not rebuilt, so load never delivers an ad; an ad that is shown closes at once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {

    private FullScreenContentCallback mCallback;

    /**
     * No ad is ever available, so the callback is never called.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public void show(Activity activity) {
        if (mCallback != null) {
            mCallback.onAdDismissedFullScreenContent();
        }
    }
}
