package com.lornerex.booster;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lornerex.LorneRexApplication;
import com.lornerex.booster.junk.AppJunkInfo;
import com.lornerex.g.MemoryUtils;
import com.team.assistivetouch.easytouch.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps of the last scan (LorneRexApplication.junkCache) with their size, app plus data
 * plus cache. Tapping one opens its system details screen.
 */
public class AppManagerActivity extends AppCompatActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    private final List<AppJunkInfo> apps = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booster_activity_app_manager);

        apps.addAll(LorneRexApplication.junkCache.values());

        ListView listView = (ListView) findViewById(R.id.app_manager_list);
        listView.setAdapter(new AppAdapter());
        listView.setOnItemClickListener(this);
        findViewById(R.id.app_manager_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", apps.get(position).getPackageName(), null));
        startActivity(intent);
    }

    private class AppAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public AppJunkInfo getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(AppManagerActivity.this)
                        .inflate(R.layout.booster_app_manager_item, parent, false);
            }
            AppJunkInfo app = getItem(position);
            ((ImageView) convertView.findViewById(R.id.app_manager_item_icon)).setImageDrawable(app.getIcon());
            ((TextView) convertView.findViewById(R.id.app_manager_item_name)).setText(app.getName());
            ((TextView) convertView.findViewById(R.id.app_manager_item_size)).setText(MemoryUtils.formatSize(
                    AppManagerActivity.this, app.getCodeSize() + app.getDataSize() + app.getSize()));
            return convertView;
        }
    }
}
