/*
 * Shows a charging screen that follows the battery live and summarizes a charging session.
 * onCreate builds the views, picks the charging or finished panel from the launching intent's
 * extras, then registers a BatteryReceiver for battery-changed and power connect/disconnect
 * broadcasts. Each battery-changed broadcast refreshes level, temperature, voltage, health and
 * status, and updateChargeState colours and blinks one of three stage labels by level. Power
 * connect and disconnect swap the two panels and record the start and end time and level, which
 * feed the "HH:mm - HH:mm" and "start% - end%" summary. The receiver is unregistered in onDestroy.
 */
package com.lornerex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lornerex.e.ChargeScreenSettings;
import com.lornerex.g.AdLoader;
import com.lornerex.g.BannerAdLoader;
import com.lornerex.g.NativeAdHelper;
import com.facebook.ads.NativeAdLayout;
import com.team.assistivetouch.easytouch.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ChargeScreenDialog extends AppCompatActivity implements View.OnClickListener {
    private static RelativeLayout sContainer;

    private View shimmerView1;
    private View shimmerView2;
    private View shimmerView3;
    private TextView stateText1;
    private TextView stateText2;
    private TextView stateText3;
    private TextView menuText;
    private ViewGroup menuContainer;
    private TextView timeText;
    private TextView changeText;
    private TextView tempText;
    private TextView tempText2;
    private TextView voltageText;
    public static boolean sEnabled = true;
    public static boolean sFirstRun = true;
    public static boolean sShown;
    private SharedPreferences prefs;
    private ViewGroup chargingContainer;
    private ViewGroup finishContainer;
    private TextView batteryPercentText;
    private TextView batteryLevelText;
    private ProgressBar batteryProgress;
    private ProgressBar batteryProgress2;
    private TextView healthText;
    private TextView healthText2;
    private TextView statusText;
    /**
     * Level when charging began: from the "battery_start" extra, or the last known batteryLevel
     * when power is connected.
     */
    private int batteryStart;
    /**
     * Level when charging ended: from the "battery_end" extra, or the last known batteryLevel when
     * power is disconnected.
     */
    private int batteryEnd;
    /**
     * Last level from ACTION_BATTERY_CHANGED; stays 0 until the first such broadcast, so a power
     * event before it records 0%.
     */
    private int batteryLevel = 0;
    private int temperature = 0;
    /**
     * Epoch milliseconds, passed to showChargeTimeRange together with chargeEndTime.
     */
    private long chargeStartTime;
    private long chargeEndTime;
    /**
     * Created in initReceiver during setupViews; it must exist before onCreate registers it.
     */
    BatteryReceiver batteryReceiver;

    /**
     * Picks one of three stages while charging: below 80 the first label is green and its shimmer
     * blinks, 80 to 94 the second, 95 and up the third; for example level 87 lights stage two.
     * Stages before the active one use the normal colour, later ones the secondary colour. Full
     * lights all three green with no animation, and any other status dims them all. The single
     * loaded animation is shared by the shimmer view and the level text.
     */
    private void updateChargeState(int batteryLevel, int status) {
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            setTextsHighlighted(true);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.blink);
            if (batteryLevel < 80) {
                stateText1.setTextColor(getResources().getColor(R.color.text_green));
                stateText2.setTextColor(getResources().getColor(R.color.text_second));
                stateText3.setTextColor(getResources().getColor(R.color.text_second));
                shimmerView1.startAnimation(animation);
                shimmerView2.clearAnimation();
                shimmerView3.clearAnimation();
            } else if (batteryLevel < 95) {
                stateText1.setTextColor(getResources().getColor(R.color.text_normal));
                stateText2.setTextColor(getResources().getColor(R.color.text_green));
                stateText3.setTextColor(getResources().getColor(R.color.text_second));
                shimmerView1.clearAnimation();
                shimmerView2.startAnimation(animation);
                shimmerView3.clearAnimation();
            } else {
                stateText1.setTextColor(getResources().getColor(R.color.text_normal));
                stateText2.setTextColor(getResources().getColor(R.color.text_normal));
                stateText3.setTextColor(getResources().getColor(R.color.text_green));
                shimmerView1.clearAnimation();
                shimmerView2.clearAnimation();
                shimmerView3.startAnimation(animation);
            }
            batteryLevelText.startAnimation(animation);
        } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
            setTextsHighlighted(true);
            stateText1.setTextColor(getResources().getColor(R.color.text_green));
            stateText2.setTextColor(getResources().getColor(R.color.text_green));
            stateText3.setTextColor(getResources().getColor(R.color.text_green));
            shimmerView1.clearAnimation();
            shimmerView2.clearAnimation();
            shimmerView3.clearAnimation();
            batteryLevelText.clearAnimation();
        } else {
            setTextsHighlighted(false);
            stateText1.setTextColor(getResources().getColor(R.color.text_second));
            stateText2.setTextColor(getResources().getColor(R.color.text_second));
            stateText3.setTextColor(getResources().getColor(R.color.text_second));
            shimmerView1.clearAnimation();
            shimmerView2.clearAnimation();
            shimmerView3.clearAnimation();
            batteryLevelText.clearAnimation();
        }
    }

    /**
     * Full opacity while charging or full, 0.7 otherwise, so the stage labels look faded when not
     * on power.
     */
    private void setTextsHighlighted(boolean highlighted) {
        if (highlighted) {
            stateText1.setAlpha(1f);
            stateText2.setAlpha(1f);
            stateText3.setAlpha(1f);
        } else {
            stateText1.setAlpha(0.7f);
            stateText2.setAlpha(0.7f);
            stateText3.setAlpha(0.7f);
        }
    }

    /**
     * Must run after setContentView, since every lookup here reads the inflated layout.
     */
    private void setupViews() {
        chargingContainer = findViewById(R.id.container_charging);
        finishContainer = findViewById(R.id.container_finish);

        batteryProgress = findViewById(R.id.progress_battery);
        batteryProgress2 = findViewById(R.id.progress_battery_2);
        menuText = findViewById(R.id.tv_menu);
        menuContainer = findViewById(R.id.tv_menu_container);

        statusText = findViewById(R.id.fragment_lockscreen_tv_status);
        healthText = findViewById(R.id.fragment_lockscreen_tvHealth);
        healthText2 = findViewById(R.id.tvHealth_2);

        batteryLevelText = findViewById(R.id.fragment_lockscreen_tvBattery);
        batteryPercentText = findViewById(R.id.tvBattery);

        tempText = findViewById(R.id.tvTemp);
        tempText2 = findViewById(R.id.tvTemp_2);
        voltageText = findViewById(R.id.tvVol);
        timeText = findViewById(R.id.tvTime);
        changeText = findViewById(R.id.tvChange);

        findViewById(R.id.iv_close_container).setOnClickListener(this);
        findViewById(R.id.iv_menu_container).setOnClickListener(this);
        findViewById(R.id.tv_menu).setOnClickListener(this);
        findViewById(R.id.tv_menu_container).setOnClickListener(this);
        // Creating the receiver here gives onCreate a non-null receiver to register at its end.
        initReceiver();


        batteryLevelText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first so the body runs once, after the first layout pass.
                batteryLevelText.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int[] location = new int[2];
                batteryLevelText.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];


                WindowManager wm = getWindowManager();
                Display display = wm.getDefaultDisplay();
                DisplayMetrics met = new DisplayMetrics();
                display.getMetrics(met);
                int heightPixels = met.heightPixels;

            }
        });

        NativeAdLayout nativeAdContainer = (NativeAdLayout) findViewById(R.id.native_ad_container);
        ViewGroup adViewContainer = (ViewGroup) findViewById(R.id.adView_container);
        ViewGroup applovinContainer = (ViewGroup) findViewById(R.id.applovin_ads_container);
        // Three containers are handed to the ad loaders; the banner and helper calls both target
        // the same container.
        AdLoader.loadNativeAd(this, "YOUR_FB_NATIVE_PLACEMENT_ID", nativeAdContainer, adViewContainer, applovinContainer, null);
        BannerAdLoader.loadBanner(this, false, applovinContainer);
        NativeAdHelper.showAd(this, applovinContainer, null);
    }

    private void bindShimmerViews() {
        shimmerView1 = findViewById(R.id.shimmer_view_container_1);
        shimmerView2 = findViewById(R.id.shimmer_view_container_2);
        shimmerView3 = findViewById(R.id.shimmer_view_container_3);

        stateText1 = findViewById(R.id.tv_state_1);
        stateText2 = findViewById(R.id.tv_state_2);
        stateText3 = findViewById(R.id.tv_state_3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised before setupViews, which is where loadBanner is called.
        BannerAdLoader.init(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_charge);
        setupViews();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing "is_charging" extra counts as charging. With a null intent neither panel
            // is toggled, so both keep their layout visibility.
            if (intent.getBooleanExtra("is_charging", true)) {
                finishContainer.setVisibility(View.GONE);
                chargingContainer.setVisibility(View.VISIBLE);
                chargeStartTime = intent.getLongExtra("time_start", 0);
                batteryStart = intent.getIntExtra("battery_start", 0);
            } else {
                finishContainer.setVisibility(View.VISIBLE);
                chargingContainer.setVisibility(View.GONE);
                chargeStartTime = intent.getLongExtra("time_start", 0);
                chargeEndTime = intent.getLongExtra("time_end", 0);
                // In the finished case the summary comes from the extras, for example
                // battery_start 20 and battery_end 85 shows "20% - 85%".
                showChargeTimeRange(chargeStartTime, chargeEndTime);
                batteryStart = intent.getIntExtra("battery_start", 0);
                batteryEnd = intent.getIntExtra("battery_end", 0);
                changeText.setText(batteryStart + "% - " + batteryEnd + "%");
            }
        }
        // The stage views must be bound before registering, since the sticky battery-changed
        // broadcast arrives soon after and updateChargeState uses them.
        bindShimmerViews();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        iFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        iFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(batteryReceiver, iFilter);
    }

    public class BroadcastCall extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!sFirstRun) {
                return;
            }
            if (sFirstRun) {
                sFirstRun = false;
            }
        }
    }

    /**
     * DISABLE turns the charging screen off in ChargeScreenSettings and closes this activity; the
     * negative button has no listener and only dismisses the dialog.
     */
    private void showDisableDialog() {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(ChargeScreenDialog.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert).setMessage(getString(R.string.str_charging_screen_disable_notice)).setPositiveButton("DISABLE", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ChargeScreenSettings.getInstance(ChargeScreenDialog.this).setEnabled(false);
                finish();
            }
        }).setNegativeButton(android.R.string.no, null).setIconAttribute(android.R.attr.alertDialogIcon);
        // show throws BadTokenException when the activity's window is no longer valid, for example
        // while finishing; the dialog is then simply not shown.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both times are epoch milliseconds shown as 24-hour clock times in the default time zone, for
     * example "14:05 - 15:40".
     */
    public void showChargeTimeRange(long startTime, long endTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        timeText.setText(simpleDateFormat.format(startTime) + " - " + simpleDateFormat.format(endTime));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered; the exception is swallowed
        // so onDestroy still completes.
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initReceiver() {
        batteryReceiver = new BatteryReceiver();
    }

    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Dispatches on the three actions registered in onCreate; any other action is ignored.
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                // The level is shown as-is in both text views and used directly as the progress of
                // both bars.
                batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
                batteryLevelText.setText(batteryLevel + "");
                batteryPercentText.setText(batteryLevel + "%");
                batteryProgress.setProgress(batteryLevel);
                batteryProgress2.setProgress(batteryLevel);
                temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius; integer division drops the
                // fraction, so 325 becomes 32.
                temperature /= 10;
                int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 5000);
                // EXTRA_VOLTAGE is in millivolts; 4200 gives 4.2 and shows as "4.20V", and a
                // missing extra shows "5.00V".
                float volValue = (float) voltage / 1000;
                tempText.setText(temperature + "°C");
                tempText2.setText(temperature + "°C");
                voltageText.setText(String.format("%.2fV", volValue));

                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_NOT_CHARGING);
                updateChargeState(batteryLevel, status);
                // Health values not listed here leave the previous text in place; a missing extra
                // counts as good.
                switch (health) {

                    case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                        healthText.setText(R.string.str_unknown);
                        healthText2.setText(R.string.str_unknown);
                        break;
                    case BatteryManager.BATTERY_HEALTH_GOOD:
                        healthText.setText(R.string.str_health_good);
                        healthText2.setText(R.string.str_health_good);
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                        healthText.setText(R.string.str_health_overheat);
                        healthText2.setText(R.string.str_health_overheat);
                        break;
                    case BatteryManager.BATTERY_HEALTH_DEAD:
                        healthText.setText(R.string.str_health_dead);
                        healthText2.setText(R.string.str_health_dead);
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                        healthText.setText(R.string.str_health_overvoltage);
                        healthText2.setText(R.string.str_health_overvoltage);
                        break;
                    case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                        healthText.setText(R.string.str_health_failure);
                        healthText2.setText(R.string.str_health_failure);
                        break;
                }
                // A missing status counts as not charging; unlisted values keep the previous
                // status text.
                switch (status) {

                    case BatteryManager.BATTERY_STATUS_UNKNOWN:
                        statusText.setText(R.string.str_unknown);
                        break;
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        statusText.setText(R.string.str_charging);
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        statusText.setText(R.string.str_dis_charging);
                        break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        statusText.setText(R.string.str_not_charging);
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        statusText.setText(R.string.str_full_charged);
                        break;
                }
            } else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                chargingContainer.setVisibility(View.VISIBLE);
                finishContainer.setVisibility(View.GONE);
                // A new session starts at the current time and the last known level.
                chargeStartTime = Calendar.getInstance().getTimeInMillis();
                batteryStart = batteryLevel;
                Log.d("XXXXXX", "ACTION_POWER_CONNECTED " + batteryLevel + " " + batteryEnd);
            } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                chargingContainer.setVisibility(View.GONE);
                finishContainer.setVisibility(View.VISIBLE);
                // The session closes with the current time and last known level, and the summary
                // texts are rebuilt from the stored start values.
                chargeEndTime = Calendar.getInstance().getTimeInMillis();
                showChargeTimeRange(chargeStartTime, chargeEndTime);
                batteryEnd = batteryLevel;
                Log.d("XXXXXX", "ACTION_POWER_DISCONNECTED " + batteryStart + " " + batteryEnd);
                changeText.setText(batteryStart + "% - " + batteryEnd + "%");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The menu opener shows the menu and its container; tapping the container hides both
        // again, and tapping the menu text opens the disable dialog.
        switch (v.getId()) {
            case R.id.iv_menu_container: {
                menuContainer.setVisibility(View.VISIBLE);
                menuText.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.tv_menu_container: {
                menuText.setVisibility(View.GONE);
                menuContainer.setVisibility(View.GONE);
            }
            break;
            case R.id.tv_menu: {
                showDisableDialog();
            }
            break;
            case R.id.iv_close_container: {
                finish();
            }
            break;
            default:
                break;
        }
    }
}
