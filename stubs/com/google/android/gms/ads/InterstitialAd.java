package com.google.android.gms.ads;

import android.content.Context;

// Stands in for the Google Mobile Ads interstitial (an ad service, not rebuilt): nothing loads,
// so isLoaded() is false and show() shows nothing.
public class InterstitialAd {

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
