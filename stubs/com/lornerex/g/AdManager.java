package com.lornerex.g;

import android.content.Context;

import com.lornerex.datamodel.OnAdsCloseListener;

/**
 * Stand-in for the interstitial ad manager of the ad networks, which are not rebuilt here: nothing
 * loads, and showAd reports that no ad was shown, so callers go on.
 */
public class AdManager {

    public static void init(Context context) {
    }

    public static void initialize(Context context) {
    }

    public static void preloadAd(Context context) {
    }

    public static void show(Context context) {
    }

    public static boolean showAd(OnAdsCloseListener listener) {
        return false;
    }

    public static void release() {
    }
}
