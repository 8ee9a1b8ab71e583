package com.telrania.bridally.admobAds

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/** The interstitial loaded by [loadInterstitial], null while none is ready. */
private var mInterstitialAd: InterstitialAd? = null

/** Loads an interstitial for [adUnitId] and keeps it; [onLoaded] gets it once it is ready. */
fun loadInterstitial(activity: Activity, adUnitId: String, onLoaded: (InterstitialAd) -> Unit) {
    InterstitialAd.load(activity, adUnitId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            mInterstitialAd = interstitialAd
            onLoaded(interstitialAd)
        }
    })
}

/**
 * Shows the loaded interstitial and runs [onDone] when it is closed, then loads the next one.
 * With no ad loaded [onDone] runs at once.
 */
fun showInterstitial(activity: Activity, adUnitId: String, onDone: (Unit) -> Unit) {
    val ad = mInterstitialAd
    if (ad == null) {
        onDone(Unit)
        return
    }
    mInterstitialAd = null
    ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            onDone(Unit)
            loadInterstitial(activity, adUnitId) {}
        }
    })
    ad.show(activity)
}
