/*
 * Shows a full-screen layout whose close button ends the activity, with its resources built in the
 * language the user picked. bindViews looks up the text and image views and routes both buttons to
 * onClick, which finishes the activity for the close button. attachBaseContext applies the stored
 * language before any resources load, using a static language value shared with SplashActivity.
 * finish runs the normal finish first and then hands the activity to ActivityExitHelper.
 */
package com.lornerex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornerex.b.ActivityExitHelper;
import com.lornerex.e.PrefsManager;
import com.team.assistivetouch.easytouch.R;

import java.util.Locale;

public class AdsFullActivity extends Activity implements View.OnClickListener {
    private Activity activity = this;

    private TextView titleText;
    private TextView desText;
    private TextView titleShortText;
    private TextView developerText;
    private ImageView bannerImage;
    private ImageView iconImage;

    private void bindViews() {
        titleText = findViewById(R.id.title);
        desText = findViewById(R.id.des);
        titleShortText = findViewById(R.id.title_short);
        developerText = findViewById(R.id.developer);
        bannerImage = findViewById(R.id.banner);
        iconImage = findViewById(R.id.icon);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.bt_cta).setOnClickListener(this);

    }

    /**
     * The locale is only applied on API 26 and above; below that the base context is passed
     * through unchanged. The preference is read only while the shared static is still null, so
     * after the first read its value is reused and the preference is not read again.
     * createConfigurationContext returns a new context, which must replace newBase before
     * super.attachBaseContext for the locale to reach this activity's resources.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration config;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            config = newBase.getResources().getConfiguration();
            if (SplashActivity.language == null) {
                SplashActivity.language = PrefsManager.getInstance(newBase).getString("key_language", "");
            }
            // "zh" and "zh-rTW" map to the simplified and traditional Chinese locales. Any other
            // value is used as a language code; none (the default) keeps the device's.
            if (SplashActivity.language.equals("zh")) {
                config.setLocale(Locale.SIMPLIFIED_CHINESE);
            } else if (SplashActivity.language.equals("zh-rTW")) {
                config.setLocale(Locale.TRADITIONAL_CHINESE);
            } else if (!SplashActivity.language.isEmpty()) {
                config.setLocale(new Locale(SplashActivity.language));
            }
            newBase = newBase.createConfigurationContext(config);
        }
        super.attachBaseContext(newBase);
    }


    @Override
    public void finish() {
        // ActivityExitHelper is called after super.finish, so it runs with the activity already
        // marked as finishing.
        super.finish();
        ActivityExitHelper.onExit(AdsFullActivity.this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cta:

                break;
            case R.id.close:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the window do not close it; only the close button does.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.dialog_clean);
        bindViews();

    }
}
