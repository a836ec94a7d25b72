package com.lornerex;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.lornerex.activity.MainActivity;
import com.lornerex.booster.junk.AppJunkInfo;
import com.lornerex.c.ActionListProvider;
import com.lornerex.datamodel.ActionItem;
import com.lornerex.e.ChargeScreenSettings;
import com.lornerex.e.PrefsManager;
import com.lornerex.util.AppOpenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the stored settings at start and keeps the floating button's settings: the panel's action
 * slots, the gesture actions, the button colour and the icon theme. Everything is stored in
 * PrefsManager.
 */
public class LorneRexApplication extends Application {
    /**
     * False once ads are removed; the app-open ad sends no request then.
     */
    public static boolean adsEnabled = true;

    /**
     * Scanned junk by package name, shared by the booster screens.
     */
    public static Map<String, AppJunkInfo> junkCache = new HashMap<>();

    private static final int SLOT_COUNT = 6;

    private static final int[] COLORS = {
            0xCC000000, 0xCC1E88E5, 0xCC43A047, 0xCCE53935,
            0xCCFB8C00, 0xCC8E24AA, 0xCC00ACC1, 0xCC757575
    };

    private ArrayList<ActionItem> mainActions;
    private ArrayList<ActionItem> settingActions;
    private int backgroundColor;
    private int iconTheme;

    @Override
    public void onCreate() {
        super.onCreate();
        PrefsManager prefs = PrefsManager.getInstance(this);
        if (prefs.getBoolean("night_mode", false)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        MainActivity.adsRemoved = ChargeScreenSettings.getInstance(this).isAdFree();
        adsEnabled = !MainActivity.adsRemoved;
        MainActivity.serviceEnabled = prefs.getBoolean("service_enabled", false);
        // Action names and icons in the app's language, read by loadActions below.
        ActionListProvider.updateResources(this, getResources());
        loadSettings();
        loadActions();
        new AppOpenManager(this);
    }

    /**
     * Reads the button colour and icon theme from the store.
     */
    public void loadSettings() {
        PrefsManager prefs = PrefsManager.getInstance(this);
        backgroundColor = prefs.getInt("background_color", COLORS[0]);
        iconTheme = prefs.getInt("icon_theme", 0);
    }

    /**
     * Reads both panel pages' slots from the store, or their defaults when none were saved.
     */
    public void loadActions() {
        mainActions = readActionList("list_main_1", defaultActions(0, SLOT_COUNT - 1));
        settingActions = readActionList("list_setting_1", defaultActions(1, SLOT_COUNT));
    }

    /**
     * The first count actions of a page, then empty slots up to six.
     */
    private ArrayList<ActionItem> defaultActions(int page, int count) {
        ArrayList<ActionItem> list = new ArrayList<>();
        for (ActionItem item : ActionListProvider.getActions(page)) {
            if (list.size() == count) {
                break;
            }
            list.add(item);
        }
        while (list.size() < SLOT_COUNT) {
            list.add(null);
        }
        return list;
    }

    /**
     * The stored form is the slots' action codes joined by commas, 0 for an empty slot.
     */
    private ArrayList<ActionItem> readActionList(String key, ArrayList<ActionItem> defaults) {
        String stored = PrefsManager.getInstance(this).getString(key, null);
        if (stored == null) {
            return defaults;
        }
        ArrayList<ActionItem> list = new ArrayList<>();
        for (String code : stored.split(",")) {
            list.add(ActionListProvider.getActionMap().get(Integer.valueOf(code)));
        }
        return list;
    }

    public ArrayList<ActionItem> getMainActions() {
        return mainActions;
    }

    public ArrayList<ActionItem> getSettingActions() {
        return settingActions;
    }

    public void saveActionList(String key, ArrayList<ActionItem> list) {
        StringBuilder codes = new StringBuilder();
        for (ActionItem item : list) {
            if (codes.length() > 0) {
                codes.append(',');
            }
            codes.append(item == null ? 0 : item.getAction());
        }
        PrefsManager.getInstance(this).putString(key, codes.toString());
    }

    /**
     * The action code for "one_click", "double_click" or "long_press".
     */
    public int getGestureAction(String key) {
        int defaultAction;
        if (key.equals("one_click")) {
            defaultAction = 1001;
        } else if (key.equals("double_click")) {
            defaultAction = 1002;
        } else {
            defaultAction = 1011;
        }
        return PrefsManager.getInstance(this).getInt(key, defaultAction);
    }

    public void setGestureAction(String key, int action) {
        PrefsManager.getInstance(this).putInt(key, action);
    }

    /**
     * The button colours the colour picker offers, as ARGB.
     */
    public int[] getColors() {
        return COLORS;
    }

    /**
     * Index of the current button colour in getColors().
     */
    public int getColorPosition() {
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == backgroundColor) {
                return i;
            }
        }
        return 0;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
        PrefsManager.getInstance(this).putInt("background_color", color);
    }

    public int getIconTheme() {
        return iconTheme;
    }

    public void setIconTheme(int index) {
        iconTheme = index;
        PrefsManager.getInstance(this).putInt("icon_theme", index);
    }
}
