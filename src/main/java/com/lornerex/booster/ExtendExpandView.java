/*
 * Uses a checkbox as an expand and collapse toggle: an up-arrow icon when checked and a down-arrow
 * icon when not, both tinted with check_box_color. Each constructor calls initIcons, which tints
 * both icons and sets the unchecked state. The setChecked override chooses the icon before passing
 * the state to the base class.
 */
package com.lornerex.booster;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.team.assistivetouch.easytouch.R;

public class ExtendExpandView extends AppCompatCheckBox {
    private Drawable expandLessDrawable;
    private Drawable expandMoreDrawable;

    public ExtendExpandView(final Context context) {
        super(context);
        initIcons(context);
    }

    public ExtendExpandView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initIcons(context);
    }

    public ExtendExpandView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initIcons(context);
    }

    private void initIcons(Context context) {
        expandLessDrawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_expand_less_white_24dp);
        expandMoreDrawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_expand_more_white_24dp);

        // Both arrows get the same tint through SRC_ATOP, so only the shape shows the state.
        expandLessDrawable.setColorFilter( getResources().getColor(R.color.check_box_color), PorterDuff.Mode.SRC_ATOP);
        expandMoreDrawable.setColorFilter( getResources().getColor(R.color.check_box_color), PorterDuff.Mode.SRC_ATOP);
        // This icon is replaced at once by the setChecked(false) call below, which leaves the down
        // arrow showing.
        setButtonDrawable(expandLessDrawable);
        this.setChecked(false);
    }

    @Override
    public void setChecked(final boolean checked) {
        if (checked) {
            setButtonDrawable(expandLessDrawable);
        } else {
            setButtonDrawable(expandMoreDrawable);
        }
        // The icon is swapped before the base class records the state and notifies listeners.
        super.setChecked(checked);
    }
}
