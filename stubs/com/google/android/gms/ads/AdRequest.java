package com.google.android.gms.ads;

// Stands in for the Google Mobile Ads request (an ad service, not rebuilt): it carries nothing.
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
