package com.att.cardadlibrary.fullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.att.cardadlibrary.AdStore;
import com.att.cardadlibrary.R;
import com.att.cardadlibrary.viewpager.PagerAdItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    @After
    public void clearAds() {
        AdStore.ads.clear();
    }

    /** Lets time pass frame by frame, so the timer's animator runs. */
    private static void passTime(long millis) {
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void showsAdsInTurnWithTimerThenCloseAndStorePage() {
        ShadowChoreographer.setPaused(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAd interstitial = new InterstitialAd(host, 5);
        assertFalse(interstitial.showAd());

        AdStore.ads.add(new PagerAdItem("Square", "A square ad", null, null, "/none/square.png",
                "com.example.square", 5000, 45));
        AdStore.ads.add(new PagerAdItem("Wide", "A wide ad", null, "/none/wide.png", null,
                "com.example.wide", 2000000, 38));
        final int[] closed = {0};
        interstitial.setAdCloseListener(() -> closed[0]++);

        // First call: the square ad, with the store figures, the timer running and no close yet.
        assertTrue(interstitial.showAd());
        InterstitialAd.InterstitialAdActivity square = Robolectric.buildActivity(
                InterstitialAd.InterstitialAdActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("Square", ((TextView) square.findViewById(R.id.title)).getText().toString());
        assertEquals("5 Million+", ((TextView) square.findViewById(R.id.tvDownload)).getText().toString());
        assertEquals("4.5", ((TextView) square.findViewById(R.id.tvStar)).getText().toString());
        View close = square.findViewById(R.id.close);
        View timer = square.findViewById(R.id.barTimer);
        assertEquals(View.GONE, close.getVisibility());
        assertEquals(View.VISIBLE, timer.getVisibility());
        square.findViewById(R.id.close_container).performClick();
        assertFalse(square.isFinishing());

        // The bar runs down over the 5 seconds, then close appears.
        passTime(3000);
        int left = ((ProgressBar) timer).getProgress();
        assertTrue(left > 0 && left < 100);
        assertEquals(View.GONE, close.getVisibility());
        passTime(3000);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.GONE, timer.getVisibility());
        square.findViewById(R.id.close_container).performClick();
        assertTrue(square.isFinishing());
        assertEquals(1, closed[0]);

        // Second call: the wide ad; a tap on it opens its store page and allows closing at once.
        assertTrue(interstitial.showAd());
        InterstitialAd.InterstitialAdActivity wide = Robolectric.buildActivity(
                InterstitialAd.InterstitialAdActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("Wide", ((TextView) wide.findViewById(R.id.title)).getText().toString());
        assertNull(wide.findViewById(R.id.tvDownload));
        wide.findViewById(R.id.banner).performClick();
        Intent store = shadowOf(wide).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.example.wide"), store.getData());
        assertEquals(View.VISIBLE, wide.findViewById(R.id.close).getVisibility());
        wide.findViewById(R.id.close_container).performClick();
        assertTrue(wide.isFinishing());
    }
}
