/*
 * A checkbox that shows a filled box icon tinted with bg_junk_clean when checked and an outline
 * box tinted with checkbox_color_uncheck when not. Each constructor loads and tints both icons
 * through initIcons. The setChecked override switches the button drawable before it hands the
 * state to the base class.
 */
package com.lornerex.booster;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.team.assistivetouch.easytouch.R;

public class ExtendCheckBoxJunk extends AppCompatCheckBox {
    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;

    public ExtendCheckBoxJunk(final Context context) {
        super(context);
        initIcons(context);
    }

    public ExtendCheckBoxJunk(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initIcons(context);
    }

    public ExtendCheckBoxJunk(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initIcons(context);
    }

    private void initIcons(Context context) {
        checkedDrawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_check_box_white_24dp);
        uncheckedDrawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_check_box_outline_blank_white_24dp);

        // SRC_ATOP recolours only the icon's opaque pixels, so its shape stays and its colour is
        // replaced.
        checkedDrawable.setColorFilter( getResources().getColor(R.color.bg_junk_clean), PorterDuff.Mode.SRC_ATOP);
        uncheckedDrawable.setColorFilter( getResources().getColor(R.color.checkbox_color_uncheck), PorterDuff.Mode.SRC_ATOP);
        setButtonDrawable(checkedDrawable);
        // Forces the unchecked icon and state, overriding any checked state applied from XML
        // attributes during construction.
        this.setChecked(false);
    }

    @Override
    public void setChecked(final boolean checked) {
        if (checked) {
            setButtonDrawable(checkedDrawable);
        } else {
            setButtonDrawable(uncheckedDrawable);
        }
        // The icon changes before the base class updates the state and notifies any checked-change
        // listener.
        super.setChecked(checked);
    }
}
