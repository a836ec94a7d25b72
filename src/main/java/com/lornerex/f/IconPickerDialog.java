package com.lornerex.f;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.lornerex.LorneRexApplication;
import com.team.assistivetouch.easytouch.R;

/**
 * The floating button's icon themes (R.array.floating_icon_themes), each drawn on the button's
 * current colour, in the colour picker's grid. A tap reports the theme's index and closes.
 */
public class IconPickerDialog extends ColorPickerDialog {
    private LorneRexApplication app;
    private int[] icons;

    public IconPickerDialog(Activity activity, int theme) {
        this(activity, theme, themeIcons(activity));
    }

    private IconPickerDialog(Activity activity, int theme, int[] icons) {
        super(activity, theme, R.string.icon_picker_title, icons.length);
        this.app = (LorneRexApplication) activity.getApplicationContext();
        this.icons = icons;
    }

    private static int[] themeIcons(Activity activity) {
        TypedArray themes = activity.getResources().obtainTypedArray(R.array.floating_icon_themes);
        int[] icons = new int[themes.length()];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = themes.getResourceId(i, 0);
        }
        themes.recycle();
        return icons;
    }

    @Override
    protected void bindItem(ImageView image, int position) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(app.getBackgroundColor());
        image.setBackground(background);
        image.setImageResource(icons[position]);
    }
}
