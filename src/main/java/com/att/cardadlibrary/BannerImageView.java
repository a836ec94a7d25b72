package com.att.cardadlibrary;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose height is tied to its width at a 500:1024 ratio.
 */
public class BannerImageView extends AppCompatImageView {

    public BannerImageView(Context context) {
        super(context);
    }

    public BannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is 500/1024 of the width's size, so 1024 gives 500. The incoming height spec
        // is ignored.
        setMeasuredDimension(width, width * 500/1024);
    }

}
