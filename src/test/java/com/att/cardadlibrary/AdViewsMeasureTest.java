package com.att.cardadlibrary;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.att.cardadlibrary.horizontal.SmallAdCardView;
import com.att.cardadlibrary.viewpager.CustomViewPagerCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class AdViewsMeasureTest {

    private static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    @Test
    public void adViewsMeasureAsTheirCommentsSay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        BannerImageView banner = new BannerImageView(activity);
        banner.measure(exactly(1024), free);
        assertEquals(1024, banner.getMeasuredWidthAndState());
        assertEquals(500, banner.getMeasuredHeight());

        BannerImageViewBig square = new BannerImageViewBig(activity);
        square.measure(exactly(600), exactly(100));
        assertEquals(600, square.getMeasuredHeight());

        SmallAdCardView card = new SmallAdCardView(activity);
        card.measure(exactly(500), exactly(276));
        assertEquals(184, card.getMeasuredWidth());
        assertEquals(276, card.getMeasuredHeight());

        // 480 dpi: 36 dp is 108 px, so the top margin is 500 - 108.
        CustomFrameBottomView bottom = new CustomFrameBottomView(activity);
        bottom.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        bottom.measure(exactly(1024), free);
        assertEquals(392, ((ViewGroup.MarginLayoutParams) bottom.getLayoutParams()).topMargin);

        // The pager takes the height of its tallest page and the card side padding (24 dp).
        final int[] heights = {100, 250, 150};
        CustomViewPagerCardView pager = new CustomViewPagerCardView(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return heights.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                page.setMinimumHeight(heights[position]);
                container.addView(page);
                return page;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        activity.setContentView(pager);
        pager.measure(exactly(1000), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.AT_MOST));
        assertEquals(250, pager.getMeasuredHeight());
        assertEquals(72, pager.getPaddingLeft());
    }
}
