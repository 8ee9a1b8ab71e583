// Small stand-in for Google Mobile Ads (com.google.android.gms.ads), written for this project (no
// maker's code): an ad request carries nothing, since no ad is ever fetched.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
