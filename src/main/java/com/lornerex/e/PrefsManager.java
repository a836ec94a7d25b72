package com.lornerex.e;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's main settings store: one SharedPreferences file shared by every screen and the
 * service.
 */
public class PrefsManager {
    public static final String KEY_IGNORED_PACKAGES = "ignored_packages";

    private static PrefsManager instance;

    protected final SharedPreferences prefs;

    protected PrefsManager(Context context, String name) {
        prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static synchronized PrefsManager getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsManager(context, "settings");
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
