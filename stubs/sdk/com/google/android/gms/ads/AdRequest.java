/*
 * Stand-in for the Google Mobile Ads request, which can't be had here: no ad is served, so it
 * carries nothing and test devices change nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
