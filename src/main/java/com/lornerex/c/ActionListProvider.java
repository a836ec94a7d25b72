package com.lornerex.c;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.lornerex.datamodel.ActionItem;
import com.team.assistivetouch.easytouch.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every action of the floating button and its panel, with its name and icon in the app's language.
 * The panel setting pages offer page 0 (main) and page 1 (the toggles, also the control center).
 */
public class ActionListProvider {
    private static final int[] ACTIONS = {
            1001, 1002, 1004, 1005, 1006, 1007, 1008, 1009, 1010, 1011, 1012, 1022, 1031
    };
    private static final int[] NAMES = {
            R.string.action_menu, R.string.action_home, R.string.action_wifi,
            R.string.action_bluetooth, R.string.action_location, R.string.action_airplane,
            R.string.action_rotation, R.string.action_screenshot, R.string.action_flashlight,
            R.string.action_boost, R.string.action_sound, R.string.action_volume,
            R.string.action_screen_record
    };
    /**
     * Toggles use level-lists: level 0 draws the off icon and level 1 the on icon.
     */
    private static final int[] ICONS = {
            R.drawable.ic_action_menu, R.drawable.ic_action_home, R.drawable.ic_action_wifi,
            R.drawable.ic_action_bluetooth, R.drawable.ic_action_location,
            R.drawable.ic_action_airplane, R.drawable.ic_action_rotation,
            R.drawable.ic_action_screenshot, R.drawable.ic_action_flashlight,
            R.drawable.ic_action_boost, R.drawable.ic_action_sound, R.drawable.ic_action_volume,
            R.drawable.ic_action_screen_record
    };
    private static final int[][] PAGES = {
            {1002, 1009, 1011, 1022, 1031},
            {1004, 1005, 1006, 1007, 1008, 1010, 1012}
    };

    private static ArrayList<ActionItem> actionList;
    private static HashMap<Integer, ActionItem> actionMap;

    /**
     * Rebuilds every item with the names and icons of res, so that a language change shows in the
     * next list. Toggles start with their current state.
     */
    public static void updateResources(Context context, Resources res) {
        ArrayList<ActionItem> list = new ArrayList<>();
        HashMap<Integer, ActionItem> map = new HashMap<>();
        for (int i = 0; i < ACTIONS.length; i++) {
            ActionItem item = new ActionItem(ACTIONS[i], res.getString(NAMES[i]), res.getDrawable(ICONS[i]));
            item.setChecked(getState(context, ACTIONS[i]));
            list.add(item);
            map.put(ACTIONS[i], item);
        }
        actionList = list;
        actionMap = map;
    }

    public static List<ActionItem> getActionList() {
        return actionList;
    }

    /**
     * The actions a panel page offers, in the order ActionDialog lists them.
     */
    public static List<ActionItem> getActions(int page) {
        ArrayList<ActionItem> list = new ArrayList<>();
        for (int action : PAGES[page]) {
            list.add(actionMap.get(action));
        }
        return list;
    }

    public static Map<Integer, ActionItem> getActionMap() {
        return actionMap;
    }

    /**
     * A toggle's state as its icon level, 1 for on: Wi-Fi, Bluetooth, location, airplane mode,
     * auto-rotation, and the normal ringer for the sound mode. The flashlight's state is known to
     * the service only; it and every other action read 0.
     */
    public static int getState(Context context, int action) {
        boolean on = false;
        switch (action) {
            case 1004:
                on = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
                break;
            case 1005:
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                on = adapter != null && adapter.isEnabled();
                break;
            case 1006:
                on = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                        Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;
                break;
            case 1007:
                on = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
                break;
            case 1008:
                on = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
                break;
            case 1012:
                on = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
                break;
            default:
                break;
        }
        return on ? 1 : 0;
    }

    /**
     * A copy of the item's icon at the given level, so that a view's level or tint does not reach
     * the other views showing the same item.
     */
    public static Drawable newIcon(Context context, ActionItem item, int level) {
        Drawable icon = item.getIcon().getConstantState().newDrawable(context.getResources()).mutate();
        icon.clearColorFilter();
        icon.setLevel(level);
        return icon;
    }
}
