package com.lornerex.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lornerex.e.PrefsManager;
import com.lornerex.g.AdLoader;
import com.lornerex.g.AdManager;
import com.lornerex.g.AdReleaser;
import com.team.assistivetouch.easytouch.R;

import java.util.Locale;

/**
 * Exit screen. It plays the text animation, finishes itself after 2000 ms, and releases ad
 * resources when destroyed.
 */
public class GoodbyeActivity extends AppCompatActivity {

    private Handler handler;
    private Runnable finishRunnable;

    @Override
    protected void attachBaseContext(Context newBase) {

        // Same locale override as the other activities: API 26 and above only, with the language
        // cached in SplashActivity.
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
    public void onBackPressed() {
        super.onBackPressed();
        // Back already finishes the activity, so the pending timed finish is removed and cannot
        // run a second time.
        if(handler != null && finishRunnable != null){
            handler.removeCallbacks(finishRunnable);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodbye);
        View textContainer = findViewById(R.id.text_container);
        Animation startAnimation = AnimationUtils.loadAnimation(this, R.anim.goodbye_activity);
        textContainer.startAnimation(startAnimation);
        handler = new Handler();
        finishRunnable = new Runnable() {
            @Override
            public void run() {
                GoodbyeActivity.this.finish();
            }
        };
        handler.postDelayed(finishRunnable, 2000);
    }

    @Override
    protected void onDestroy() {
        // Ad resources are released here whether the screen closed by the timer or by back.
        AdLoader.destroy();
        AdReleaser.release();
        AdManager.release();
        super.onDestroy();
    }
}
