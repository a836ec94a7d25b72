package com.lornerex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lornerex.c.ActionListProvider;
import com.team.assistivetouch.easytouch.R;

/**
 * Lists the actions one panel page offers (ActionListProvider.getActions(page)) and reports the
 * tapped one's index in that list. It shows itself when built.
 */
public class ActionDialog extends Dialog {
    private OnActionSelectedListener listener;

    public interface OnActionSelectedListener {
        void onActionSelected(int position);
    }

    public ActionDialog(Context context, int page) {
        super(context, R.style.AppTheme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_action_list);
        ((TextView) findViewById(R.id.dialog_title)).setText(R.string.dialog_choose_action);
        ListView listView = findViewById(R.id.dialog_list);
        listView.setAdapter(new ActionAdapter(context, ActionListProvider.getActions(page)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                listener.onActionSelected(position);
            }
        });
        show();
    }

    public void setOnActionSelectedListener(OnActionSelectedListener listener) {
        this.listener = listener;
    }
}
