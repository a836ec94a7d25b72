package com.lornerex.booster;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.team.assistivetouch.easytouch.R;

/**
 * Done screen of the junk clean: shows the cleaned size that the clean-up screen passes as the
 * "size" extra, e.g. "14.3 MB".
 */
public class CleanUpDoneActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booster_activity_clean_up_done);

        ((TextView) findViewById(R.id.clean_up_done_size)).setText(
                getString(R.string.junk_cleaned_size, getIntent().getStringExtra("size")));
        findViewById(R.id.clean_up_done_back).setOnClickListener(this);
        findViewById(R.id.clean_up_done_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
