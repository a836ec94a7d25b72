package com.lornerex.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.att.cardadlibrary.AdStore;
import com.lornerex.LorneRexApplication;
import com.lornerex.b.ActivityExitHelper;
import com.lornerex.e.PrefsManager;
import com.lornerex.fragment.booster.BoosterFragment;
import com.lornerex.fragment.home.HomeFragment;
import com.lornerex.fragment.more.MoreFragment;
import com.lornerex.g.MemoryUtils;
import com.lornerex.service.LorneRexService;
import com.team.assistivetouch.easytouch.R;

import app.common.dialog.ExitDialog;

import java.util.Locale;

/**
 * The main screen: Home, Booster and More tabs under a bottom bar. Also holds the app-wide flags
 * and the calls that start, stop and talk to the floating button service.
 */
public class MainActivity extends AppCompatActivity {
    public static boolean adsRemoved;
    /**
     * The floating button is switched on; stored, and loaded by the application at start.
     */
    public static boolean serviceEnabled;
    public static boolean serviceRunning;
    /**
     * A booster action this screen was launched with, run once by BoosterFragment.
     */
    public static String pendingAction;
    /**
     * Package of the control center app whose store page the app offers.
     */
    public static String promotedPackage = "com.team.controlcenter";

    private HomeFragment homeFragment;
    private View[] tabs;
    private int currentTab;
    private AdVisibilityListener adVisibilityListener;

    /**
     * Told when ads are removed or come back, so the current tab can hide or show its ad views.
     */
    public interface AdVisibilityListener {
        void onAdsRemovedChanged(boolean adsRemoved);
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Configuration configuration = newBase.getResources()
                    .getConfiguration();

            if (SplashActivity.language == null) {
                SplashActivity.language = PrefsManager.getInstance(newBase)
                        .getString("key_language", "");
            }

            if (SplashActivity.language.equals("zh")) {
                configuration.setLocale(Locale.SIMPLIFIED_CHINESE);
            } else if (SplashActivity.language.equals("zh-rTW")) {
                configuration.setLocale(Locale.TRADITIONAL_CHINESE);
            } else if (!SplashActivity.language.isEmpty()) {
                configuration.setLocale(new Locale(SplashActivity.language));
            }

            final Context context = newBase
                    .createConfigurationContext(configuration);
            newBase = context;
        }
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        String action = getIntent().getAction();
        if ("ACTION_CLEAN".equals(action) || "ACTION_BOOST".equals(action) || "ACTION_APP".equals(action)) {
            pendingAction = action;
        }

        tabs = new View[]{findViewById(R.id.tab_home), findViewById(R.id.tab_booster), findViewById(R.id.tab_more)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        if (savedInstanceState != null) {
            // Recreated, e.g. by a night mode change: stay on the same tab.
            showTab(savedInstanceState.getInt("tab"));
        } else {
            // A booster action opens the Booster tab, which runs it.
            showTab(pendingAction != null ? 1 : 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", currentTab);
    }

    /**
     * Replaces the shown fragment with the tab's own and marks its tab as selected.
     */
    private void showTab(int index) {
        currentTab = index;
        Fragment fragment;
        if (index == 0) {
            homeFragment = new HomeFragment();
            fragment = homeFragment;
        } else if (index == 1) {
            fragment = new BoosterFragment();
        } else {
            fragment = new MoreFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, fragment).commit();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
    }

    @Override
    public void onBackPressed() {
        new ExitDialog(this).show();
    }

    public void setAdVisibilityListener(AdVisibilityListener listener) {
        adVisibilityListener = listener;
    }

    /**
     * Sets adsRemoved and tells the current tab.
     */
    public void setAdsRemoved(boolean removed) {
        adsRemoved = removed;
        LorneRexApplication.adsEnabled = !removed;
        if (adVisibilityListener != null) {
            adVisibilityListener.onAdsRemovedChanged(removed);
        }
    }

    /**
     * Stores the switch as on and starts the service in the foreground when overlay is allowed.
     */
    public static void startFloatingService(Context context) {
        serviceEnabled = true;
        PrefsManager.getInstance(context).putBoolean("service_enabled", true);
        if (MemoryUtils.hasOverlayPermission(context)) {
            Intent intent = new Intent(context, LorneRexService.class);
            intent.setAction("com.lornerex.foregroundservice.action.startforeground");
            ContextCompat.startForegroundService(context, intent);
        }
    }

    public static void stopFloatingService(Context context) {
        serviceEnabled = false;
        PrefsManager.getInstance(context).putBoolean("service_enabled", false);
        context.stopService(new Intent(context, LorneRexService.class));
    }

    /**
     * Sends the action to the service only while it is switched on and running.
     */
    public static void sendServiceAction(Context context, String action) {
        if (serviceEnabled && MemoryUtils.isServiceRunning(context)) {
            Intent intent = new Intent(context, LorneRexService.class);
            intent.setAction(action);
            context.startService(intent);
        }
    }

    public static void openPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * Takes the running service out of the foreground before a system permission prompt.
     */
    public static void beforePermissionRequest(Context context) {
        sendServiceAction(context, "com.lornerex.foregroundservice.action.stopforeground");
    }

    public void onSettingChanged() {
        ActivityExitHelper.onNavigate(this);
    }

    public void onSettingOpened() {
        ActivityExitHelper.onNavigate(this);
    }

    public void openAdsBox() {
        AdStore.open(this);
    }

    /**
     * True when storage and audio are granted; otherwise asks for both through the Home tab (code
     * 1000, answered in HomeFragment.onRequestPermissionsResult) and returns false.
     */
    public boolean checkRecordingPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        beforePermissionRequest(this);
        homeFragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO}, 1000);
        return false;
    }

    /**
     * Stops the service and opens the system uninstall screen for this app.
     */
    public void uninstall() {
        stopFloatingService(this);
        startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + getPackageName())));
    }
}
