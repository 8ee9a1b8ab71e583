// Small stand-in for Google Mobile Ads (com.google.android.gms.ads), written for this project (no
// maker's code): ads are not rebuilt, so there is nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
