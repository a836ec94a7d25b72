package com.lornerex.g;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lornerex.datamodel.OnAdsCloseListener;

/**
 * Stand-in for the native ad loader of the ad networks, which are not rebuilt here: every call
 * loads no ad and leaves the given containers as they are, and showAd reports that nothing was
 * shown, so callers go on.
 */
public class AdLoader {

    public static void load(Context context) {
    }

    public static void load(Context context, ViewGroup nativeAdContainer, ViewGroup adViewContainer,
                            ViewGroup applovinContainer, View shimmer) {
    }

    public static void preload(Context context) {
    }

    public static void loadNativeAd(Context context, ViewGroup nativeAdContainer, ViewGroup adViewContainer,
                                    ViewGroup applovinContainer, View shimmer) {
    }

    public static void loadNativeAd(Context context, String placementId, ViewGroup nativeAdContainer,
                                    ViewGroup adViewContainer, ViewGroup applovinContainer, View shimmer) {
    }

    public static void loadNativeAdWithShimmer(Context context, ViewGroup nativeAdContainer, ViewGroup adViewContainer,
                                               ViewGroup applovinContainer, View shimmer) {
    }

    public static boolean showAd(OnAdsCloseListener listener) {
        return false;
    }

    public static void destroy() {
    }
}
