package com.lornerex.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.lornerex.LorneRexApplication;
import com.lornerex.activity.ChargeScreenDialog;
import com.lornerex.activity.CleanDoneDialogActivity;
import com.lornerex.activity.DisplaySettingActivity;
import com.lornerex.activity.MainActivity;
import com.lornerex.activity.RequestPermissionActivity;
import com.lornerex.c.ActionConstants;
import com.lornerex.c.ActionListProvider;
import com.lornerex.datamodel.ActionItem;
import com.lornerex.e.ChargeScreenSettings;
import com.lornerex.e.PrefsManager;
import com.lornerex.g.DeviceUtils;
import com.lornerex.g.MemoryUtils;
import com.lornerex.screenrecording.activity.ScreenRecordRequestActivity;
import com.team.assistivetouch.easytouch.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Foreground service of the floating button. It shows the button over other apps, runs the
 * stored gesture actions and the panel's actions, reloads a setting when told by its action, and
 * opens the charge screen when power is connected or disconnected.
 */
public class LorneRexService extends Service {
    public static final String ACTION_START = "com.lornerex.foregroundservice.action.startforeground";
    public static final String ACTION_STOP = "com.lornerex.foregroundservice.action.stopforeground";
    public static final String ACTION_UPDATE_LIST = "com.lornerex.foregroundservice.action.update.list";
    public static final String ACTION_UPDATE_COLOR = "com.lornerex.foregroundservice.action.update.color";
    public static final String ACTION_UPDATE_ICON = "com.lornerex.foregroundservice.action.update.icon";
    public static final String ACTION_UPDATE_ONE_CLICK = "com.lornerex.foregroundservice.action.update.oneclick";
    public static final String ACTION_UPDATE_DOUBLE_CLICK = "com.lornerex.foregroundservice.action.update.doubleclick";
    public static final String ACTION_UPDATE_LONG_CLICK = "com.lornerex.foregroundservice.action.update.longclick";
    public static final String ACTION_UPDATE_LOCK_DELAY = "com.lornerex.foregroundservice.action.update.lockdelay";
    public static final String ACTION_UPDATE_LANGUAGE = "com.lornerex.foregroundservice.action.updatelanguage";

    private static final String CHANNEL_ID = "floating_button";
    private static final int NOTIFICATION_ID = 1;
    private static final int[] SLOT_IDS = {
            R.id.panel_slot_1, R.id.panel_slot_2, R.id.panel_slot_3,
            R.id.panel_slot_4, R.id.panel_slot_5, R.id.panel_slot_6
    };

    private LorneRexApplication app;
    private WindowManager windowManager;
    private Handler handler;
    private View buttonView;
    private WindowManager.LayoutParams buttonParams;
    private View panelView;
    /**
     * True while the panel shows the setting slots instead of the main ones.
     */
    private boolean settingPage;
    private int oneClickAction;
    private int doubleClickAction;
    private int longPressAction;
    private boolean lockDelay;
    /**
     * The torch state as this service last set it.
     */
    private boolean torchOn;
    /**
     * Time and battery level of the last power connection, sent with both charge screen intents.
     */
    private long timeStart;
    private int batteryStart;

