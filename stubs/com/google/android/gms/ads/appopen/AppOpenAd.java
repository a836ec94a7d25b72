package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for the ad SDK's app-open ad, whose network is not rebuilt here: every load reports
 * "no ad" through the callback, so no ad is ever held or shown.
 */
public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    /**
     * Loads an app-open ad for unitId; here it logs the request and always answers with a load
     * error.
     */
    public static void load(Context context, String unitId, AdRequest request, int orientation,
            AppOpenAdLoadCallback callback) {
        Log.i("AppOpenAd", "load " + unitId + ": no ad");
        callback.onAdFailedToLoad(new LoadAdError());
    }

    /**
     * Sets the callback told about the ad's showing. No ad shows here, so it is never told.
     */
    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
    }

    /**
     * Shows the ad over activity. No ad is ever loaded here, so there is nothing to show.
     */
    public void show(Activity activity) {
    }

    /**
     * Stand-in for the load callback: onAdLoaded(ad) when an ad loaded, onAdFailedToLoad(error)
     * when none did.
     */
    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
