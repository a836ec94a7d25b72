package com.lornerex.d;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.lornerex.c.ActionListProvider;
import com.lornerex.datamodel.ActionItem;
import com.lornerex.dialog.ActionAdapter;
import com.team.assistivetouch.easytouch.R;

import java.util.List;

/**
 * Lists one action set (ActionConstants.CONTROL_CENTER: the toggles) with each toggle's current
 * state.
 */
public class ControlCenterDialog extends Dialog {

    public ControlCenterDialog(Activity activity) {
        super(activity, R.style.AppTheme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_action_list);
        ((TextView) findViewById(R.id.dialog_title)).setText(R.string.control_center);
    }

    public void show(int set) {
        List<ActionItem> items = ActionListProvider.getActions(set);
        for (ActionItem item : items) {
            item.setChecked(ActionListProvider.getState(getContext(), item.getAction()));
        }
        ((ListView) findViewById(R.id.dialog_list)).setAdapter(new ActionAdapter(getContext(), items));
        show();
    }
}
