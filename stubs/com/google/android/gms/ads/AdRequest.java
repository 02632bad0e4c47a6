/*
 * Stand-in for the Google Mobile Ads request (an ad service, not rebuilt): built and handed to
 * AdView.loadAd, which ignores it.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
