package com.att.cardadlibrary.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.att.cardadlibrary.R;

/**
 * Custom view pager that will auto height itself to the height of the largest child.
 */

public class CustomViewPagerCardView extends ViewPager {
    /**
     * Both constructors run configure(), so inflated and code-built pagers get the same paging
     * setup.
     */
    public CustomViewPagerCardView(Context context) {
        super(context);
        configure();
    }

    public CustomViewPagerCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    /**
     * Keeps up to three pages on each side attached, so onMeasure can size against more cards than
     * the visible one. Padding is not clipped, so neighbouring cards show in the left and right
     * padding.
     */
    private void configure(){
        setOffscreenPageLimit(3);
        setClipToPadding(false);
        setOverScrollMode(OVER_SCROLL_NEVER);

        // getDimension returns pixels as a float; the cast drops the fraction.
        int dpWidthInPx = (int) getResources().getDimension (R.dimen.card_padding_left_right);
        setPadding(dpWidthInPx, 0, dpWidthInPx, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int mode = MeasureSpec.getMode(heightMeasureSpec);

        // Unspecified means that the ViewPager is in a ScrollView WRAP_CONTENT.
        // At Most means that the ViewPager is not in a ScrollView WRAP_CONTENT.
        if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {
            // super has to be called in the beginning so the child views can be initialized.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Only children that are currently attached are counted, so the height follows the
            // tallest page in the offscreen window.
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int h = child.getMeasuredHeight();
                if (h > height) height = h;
            }
            // Pins the pager to that tallest height for the final measure.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
