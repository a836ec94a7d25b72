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
    private int count;

    public ColorPickerDialog(Activity activity, int theme, int selectedPos) {
        this(activity, theme, R.string.color_picker_title,
                ((LorneRexApplication) activity.getApplicationContext()).getColors().length);
        this.colors = ((LorneRexApplication) activity.getApplicationContext()).getColors();
        this.selectedPos = selectedPos;
    }

    /**
     * A grid of count items under the title; bindItem draws each one.
     */
    protected ColorPickerDialog(Activity activity, int theme, int titleRes, int count) {
        super(activity, theme);
        this.count = count;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_picker);
        ((TextView) findViewById(R.id.picker_title)).setText(titleRes);
    }

    protected void bindItem(ImageView image, int position) {
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(colors[position]);
        if (position == selectedPos) {
            swatch.setStroke(DeviceUtils.dpToPx(getContext(), 3), 0xFFFFFFFF);
        }
        image.setBackground(swatch);
    }

    public void show(final DialogSelectListener listener) {
        GridView grid = findViewById(R.id.picker_grid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public Object getItem(int position) {
                return position;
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
                bindItem((ImageView) convertView.findViewById(R.id.item_picker_image), position);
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
