package com.lornerex.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lornerex.e.PrefsManager;
import com.team.assistivetouch.easytouch.R;

import java.util.Locale;

/**
 * Shows the guide message of the "message_extra" extra over the settings screen that was just
 * opened; a tap anywhere closes it.
 */
public class GuildActivity extends AppCompatActivity {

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
        setContentView(R.layout.activity_guild);
        TextView message = findViewById(R.id.guild_tv_message);
        message.setText(getIntent().getStringExtra("message_extra"));
        findViewById(R.id.guild_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
