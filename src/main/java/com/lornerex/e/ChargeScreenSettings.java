package com.lornerex.e;

import android.content.Context;

/**
 * Second settings store, for the charge screen, the lock delay, the ads-removed flag and the
 * language copy.
 */
public class ChargeScreenSettings extends PrefsManager {
    private static ChargeScreenSettings instance;

    private ChargeScreenSettings(Context context) {
        super(context, "charge_screen_settings");
    }

    public static synchronized ChargeScreenSettings getInstance(Context context) {
        if (instance == null) {
            instance = new ChargeScreenSettings(context);
        }
        return instance;
    }

    /**
     * On until the charge screen's own menu or Home's switch turns it off.
     */
    public boolean isEnabled() {
        return getBoolean("charge_screen_enabled", true);
    }

    public void setEnabled(boolean enabled) {
        putBoolean("charge_screen_enabled", enabled);
    }

    public boolean isLockDelayEnabled() {
        return getBoolean("lock_delay", false);
    }

    public void setLockDelayEnabled(boolean enabled) {
        putBoolean("lock_delay", enabled);
    }

    public boolean isAdFree() {
        return getBoolean("ads_removed", false);
    }

    public void setAdFree(boolean adFree) {
        putBoolean("ads_removed", adFree);
    }
}
