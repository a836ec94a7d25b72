package com.att.cardadlibrary.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.att.cardadlibrary.AdStore;
import com.att.cardadlibrary.R;
import com.att.cardadlibrary.horizontal.HorizontalAdRecycleView;
import com.att.cardadlibrary.viewpager.PagerAdItem;
import com.lornerex.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListAdActivityTest {

    @After
    public void clearAds() {
        AdStore.ads.clear();
    }

    private static void assertOpensStorePage(Activity activity, View item, String packageName) {
        item.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName), store.getData());
    }

    @Test
    public void listsShowAdsAndHomeCardOpensList() {
        assertTrue(Robolectric.buildActivity(ListAdActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(ListAdSmallActivity.class).setup().get().isFinishing());

        AdStore.ads.add(new PagerAdItem("First", "The first ad", null, null, null, "com.example.first", 10, 40));
        AdStore.ads.add(new PagerAdItem("Second", "The second ad", null, null, null, "com.example.second", 10, 40));

        ListAdActivity list = Robolectric.buildActivity(ListAdActivity.class).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.rv_card_ad);
        assertEquals(2, rows.getChildCount());
        assertEquals("The second ad", ((TextView) rows.getChildAt(1).findViewById(R.id.des)).getText().toString());
        assertOpensStorePage(list, rows.getChildAt(1), "com.example.second");

        ListAdSmallActivity small = Robolectric.buildActivity(ListAdSmallActivity.class).setup().visible().get();
        assertFalse(small.isFinishing());
        assertEquals(2, ((RecyclerView) small.findViewById(R.id.rv_card_ad)).getChildCount());

        // Home's house-ads card shows the same ads; its header opens the list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops what the screen started on its own (such as the overlay permission settings)
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_card_ad_container).getVisibility());
        HorizontalAdRecycleView cards = main.findViewById(R.id.horizontal_card_ad);
        assertEquals(2, cards.getAdapter().getItemCount());
        assertEquals("First", ((TextView) cards.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertOpensStorePage(main, cards.getChildAt(0), "com.example.first");
        main.findViewById(R.id.card_ad_top_container).performClick();
        assertEquals(ListAdActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
