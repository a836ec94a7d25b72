package com.lornerex.g;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the banner ad loader of the ad networks, which are not rebuilt here: every call
 * loads no banner and leaves the given containers as they are.
 */
public class BannerAdLoader {

    public static void init(Context context) {
    }

    public static void load(Context context, ViewGroup adViewContainer, ViewGroup applovinContainer, View shimmer) {
    }

    public static void loadBanner(Context context, ViewGroup adViewContainer, ViewGroup applovinContainer, View shimmer) {
    }

    public static void loadBanner(Context context, boolean large, ViewGroup container) {
    }

    public static void showAd(Context context, boolean large, ViewGroup container) {
    }
}
