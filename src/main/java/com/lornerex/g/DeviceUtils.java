package com.lornerex.g;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;

public class DeviceUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Xiaomi and Vivo, where the More tab leaves out the lock delay.
     */
    public static boolean isUnsupportedDevice() {
        return Build.BRAND.equalsIgnoreCase("xiaomi") || Build.BRAND.equalsIgnoreCase("vivo");
    }
}
