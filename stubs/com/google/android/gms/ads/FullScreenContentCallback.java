package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's full-screen content callback: onAdDismissedFullScreenContent() when
 * the ad is dismissed, onAdFailedToShowFullScreenContent(error) when it fails to show,
 * onAdShowedFullScreenContent() when it is shown. No ad is ever shown here, so none is called.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
