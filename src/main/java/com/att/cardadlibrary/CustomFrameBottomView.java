package com.att.cardadlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CustomFrameBottomView extends FrameLayout {
    public CustomFrameBottomView(Context context) {
        super(context);
    }

    public CustomFrameBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scales by the density ratio and rounds: 480 dpi gives 3, so 36 dp becomes 108 px, and 420 dpi
     * gives 94.5 px, rounded to 95.
     */
    public int dpToPx(int dp, Context context)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // The top margin uses the same 500/1024 ratio of the width's size as BannerImageView, less
        // 36 dp. For 1024, that is 500 minus the converted 36 dp.
        p.setMargins(0, MeasureSpec.getSize(widthMeasureSpec) * 500/1024 - dpToPx(36, getContext()), 0, 0);
        requestLayout();
    }

}
