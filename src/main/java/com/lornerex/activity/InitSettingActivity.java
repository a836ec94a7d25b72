package com.lornerex.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.lornerex.e.PrefsManager;
import com.lornerex.g.AdLoader;
import com.lornerex.g.BannerAdLoader;
import com.lornerex.g.MemoryUtils;
import com.lornerex.g.NativeAdHelper;
import com.lornerex.g.ToastHelper;
import com.lornerex.b.ActivityExitHelper;
import com.facebook.ads.NativeAdLayout;
import com.team.assistivetouch.easytouch.R;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Setup screen with per-brand shortcuts to auto-start and battery settings, plus links to guide
 * pages. Ad slots load only when ads are not turned off.
 */
public class InitSettingActivity extends FragmentActivity {
    private ViewGroup autoStartContainer;
    private ViewGroup cleanBackgroundContainer;
    private ViewGroup moreSetting1Container;
    private ViewGroup moreSetting2Container;
    private TextView moreSetting1Text;
    private TextView moreSetting2Text;
    /**
     * These stay null on brands without guides, and the click handlers skip a null URL.
     */
    private String firstGuideUrl, secondGuideUrl;

    //cac su kien su li
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.auto_start_container:
                    openAutoStartSettings();
                    break;

                case R.id.clean_background_container:
                    // The power-manager screen may not exist on the device. If it is missing, the
                    // error is ignored and no guide message is shown.
                    try {
                        Intent intent = new Intent("com.coloros.action.powermanager");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        showGuildMessage(R.string.message_battery_oppo);
                    } catch (ActivityNotFoundException e) {
                    }
                    break;

                case R.id.container_up:
                    finish();
                    break;

