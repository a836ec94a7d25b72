/*
 * Square image view: the superclass measures as usual, then the measured width is reused as the
 * height, so a view 720 px wide is also 720 px tall.
 */
package com.att.cardadlibrary;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class BannerImageViewBig extends AppCompatImageView {
    public BannerImageViewBig(Context context) {
        super(context);
    }

    public BannerImageViewBig(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Calling super first is what fills getMeasuredWidth, which the next line reads.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width =  getMeasuredWidth();
        setMeasuredDimension(width, width);
    }

}
