/* Stand-in for Google Mobile Ads' InterstitialAd (the SDK is not served here): never fills, never shows; see README. */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    /** Loads the same way a banner does: it reports "no fill". */
    private final BaseAdView loader;

    public InterstitialAd(Context context) {
        loader = new BaseAdView(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        loader.setAdListener(listener);
    }

    public void loadAd(AdRequest request) {
        loader.loadAd(request);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
