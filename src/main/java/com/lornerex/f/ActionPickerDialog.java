package com.lornerex.f;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lornerex.c.ActionListProvider;
import com.lornerex.dialog.ActionAdapter;
import com.team.assistivetouch.easytouch.R;

/**
 * Picks a gesture's action from every action (ActionListProvider.getActionList()). The view id
 * given at construction comes back with the chosen position, so one listener serves several rows.
 */
public class ActionPickerDialog extends Dialog {
    private int viewId;

    public interface ActionSelectListener {
        void onActionSelected(int viewId, int selectedPosition);
    }

    public ActionPickerDialog(Activity activity, int viewId) {
        super(activity, R.style.AppTheme_Dialog);
        this.viewId = viewId;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_action_list);
        ((TextView) findViewById(R.id.dialog_title)).setText(R.string.dialog_choose_action);
    }

    public void show(final ActionSelectListener listener) {
        ListView listView = findViewById(R.id.dialog_list);
        listView.setAdapter(new ActionAdapter(getContext(), ActionListProvider.getActionList()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                listener.onActionSelected(viewId, position);
            }
        });
        show();
    }
}