                case R.id.more_setting_1_container:
                    if (firstGuideUrl != null) MemoryUtils.openUrl(InitSettingActivity.this, firstGuideUrl);
                    break;
                case R.id.more_setting_2_container:
                    if (secondGuideUrl != null) MemoryUtils.openUrl(InitSettingActivity.this, secondGuideUrl);
                    break;
            }
        }
    };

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
        setContentView(R.layout.activity_init_setting);

        // Uses the static flag in MainActivity, not the per-context setting read in
        // CleanDoneDialogActivity.
        if (!MainActivity.adsRemoved) {
            NativeAdLayout adViewContainer =   findViewById(R.id.native_ad_container);
            ViewGroup adMobAdsContainer =   findViewById(R.id.adView_container);
            ViewGroup applovinAdsContainer =  findViewById(R.id.applovin_ads_container);
            ShimmerLayout shimmerAdsContainer =  findViewById(R.id.shimmer_ad_container);
            AdLoader.loadNativeAdWithShimmer(this, adViewContainer, adMobAdsContainer, applovinAdsContainer, shimmerAdsContainer);
            BannerAdLoader.loadBanner(this, adMobAdsContainer, applovinAdsContainer, shimmerAdsContainer);
            // The shimmer placeholder is passed as a clickable view for the native ad.
            ArrayList<View> clickable = new ArrayList<>();
            clickable.add(shimmerAdsContainer);
            NativeAdHelper.loadAd(this, applovinAdsContainer, clickable);
        } else findViewById(R.id.root_ads_container).setVisibility(View.GONE);

        // When manual setup is needed, the guide page opens, a reminder toast shows, and the
        // activity finishes. finish() does not return early, so the rest of onCreate still runs.
        if(MemoryUtils.needsManualSetup()){
            MemoryUtils.openUrl(this,"https://guide.example/setup-guide/vivo");
            ToastHelper.show(this, getString(R.string.str_permission_remind), Toast.LENGTH_LONG);
            finish();
        }

        findViewById(R.id.container_up).setOnClickListener(clickListener);
        findViewById(R.id.auto_start_container).setOnClickListener(clickListener);
        findViewById(R.id.clean_background_container).setOnClickListener(clickListener);

        autoStartContainer = (ViewGroup) findViewById(R.id.auto_start_container);
        cleanBackgroundContainer = (ViewGroup) findViewById(R.id.clean_background_container);
        moreSetting1Container = (ViewGroup) findViewById(R.id.more_setting_1_container);
        moreSetting2Container = (ViewGroup) findViewById(R.id.more_setting_2_container);

        autoStartContainer.setOnClickListener(clickListener);
        cleanBackgroundContainer.setOnClickListener(clickListener);
        moreSetting1Container.setOnClickListener(clickListener);
        moreSetting2Container.setOnClickListener(clickListener);

        moreSetting1Text = (TextView) findViewById(R.id.more_setting_1_tv_first);
        moreSetting2Text = (TextView) findViewById(R.id.more_setting_2_tv_first);

        // The battery shortcut is hidden by default. Only the branch limited to API 26 or lower
        // shows it again.
        cleanBackgroundContainer.setVisibility(View.GONE);

            // Brands are compared ignoring case. A brand that matches no branch keeps the layout's
            // default visibility for the guide rows, and both URLs stay null.
            if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {

            moreSetting1Container.setVisibility(View.VISIBLE);
            moreSetting2Container.setVisibility(View.GONE);
            firstGuideUrl = "https://guide.example/setup-guide/xiaomi-device";
            moreSetting1Text.setText(getString(R.string.guide_xiaomi));
        } else if (Build.BRAND.equalsIgnoreCase("Huawei")) {
            moreSetting1Container.setVisibility(View.VISIBLE);
            moreSetting2Container.setVisibility(View.VISIBLE);
            firstGuideUrl = "https://guide.example/setup-guide/huawei-emui-4";
            secondGuideUrl = "https://guide.example/setup-guide/huawei-emui-3";
            moreSetting1Text.setText(getString(R.string.guide_huawei_4));
            moreSetting2Text.setText(getString(R.string.guide_huawei_3));
        } else if (Build.BRAND.equalsIgnoreCase("Oppo") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            cleanBackgroundContainer.setVisibility(View.VISIBLE);

            moreSetting1Container.setVisibility(View.VISIBLE);
            moreSetting2Container.setVisibility(View.VISIBLE);
            firstGuideUrl = "https://guide.example/setup-guide/oppo-coloros-3-0";
            secondGuideUrl = "https://guide.example/setup-guide/oppo-coloros-2-0";
            moreSetting1Text.setText(getString(R.string.guide_oppo_3));
            moreSetting2Text.setText(getString(R.string.guide_oppo_2));
        } else if (Build.BRAND.equalsIgnoreCase("Vivo")) {

            moreSetting1Container.setVisibility(View.VISIBLE);
            moreSetting2Container.setVisibility(View.GONE);
            firstGuideUrl = "https://guide.example/setup-guide/vivo";
            moreSetting1Text.setText(getString(R.string.guide_vivo));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit helper runs after the default back handling has finished the activity.
        ActivityExitHelper.onActivityBackPressed(this);
    }

    /**
     * Opens the OEM's autoStart permission activity
     */
    public void openAutoStartSettings(){

        // The first three branches test Build.BRAND and the later ones test Build.MANUFACTURER;
        // the two values can differ on a device.
        if (Build.BRAND.equalsIgnoreCase("xiaomi")) {
            try {
                Intent intent = new Intent("miui.intent.action.LICENSE_MANAGER");
                intent.setClassName("com.miui.securitycenter","com.miui.permcenter.autostart.AutoStartManagementActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        } else if (Build.BRAND.equalsIgnoreCase("Huawei")) {
            try {
                Intent intent = new Intent("huawei.intent.action.HSM_BOOTAPP_MANAGER");
                intent.setPackage("com.huawei.systemmanager");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                try {
                    // getLaunchIntentForPackage returns null when the package has no launchable
                    // activity. In that case nothing opens.
                    Intent intent = getPackageManager()
                            .getLaunchIntentForPackage("com.huawei.systemmanager");
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
            // This guide message shows whether or not either launch succeeded.
            showGuildMessage(R.string.message_autostart_emui);

        } else if (Build.BRAND.equalsIgnoreCase("Oppo")) {
            try {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.setClassName("com.oppo.safe","com.oppo.safe.SecureSafeMainActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // Here the guide message shows only after a successful launch, and its text
                // matches the screen that actually opened.
                showGuildMessage(R.string.message_autostart_oppo_coloros2);
            } catch (ActivityNotFoundException e) {
                try {
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    showGuildMessage(R.string.message_autostart_oppo_coloros3);
                } catch (ActivityNotFoundException e1) {
                }
            }

        } else if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            try {
                Intent intent = new Intent();
                intent.setClassName("com.samsung.memorymanager","com.samsung.memorymanager.RamActivity");
                intent.setAction(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                try {
                    Intent intent = getPackageManager()
                            .getLaunchIntentForPackage("com.samsung.android.sm");
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
            // As in the earlier branch, the message shows even when no screen could be opened.
            showGuildMessage(R.string.message_autostart_samsung_smart);
        } else {
            // The last two brands get no guide message; a failed launch is only logged.
            if ("vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else if ("Honor".equalsIgnoreCase(Build.MANUFACTURER)) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * The guide screen starts 500 ms after the settings launch. The string id is resolved only
     * when the runnable runs.
     */
    private void showGuildMessage(final int id) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(InitSettingActivity.this, GuildActivity.class);
                // GuildActivity reads the message text from "message_extra".
                intent.putExtra("message_extra", getString(id));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }
}
