package com.lornerex.activity;

import android.os.Bundle;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.lornerex.e.PrefsManager;
import com.team.assistivetouch.easytouch.R;

/**
 * Size and transparency of the floating button. Each change is stored and the running service
 * redraws the button.
 */
public class DisplaySettingActivity extends AppCompatActivity {
    /**
     * The button's size in dp and its opacity in percent, as LorneRexService reads them.
     */
    public static final String KEY_SIZE = "floating_size";
    public static final String KEY_ALPHA = "floating_alpha";
    public static final int DEFAULT_SIZE = 56;
    public static final int DEFAULT_ALPHA = 100;
    private static final int MIN_SIZE = 40;
    private static final int MAX_SIZE = 80;
    private static final int MIN_ALPHA = 20;

    private SeekBar sizeSeekBar;
    private SeekBar alphaSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_setting);
        PrefsManager prefs = PrefsManager.getInstance(this);

        sizeSeekBar = findViewById(R.id.display_size_seekbar);
        sizeSeekBar.setMax(MAX_SIZE - MIN_SIZE);
        sizeSeekBar.setProgress(prefs.getInt(KEY_SIZE, DEFAULT_SIZE) - MIN_SIZE);
        alphaSeekBar = findViewById(R.id.display_alpha_seekbar);
        alphaSeekBar.setMax(100 - MIN_ALPHA);
        alphaSeekBar.setProgress(prefs.getInt(KEY_ALPHA, DEFAULT_ALPHA) - MIN_ALPHA);

        // Listeners are attached after the stored values are shown, so opening stores nothing.
        sizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar == sizeSeekBar) {
                PrefsManager.getInstance(DisplaySettingActivity.this).putInt(KEY_SIZE, MIN_SIZE + progress);
            } else {
                PrefsManager.getInstance(DisplaySettingActivity.this).putInt(KEY_ALPHA, MIN_ALPHA + progress);
            }
            MainActivity.sendServiceAction(DisplaySettingActivity.this, "com.lornerex.foregroundservice.action.update.icon");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
}
