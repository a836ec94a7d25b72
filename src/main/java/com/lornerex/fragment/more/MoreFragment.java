/*
 * Builds the "More" settings screen, which holds a language picker, lock-delay and dark-mode
 * switches, VIP, rate, share, uninstall and policy entries, and an ad area. onCreateView inflates
 * the layout, fills the language label, sets up the switches and click bindings, then either loads
 * ads or hides every ad-related view, based on MainActivity.adsRemoved. All taps go to one shared
 * click listener and all switch changes go to one shared checked listener, so each setting is
 * saved in one place. Changing the language saves the key in two preference stores, updates the
 * resource configuration and restarts the app at SplashActivity.
 */
package com.lornerex.fragment.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.lornerex.activity.MainActivity;
import com.lornerex.activity.SplashActivity;
import com.lornerex.c.ActionConstants;
import com.lornerex.c.ActionListProvider;
import com.lornerex.e.ChargeScreenSettings;
import com.lornerex.e.PrefsManager;
import com.lornerex.f.RateDialog;
import com.lornerex.f.UninstallDialog;
import com.lornerex.f.VipDialog;
import com.lornerex.g.AdHider;
import com.lornerex.g.AdLoader;
import com.lornerex.g.BannerAdLoader;
import com.lornerex.g.DeviceUtils;
import com.lornerex.g.MemoryUtils;
import com.lornerex.g.NativeAdHelper;
import com.facebook.ads.NativeAdLayout;
import com.team.assistivetouch.easytouch.R;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.Locale;

public class MoreFragment extends Fragment {
    private NativeAdLayout nativeAdLayout;
    /**
     * Ad and VIP containers are kept as fields so the ads-removed callback registered in
     * onCreateView can hide or reveal them after the view is built.
     */
    private ViewGroup adViewContainer, applovinAdsContainer, rootAdsContainer, vipContainer;
    private ShimmerLayout shimmerAdLayout;
    private MainActivity mainActivity;
    private View adsBoxContainer;

