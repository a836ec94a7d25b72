package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad request, which is not rebuilt here: a request carries nothing.
 */
public class AdRequest {

    /**
     * Stand-in for the request builder; build() builds the request.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
