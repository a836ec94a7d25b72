package com.lornerex.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.lornerex.b.ActivityExitHelper;
import com.lornerex.e.ChargeScreenSettings;
import com.lornerex.e.PrefsManager;
import com.lornerex.g.AdLoader;
import com.lornerex.g.BannerAdLoader;
import com.lornerex.g.NativeAdHelper;
import com.facebook.ads.NativeAdLayout;
import com.team.assistivetouch.easytouch.R;

import java.util.Locale;

/**
 * Result dialog shown after a clean. The rocket animation plays first, then the done view replaces
 * it. Ad slots and the close button appear only when ads are not turned off.
 */
public class CleanDoneDialogActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity activity = CleanDoneDialogActivity.this;

    private LottieAnimationView rocketView, doneView;

    private ViewGroup resultContainer;

    private ViewGroup adsContainer;

    private ViewGroup closeContainer;

    /**
     * True only while the rocket animation runs; onBackPressed ignores back presses while it is
     * set.
     */
    private boolean animating = false;

    /**
     * Read once in initViews. It decides both whether the ad slots load and whether the dialog
     * closes by itself.
     */
    private boolean adFree = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A touch outside must not dismiss the dialog. It closes through the close button, through
        // back once the animation has ended, or through the timed finish.
        setFinishOnTouchOutside(false);
        // request a window without a title
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_clean);

        initViews();
    }

    private void initViews() {
        adFree = ChargeScreenSettings.getInstance(activity).isAdFree(); // check whether ads not shown

        rocketView = (LottieAnimationView) findViewById(R.id.lottie_rocket);
        doneView = (LottieAnimationView) findViewById(R.id.iv_done);
        resultContainer = (ViewGroup) findViewById(R.id.result_container);
        adsContainer = (ViewGroup) findViewById(R.id.ads_container);
        resultContainer.setVisibility(View.GONE);
        closeContainer = (ViewGroup) findViewById(R.id.iv_close_container);
        closeContainer.setOnClickListener(this);

        // When the rocket animation ends, the listener hides the rocket and shows the result
        // container. Cancel and repeat callbacks do nothing.
        rocketView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
                rocketView.setVisibility(View.GONE);
                resultContainer.setVisibility(View.VISIBLE);
                doneView.playAnimation();
                // without ads the dialog closes by itself shortly after
                if (adFree) {
                    // The close button is hidden because the timed finish replaces it. The dialog
                    // closes 1750 ms after the done view starts.
                    closeContainer.setVisibility(View.GONE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            finish();
                        }
                    }, 1750);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        if (!adFree) {
            adsContainer.setVisibility(View.VISIBLE);
            NativeAdLayout adViewContainer =  findViewById(R.id.native_ad_container);
            ViewGroup adMobAdsContainer =  findViewById(R.id.adView_container);
            ViewGroup applovinAdsContainer =  findViewById(R.id.applovin_ads_container);
            // The banner loader is initialised before showAd. The same container is passed to all
            // three loaders.
            BannerAdLoader.init(activity);
            BannerAdLoader.showAd(this, true, applovinAdsContainer);
            AdLoader.loadNativeAd(activity, "YOUR_FACEBOOK_PLACEMENT_ID", adViewContainer,adMobAdsContainer, applovinAdsContainer, null);
            NativeAdHelper.loadAd(this, applovinAdsContainer, null);
        } else {
            adsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // The locale override applies only on API 26 and above; older versions keep the system
        // configuration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Configuration configuration = newBase.getResources()
                    .getConfiguration();

            // The language is read from prefs only while the static field is null. After that, the
            // cached value is shared with the other activities.
            if (SplashActivity.language == null) {
                SplashActivity.language = PrefsManager.getInstance(newBase)
                        .getString("key_language", "");
            }

            // "zh" and "zh-rTW" map to the fixed Chinese locales. Any other stored code is passed
            // to Locale as it is; none (the default) keeps the device's.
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
    public void finish() {
        super.finish();
        // The exit helper runs after every finish, whether it came from the timer, the close
        // button or back.
        ActivityExitHelper.onActivityFinish(this);
    }

    @Override
    public void onBackPressed() {
        if (animating) return; // don't quit during the animation
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_container:
                finish();
                break;
        }
    }
}
