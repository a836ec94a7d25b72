package com.lornerex.b;

import android.app.Activity;

/**
 * Stand-in for the interstitial shown when a screen is left or opened: the ad networks are not
 * rebuilt here, so each hook shows no ad and the screen goes on as it would after one.
 */
public class ActivityExitHelper {

    public static void onNavigate(Activity activity) {
    }

    public static void onExit(Activity activity) {
    }

    public static void onActivityExit(Activity activity) {
    }

    public static void onActivityFinish(Activity activity) {
    }

    public static void onActivityBackPressed(Activity activity) {
    }
}
