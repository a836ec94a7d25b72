package com.lornerex.g;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in for the second native ad network's helper, which is not rebuilt here: every call loads
 * no ad and leaves the container as it is.
 */
public class NativeAdHelper {

    public static void load(Context context, ViewGroup container, List<View> clickableViews) {
    }

    public static void loadAd(Context context, ViewGroup container, List<View> clickableViews) {
    }

    public static void showAd(Context context, ViewGroup container, List<View> clickableViews) {
    }
}
