package com.lornerex.f;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.lornerex.g.MemoryUtils;
import com.team.assistivetouch.easytouch.R;

/**
 * Asks for a rating; Rate opens this app's store page, Later closes the dialog.
 */
public class RateDialog extends Dialog {

    public RateDialog(final Activity activity, boolean show) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate);
        findViewById(R.id.rate_bt_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                MemoryUtils.openUrl(activity, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
            }
        });
        findViewById(R.id.rate_bt_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (show) {
            show();
        }
    }
}
