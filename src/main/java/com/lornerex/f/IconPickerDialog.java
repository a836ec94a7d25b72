package com.lornerex.f;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornerex.LorneRexApplication;
import com.lornerex.datamodel.DialogSelectListener;
import com.team.assistivetouch.easytouch.R;

/**
 * The floating button's icon themes (R.array.floating_icon_themes), each drawn on the button's
 * current colour. A tap reports the theme's index and closes.
 */
public class IconPickerDialog extends Dialog {
    private LorneRexApplication app;
    private int[] icons;

    public IconPickerDialog(Activity activity, int theme) {
        super(activity, theme);
        this.app = (LorneRexApplication) activity.getApplicationContext();
        TypedArray themes = activity.getResources().obtainTypedArray(R.array.floating_icon_themes);
        icons = new int[themes.length()];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = themes.getResourceId(i, 0);
        }
        themes.recycle();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_picker);
        ((TextView) findViewById(R.id.picker_title)).setText(R.string.icon_picker_title);
    }

    public void show(final DialogSelectListener listener) {
        GridView grid = findViewById(R.id.picker_grid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return icons.length;
            }

            @Override
            public Object getItem(int position) {
                return icons[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_picker, parent, false);
                }
                GradientDrawable background = new GradientDrawable();
                background.setShape(GradientDrawable.OVAL);
                background.setColor(app.getBackgroundColor());
                ImageView image = convertView.findViewById(R.id.item_picker_image);
                image.setBackground(background);
                image.setImageResource(icons[position]);
                return convertView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                listener.onSelected(position);
            }
        });
        show();
    }
}
