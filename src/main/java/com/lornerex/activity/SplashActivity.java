package com.lornerex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.lornerex.e.PrefsManager;
import com.lornerex.language.LanguageActivity;
import com.team.assistivetouch.easytouch.R;

import java.util.Locale;

/**
 * Short splash, then the language picker while no language is stored, else the main screen.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * The stored language code, cached for every activity's attachBaseContext; "" is the default.
     */
    public static String language;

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
        setContentView(R.layout.activity_splash);
        // A language change restarts here, so the cache takes the newly stored code for the
        // screens that follow.
        final String stored = PrefsManager.getInstance(this).getString("key_language", null);
        language = stored == null ? "" : stored;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (stored == null) {
                    startActivity(new Intent(SplashActivity.this, LanguageActivity.class));
                } else {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                }
                finish();
            }
        }, 1000);
    }
}
