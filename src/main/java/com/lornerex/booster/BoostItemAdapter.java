package com.lornerex.booster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornerex.datamodel.PhoneBoostItem;
import com.lornerex.g.MemoryUtils;
import com.team.assistivetouch.easytouch.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Rows of the phone boost list, read straight from the activity's map so that the entries the scan
 * adds show once the list is laid out. The check box sets whether the app is killed on Clean.
 */
public class BoostItemAdapter extends BaseAdapter {
    private final Context context;
    private final LinkedHashMap<String, PhoneBoostItem> items;

    public BoostItemAdapter(Context context, LinkedHashMap<String, PhoneBoostItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PhoneBoostItem getItem(int position) {
        return new ArrayList<>(items.values()).get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.booster_boost_item, parent, false);
        }
        final PhoneBoostItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.boost_item_icon)).setImageDrawable(item.getIcon());
        ((TextView) convertView.findViewById(R.id.boost_item_name)).setText(item.getName());

        // From O the size is foreground time, not memory, so like the activity's total it is
        // shown only below O.
        TextView size = (TextView) convertView.findViewById(R.id.boost_item_size);
        size.setText(MemoryUtils.formatSize(context, item.getSize()));
        size.setVisibility(MemoryUtils.usePercentDisplay() ? View.GONE : View.VISIBLE);

        final ExtendCheckBoxPhoneBost check = (ExtendCheckBoxPhoneBost) convertView.findViewById(R.id.boost_item_check);
        check.setChecked(item.isCheck());
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setCheck(check.isChecked());
            }
        });
        return convertView;
    }
}
