package com.lornerex.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornerex.c.ActionListProvider;
import com.lornerex.datamodel.ActionItem;
import com.team.assistivetouch.easytouch.R;

import java.util.List;

/**
 * Rows of actions with their icon and name, for the action lists of the dialogs. A toggle's icon
 * shows its current state.
 */
public class ActionAdapter extends BaseAdapter {
    private Context context;
    private List<ActionItem> items;

    public ActionAdapter(Context context, List<ActionItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_action, parent, false);
        }
        ActionItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.item_action_icon)).setImageDrawable(
                ActionListProvider.newIcon(context, item, item.isChecked()));
        ((TextView) convertView.findViewById(R.id.item_action_name)).setText(item.getName());
        return convertView;
    }
}
