package com.lornerex.f;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import com.lornerex.activity.MainActivity;
import com.team.assistivetouch.easytouch.R;

/**
 * Confirms uninstalling: Uninstall stops the floating button service and opens the system
 * uninstall screen for this app, Cancel closes the dialog.
 */
public class UninstallDialog extends Dialog {

    public UninstallDialog(final Activity activity, int theme) {
        super(activity, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_uninstall);
        findViewById(R.id.uninstall_bt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                MainActivity.stopFloatingService(activity);
                activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + activity.getPackageName())));
            }
        });
        findViewById(R.id.uninstall_bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