    /**
     * lockDelaySwitch is set only when the lock-delay card is shown; otherwise it stays null.
     */
    private SwitchCompat lockDelaySwitch, darkModeSwitch;
    private TextView adStick;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_setting, container, false);

        mainActivity = (MainActivity) requireActivity();

        TextView language = view.findViewById(R.id.main_language_tv);
        vipContainer = view.findViewById(R.id.main_other_vip_container);


        // Maps the empty key to the localized "default" label on every view creation, so the label
        // follows the current locale; the label lookup below and the language dialog both read
        // this map.
        ActionConstants.LANGUAGE_NAMES.put("", getString(R.string.str_default));
        if (SplashActivity.language == "") {
            language.setText(getResources().getString(R.string.str_default));
        } else {
            language.setText(ActionConstants.LANGUAGE_NAMES.get(SplashActivity.language));
        }

        // Both setup calls run after mainActivity is assigned, since they read settings through
        // it.
        setupLockDelay(view);
        setupDarkMode(view);
        bindClickListeners(view);

        adsBoxContainer = view.findViewById(R.id.main_iv_ads_box_container);
        adsBoxContainer.setOnClickListener(clickListener);

        nativeAdLayout = view.findViewById(R.id.native_ad_container);
        adViewContainer = view.findViewById(R.id.adView_container);
        applovinAdsContainer = view.findViewById(R.id.applovin_ads_container);
        shimmerAdLayout = view.findViewById(R.id.shimmer_ad_container);
        adStick = view.findViewById(R.id.ad_stick);
        rootAdsContainer = view.findViewById(R.id.root_ads_container);

        // With ads enabled, three loaders share the same containers and shimmer placeholder, and
        // the VIP and ads-box entries are offered; with ads removed, those entries and the whole
        // ad root are hidden instead.
        if (!MainActivity.adsRemoved) {
            AdLoader.loadNativeAd(mainActivity, nativeAdLayout, adViewContainer, applovinAdsContainer, shimmerAdLayout);
            BannerAdLoader.loadBanner(mainActivity, adViewContainer, applovinAdsContainer, shimmerAdLayout);
            ArrayList<View> clickableViews = new ArrayList<>();
            clickableViews.add(shimmerAdLayout);
            NativeAdHelper.loadAd(mainActivity, applovinAdsContainer, clickableViews);
            vipContainer.setVisibility(View.VISIBLE);
            adsBoxContainer.setVisibility(View.VISIBLE);
        } else {
            vipContainer.setVisibility(View.GONE);
            adsBoxContainer.setVisibility(View.GONE);
            rootAdsContainer.setVisibility(View.GONE);
        }

        // Lets MainActivity switch the ad state while this screen is open; removal hides every ad
        // view through AdHider, and re-enabling reveals the VIP and ads-box entries.
        mainActivity.setAdVisibilityListener(new MainActivity.AdVisibilityListener() {
            @Override
            public void onAdsRemovedChanged(boolean adsRemoved) {
                if (adsRemoved) {
                    AdHider.hideAds(nativeAdLayout, adViewContainer, applovinAdsContainer, shimmerAdLayout, adStick, rootAdsContainer);
                    vipContainer.setVisibility(View.GONE);
                    adsBoxContainer.setVisibility(View.GONE);
                } else {
                    vipContainer.setVisibility(View.VISIBLE);
                    adsBoxContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        return view;
    }
    private void bindClickListeners(View root) {
        root.findViewById(R.id.main_language_container).setOnClickListener(clickListener);
        root.findViewById(R.id.main_other_vip_container).setOnClickListener(clickListener);
        root.findViewById(R.id.main_other_rate_container).setOnClickListener(clickListener);
        root.findViewById(R.id.main_other_share_container).setOnClickListener(clickListener);
        root.findViewById(R.id.main_other_uninstall_container).setOnClickListener(clickListener);
        root.findViewById(R.id.main_other_policy_container).setOnClickListener(clickListener);
    }
    /**
     * Shows the lock-delay card only when the device is supported and the feature is available.
     * Otherwise it forces the setting off and tells the foreground service, so the service does
     * not keep a delay the user can no longer turn off.
     */
    private void setupLockDelay(View root) {
        if (!DeviceUtils.isUnsupportedDevice() && MemoryUtils.isLockDelayAvailable(mainActivity)) {
            root.findViewById(R.id.card_view_lock_delay).setVisibility(View.VISIBLE);
            boolean enabled = ChargeScreenSettings.getInstance(mainActivity).isLockDelayEnabled();
            lockDelaySwitch = root.findViewById(R.id.main_lock_delay_sw);
            // The saved state is applied before the listener is attached, so loading the screen
            // does not write the setting or notify the service.
            lockDelaySwitch.setChecked(enabled);
            lockDelaySwitch.setOnCheckedChangeListener(checkedChangeListener);

            // Tapping either the row or the switch's container toggles the switch; these bindings
            // exist only in this branch, so the click handler reaches lockDelaySwitch only when it
            // is non-null.
            root.findViewById(R.id.main_lock_delay_container).setOnClickListener(clickListener);
            root.findViewById(R.id.main_lock_delay_sw_container).setOnClickListener(clickListener);

            ImageView iv = root.findViewById(R.id.main_lock_delay_iv_icon);
            // MULTIPLY tints the icon with the theme's icon colour while keeping its transparency.
            iv.setColorFilter(getResources().getColor(R.color.icon_main), PorterDuff.Mode.MULTIPLY);
        } else {
            root.findViewById(R.id.card_view_lock_delay).setVisibility(View.GONE);
            ChargeScreenSettings.getInstance(mainActivity).setLockDelayEnabled(false);
            MainActivity.sendServiceAction(mainActivity, "com.lornerex.foregroundservice.action.update.lockdelay");
        }
    }
    private void setupDarkMode(View root) {
        // Reads the stored "night_mode" flag, false when unset, and sets the switch before
        // attaching the listener so no mode change fires on load.
        boolean darkEnabled = PrefsManager.getInstance(mainActivity).getBoolean("night_mode", false);
        darkModeSwitch = root.findViewById(R.id.dark_mode_sw);
        darkModeSwitch.setChecked(darkEnabled);
        darkModeSwitch.setOnCheckedChangeListener(checkedChangeListener);

        root.findViewById(R.id.dark_mode_container).setOnClickListener(clickListener);
    }
    /**
     * Declared as a field initializer, so it exists before onCreateView binds it to any view.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main_other_vip_container:
                    new VipDialog(mainActivity, android.R.style.Theme_Holo_Dialog_NoActionBar).show();
                    break;
                case R.id.main_other_rate_container:
                    showRateDialog();
                    break;
                case R.id.main_other_policy_container:
                    MemoryUtils.openUrl(MoreFragment.this.mainActivity, "https://sites.google.com/view/example-app/privacy-policy");
                    break;
                case R.id.main_other_uninstall_container:
                    new UninstallDialog(mainActivity, android.R.style.Theme_Holo_Dialog_NoActionBar);
                    mainActivity.uninstall();
                    break;
                case R.id.main_other_share_container:
                    Uri webpage = Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer");
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(myIntent);
                    break;
                case R.id.main_language_container:
                    showLanguageDialog();
                    break;
                // Row taps only flip the switch; the resulting checked-change callback does the
                // saving and the service notification.
                case R.id.main_lock_delay_container:
                case R.id.main_lock_delay_sw_container:
                    lockDelaySwitch.setChecked(!lockDelaySwitch.isChecked());
                    break;
                case R.id.dark_mode_container:
                    darkModeSwitch.setChecked(!darkModeSwitch.isChecked());
                    break;

                case R.id.main_iv_ads_box_container:
                    mainActivity.openAdsBox();
                    break;
            }
        }
    };
    /**
     * Every switch change ends here, whether the switch itself or its row was tapped.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            switch (button.getId()) {
                case R.id.main_lock_delay_sw:
                    // Saves the new lock-delay state, then asks the foreground service to reload
                    // it.
                    ChargeScreenSettings.getInstance(mainActivity).setLockDelayEnabled(isChecked);
                    MainActivity.sendServiceAction(mainActivity, "com.lornerex.foregroundservice.action.update.lockdelay");
                    break;
                case R.id.dark_mode_sw:
                    // The flag is saved before the mode is applied, because setDefaultNightMode
                    // can recreate running activities, and setupDarkMode reads the flag back when
                    // this screen is rebuilt.
                    PrefsManager.getInstance(mainActivity).putBoolean("night_mode", isChecked);
                    if (isChecked)
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    else
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    break;
            }
        }
    };
    private void showRateDialog() {
        new RateDialog(mainActivity, true);
    }

    /**
     * Builds the dialog from the same map's keySet and values, which iterate in matching order, so
     * item i shows the name for keys.get(i). Example: keys ["", "en", "fr"] with current language
     * "en" gives selectedIndex 1, and tapping item 2 stores "fr". If the current language is not a
     * key, indexOf returns -1, no item is pre-checked, and any tap counts as a change.
     */
    public void showLanguageDialog() {
        final ArrayList<String> keys = new ArrayList<>(ActionConstants.LANGUAGE_NAMES.keySet());

        final int selectedIndex = keys.indexOf(SplashActivity.language);

        AlertDialog.Builder alert = new AlertDialog.Builder(mainActivity, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        alert.setTitle(R.string.str_language);
        alert.setSingleChoiceItems(ActionConstants.LANGUAGE_NAMES.values().toArray(new CharSequence[keys.size()]), selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                dialog.dismiss();
                // Re-picking the checked item only closes the dialog, with no save or restart.
                if (which != selectedIndex) {
                    // The key is written to both preference stores, so the service settings and
                    // the app preferences hold the same language.
                    ChargeScreenSettings.getInstance(mainActivity).putString("key_language", keys.get(which));
                    PrefsManager.getInstance(mainActivity).putString("key_language", keys.get(which));
                    changeLanguage(keys.get(which), true);
                }
            }
        });

        alert.create().show();
    }
    /**
     * Applies the chosen language key. When shouldReload is true, it also notifies the foreground
     * service and restarts at SplashActivity, finishing MainActivity so every screen is rebuilt in
     * the new locale.
     */
    private void changeLanguage(String key, boolean shouldReload) {
        // The empty key stands for the default language entry
        if (key == "" && shouldReload) {
            MainActivity.sendServiceAction(mainActivity, "com.lornerex.foregroundservice.action.updatelanguage");
            startActivity(new Intent(mainActivity, SplashActivity.class));
            mainActivity.finish();
        } else {
            // Locale(key) is built first but replaced for the two Chinese keys: "zh" becomes
            // simplified Chinese and "zh-rTW" becomes traditional Chinese, while any other key,
            // such as "fr", is used as the language code.
            Locale locale = new Locale(key);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            if (key.equals("zh"))
                conf.locale = Locale.SIMPLIFIED_CHINESE;
            else if (key.equals("zh-rTW"))
                conf.locale = Locale.TRADITIONAL_CHINESE;
            else
                conf.locale = locale;

            // Changes only this context's resources. ActionListProvider then refreshes its strings
            // from them, and the restart below applies the locale to the other screens.
            res.updateConfiguration(conf, dm);

            ActionListProvider.updateResources(mainActivity, res);
            if (shouldReload) {
                MainActivity.sendServiceAction(mainActivity, "com.lornerex.foregroundservice.action.updatelanguage");
                startActivity(new Intent(mainActivity, SplashActivity.class));
                mainActivity.finish();
            }
        }
    }
}
