// Small stand-in for Google Mobile Ads (com.google.android.gms.ads), written for this project (no
// maker's code): told when a full screen ad is closed.
package com.google.android.gms.ads;

public class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}
