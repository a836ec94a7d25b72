package app.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.lornerex.activity.GoodbyeActivity;
import com.team.assistivetouch.easytouch.R;

/**
 * Asks before leaving the app: confirming shows GoodbyeActivity and finishes the activity,
 * cancelling only closes the dialog.
 */
public class ExitDialog extends Dialog {
    private final Activity activity;

    public ExitDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_exit);
        findViewById(R.id.exit_bt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                activity.startActivity(new Intent(activity, GoodbyeActivity.class));
                activity.finish();
            }
        });
        findViewById(R.id.exit_bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
