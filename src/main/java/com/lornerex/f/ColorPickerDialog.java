package com.lornerex.f;

import android.app.Activity;
import android.app.Dialog;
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
import com.lornerex.g.DeviceUtils;
import com.team.assistivetouch.easytouch.R;

/**
 * The floating button's colours (LorneRexApplication.getColors()) as round swatches; the current
 * one has a ring. A tap reports the colour's index and closes.
 */
public class ColorPickerDialog extends Dialog {
    private int[] colors;
    private int selectedPos;

    public ColorPickerDialog(Activity activity, int theme, int selectedPos) {
        super(activity, theme);
        this.colors = ((LorneRexApplication) activity.getApplicationContext()).getColors();
        this.selectedPos = selectedPos;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_picker);
        ((TextView) findViewById(R.id.picker_title)).setText(R.string.color_picker_title);
    }

    public void show(final DialogSelectListener listener) {
        GridView grid = findViewById(R.id.picker_grid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return colors.length;
            }

            @Override
            public Object getItem(int position) {
                return colors[position];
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
                GradientDrawable swatch = new GradientDrawable();
                swatch.setShape(GradientDrawable.OVAL);
                swatch.setColor(colors[position]);
                if (position == selectedPos) {
                    swatch.setStroke(DeviceUtils.dpToPx(getContext(), 3), 0xFFFFFFFF);
                }
                ((ImageView) convertView.findViewById(R.id.item_picker_image)).setBackground(swatch);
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
