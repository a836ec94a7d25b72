/*
 * Card view whose width is derived from its measured height rather than from its own width spec.
 */
package com.att.cardadlibrary.horizontal;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

// Used to convert width, height match_parent to width, height = 184/276
public class SmallAdCardView extends CardView {
    public SmallAdCardView(Context context) {
        super(context);
    }

    public SmallAdCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = getMeasuredHeight();
        // 6/9 is applied in integer math: a height of 276 gives 276 * 6 / 9 = 184. The width the
        // superclass measured is discarded.
        setMeasuredDimension(height * 6/9, height);
    }
}