    private final BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ChargeScreenSettings.getInstance(context).isEnabled()) {
                return;
            }
            int level = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                    .getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            final Intent dialog = new Intent(context, ChargeScreenDialog.class);
            dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
                timeStart = System.currentTimeMillis();
                batteryStart = level;
                dialog.putExtra("is_charging", true);
            } else {
                dialog.putExtra("is_charging", false);
                dialog.putExtra("time_end", System.currentTimeMillis());
                dialog.putExtra("battery_end", level);
            }
            dialog.putExtra("time_start", timeStart);
            dialog.putExtra("battery_start", batteryStart);
            // With lock delay on, the screen gets 3 s to lock before the dialog opens.
            if (lockDelay) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(dialog);
                    }
                }, 3000);
            } else {
                startActivity(dialog);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = (LorneRexApplication) getApplication();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        handler = new Handler();
        MainActivity.serviceRunning = true;
        loadGestures();
        lockDelay = ChargeScreenSettings.getInstance(this).isLockDelayEnabled();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(powerReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (ACTION_START.equals(action)) {
            startForeground(NOTIFICATION_ID, buildNotification());
            if (intent.getBooleanExtra(ActionConstants.EXTRA_SHOW_ICON, true) && MemoryUtils.hasOverlayPermission(this)) {
                showButton();
            } else {
                hideButton();
            }
        } else if (ACTION_STOP.equals(action)) {
            stopForeground(true);
            hideButton();
        } else if (ACTION_UPDATE_LIST.equals(action)) {
            app.loadActions();
            bindPanel();
        } else if (ACTION_UPDATE_COLOR.equals(action) || ACTION_UPDATE_ICON.equals(action)) {
            app.loadSettings();
            styleButton();
        } else if (ACTION_UPDATE_ONE_CLICK.equals(action) || ACTION_UPDATE_DOUBLE_CLICK.equals(action)
                || ACTION_UPDATE_LONG_CLICK.equals(action)) {
            loadGestures();
        } else if (ACTION_UPDATE_LOCK_DELAY.equals(action)) {
            lockDelay = ChargeScreenSettings.getInstance(this).isLockDelayEnabled();
        } else if (ACTION_UPDATE_LANGUAGE.equals(action)) {
            ActionListProvider.updateResources(this, languageResources());
            app.loadActions();
            bindPanel();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainActivity.serviceRunning = false;
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(powerReceiver);
        hidePanel();
        hideButton();
    }

    private void loadGestures() {
        oneClickAction = app.getGestureAction("one_click");
        doubleClickAction = app.getGestureAction("double_click");
        longPressAction = app.getGestureAction("long_press");
    }

    /**
     * The stored language's resources, as the activities apply it: "zh" and "zh-rTW" are the
     * Chinese locales, any other code is used as given, and none (the default) keeps the device's.
     */
    private Resources languageResources() {
        String language = PrefsManager.getInstance(this).getString("key_language", "");
        Configuration configuration = new Configuration(getResources().getConfiguration());
        if (language.equals("zh")) {
            configuration.setLocale(Locale.SIMPLIFIED_CHINESE);
        } else if (language.equals("zh-rTW")) {
            configuration.setLocale(Locale.TRADITIONAL_CHINESE);
        } else if (!language.isEmpty()) {
            configuration.setLocale(new Locale(language));
        }
        return createConfigurationContext(configuration).getResources();
    }

    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.service_channel_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.service_notification_text))
                .build();
    }

    private int overlayType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_PHONE;
    }

    /**
     * Adds the button window at the left edge, a third down the screen. Drags move it; taps,
     * double taps and long presses run the stored gesture actions.
     */
    private void showButton() {
        if (buttonView != null) {
            return;
        }
        buttonView = LayoutInflater.from(this).inflate(R.layout.floating_button, null);
        buttonParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                overlayType(), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        buttonParams.gravity = Gravity.TOP | Gravity.LEFT;
        buttonParams.x = 0;
        buttonParams.y = getResources().getDisplayMetrics().heightPixels / 3;

        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                runAction(oneClickAction);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                runAction(doubleClickAction);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                runAction(longPressAction);
            }
        });
        buttonView.setOnTouchListener(new View.OnTouchListener() {
            private int startX;
            private int startY;
            private float touchX;
            private float touchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = buttonParams.x;
                        startY = buttonParams.y;
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        buttonParams.x = startX + (int) (event.getRawX() - touchX);
                        buttonParams.y = startY + (int) (event.getRawY() - touchY);
                        windowManager.updateViewLayout(buttonView, buttonParams);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        styleButton();
        windowManager.addView(buttonView, buttonParams);
    }

    private void hideButton() {
        if (buttonView != null) {
            windowManager.removeView(buttonView);
            buttonView = null;
        }
    }

    /**
     * Applies the stored colour, icon theme, size (dp) and alpha (percent) to the button.
     */
    private void styleButton() {
        if (buttonView == null) {
            return;
        }
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(app.getBackgroundColor());
        buttonView.setBackground(background);

        TypedArray themes = getResources().obtainTypedArray(R.array.floating_icon_themes);
        ((ImageView) buttonView.findViewById(R.id.floating_button_icon)).setImageResource(themes.getResourceId(app.getIconTheme(), 0));
        themes.recycle();

        PrefsManager prefs = PrefsManager.getInstance(this);
        int size = DeviceUtils.dpToPx(this, prefs.getInt(DisplaySettingActivity.KEY_SIZE, DisplaySettingActivity.DEFAULT_SIZE));
        buttonView.setAlpha(prefs.getInt(DisplaySettingActivity.KEY_ALPHA, DisplaySettingActivity.DEFAULT_ALPHA) / 100f);
        buttonParams.width = size;
        buttonParams.height = size;
        if (buttonView.getParent() != null) {
            windowManager.updateViewLayout(buttonView, buttonParams);
        }
    }

    /**
     * Opens the panel on its main page. A tap on the dimmed area around it closes it.
     */
    private void showPanel() {
        panelView = LayoutInflater.from(this).inflate(R.layout.floating_panel, null);
        panelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePanel();
            }
        });
        settingPage = false;
        bindPanel();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                overlayType(), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        windowManager.addView(panelView, params);
    }

    private void hidePanel() {
        if (panelView != null) {
            windowManager.removeView(panelView);
            panelView = null;
        }
    }

    /**
     * Shows the six slots of the current page, and the slot that switches to the other page.
     */
    private void bindPanel() {
        if (panelView == null) {
            return;
        }
        ArrayList<ActionItem> items = settingPage ? app.getSettingActions() : app.getMainActions();
        for (int i = 0; i < SLOT_IDS.length; i++) {
            bindSlot(panelView.findViewById(SLOT_IDS[i]), items.get(i));
        }
        View switchSlot = panelView.findViewById(R.id.panel_slot_switch);
        ((ImageView) switchSlot.findViewById(R.id.panel_slot_icon)).setImageResource(
                settingPage ? R.drawable.ic_panel_back : R.drawable.ic_panel_settings);
        ((TextView) switchSlot.findViewById(R.id.panel_slot_name)).setText(
                settingPage ? R.string.panel_back : R.string.panel_settings);
        switchSlot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingPage = !settingPage;
                bindPanel();
            }
        });
    }

    /**
     * An empty slot (null) shows nothing and does nothing. A toggle's icon shows its state.
     */
    private void bindSlot(View slot, final ActionItem item) {
        ImageView icon = slot.findViewById(R.id.panel_slot_icon);
        TextView name = slot.findViewById(R.id.panel_slot_name);
        if (item == null) {
            icon.setImageDrawable(null);
            name.setText("");
            slot.setOnClickListener(null);
            return;
        }
        int state = item.getAction() == 1010 ? (torchOn ? 1 : 0) : ActionListProvider.getState(this, item.getAction());
        item.setChecked(state);
        icon.setImageDrawable(ActionListProvider.newIcon(this, item, state));
        name.setText(item.getName());
        slot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSlotClicked(item.getAction());
            }
        });
    }

    /**
     * The rotation, flashlight and sound toggles keep the panel open and redraw their state; every
     * other action closes it first.
     */
    private void onSlotClicked(int action) {
        if (action == 1008 || action == 1010 || action == 1012) {
            runAction(action);
            bindPanel();
        } else {
            hidePanel();
            runAction(action);
        }
    }

    private void startScreen(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Runs the action with the given code; an unknown code does nothing.
     */
    private void runAction(int action) {
        switch (action) {
            case 1001:
                showPanel();
                break;
            case 1002:
                startScreen(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
                break;
            case 1004:
                startScreen(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case 1005:
                startScreen(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                break;
            case 1006:
                startScreen(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;
            case 1007:
                startScreen(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
                break;
            case 1008:
                toggleRotation();
                break;
            case 1009:
                // The button is hidden while the permission is asked; RequestPermissionActivity
                // brings it back through ShowIconActivity when it finishes.
                hideButton();
                startScreen(new Intent(this, RequestPermissionActivity.class)
                        .putExtra("permission_extra", "android.permission.WRITE_EXTERNAL_STORAGE"));
                break;
            case 1010:
                toggleTorch();
                break;
            case 1011:
                boost();
                break;
            case 1012:
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.setRingerMode(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
                        ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL);
                break;
            case 1022:
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(
                        AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                break;
            case 1031:
                startScreen(new Intent(this, ScreenRecordRequestActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Flips auto-rotation. Writing system settings needs the user's grant first, asked for on its
     * settings screen.
     */
    private void toggleRotation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            startScreen(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())));
            return;
        }
        int rotation = ActionListProvider.getState(this, 1008);
        Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1 - rotation);
    }

    /**
     * Turns the torch of the first camera with a flash on or off.
     */
    private void toggleTorch() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : cameraManager.getCameraIdList()) {
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    torchOn = !torchOn;
                    cameraManager.setTorchMode(id, torchOn);
                    return;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Kills the background processes of every installed app but the system's and this one, then
     * shows the result dialog.
     */
    private void boost() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ApplicationInfo info : getPackageManager().getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !info.packageName.equals(getPackageName())) {
                activityManager.killBackgroundProcesses(info.packageName);
            }
        }
        startScreen(new Intent(this, CleanDoneDialogActivity.class));
    }
}
