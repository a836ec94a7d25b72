package com.att.cardadlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.att.cardadlibrary.fullscreen.InterstitialAd;
import com.att.cardadlibrary.fullscreen.InterstitialAd.InterstitialAdActivity;
import com.att.cardadlibrary.viewpager.PagerAdItem;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.lornerex.AppTestState;
import com.lornerex.LorneRexApplication;
import com.lornerex.activity.AdsFullActivity;
import com.lornerex.activity.ChargeScreenDialog;
import com.lornerex.activity.CleanDoneDialogActivity;
import com.lornerex.activity.SplashActivity;
import com.lornerex.util.AppOpenManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    @Before
    @After
    public void reset() {
        AppTestState.reset();
        AdStore.ads.clear();
        ReflectionHelpers.setStaticField(InterstitialAd.class, "currentAdIndex", 0);
    }

    private static PagerAdItem square(String title, long downloads) {
        return new PagerAdItem(title, "", null, null, "/none/square.png", "com.example." + title, downloads, 40);
    }

    /** Calls showAd, which must answer true, and opens the screen it started. */
    private static InterstitialAdActivity show(InterstitialAd interstitial, Activity host) {
        assertTrue(interstitial.showAd());
        return Robolectric.buildActivity(InterstitialAdActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static String titleAndDownloads(InterstitialAdActivity shown) {
        return ((TextView) shown.findViewById(R.id.title)).getText() + " "
                + ((TextView) shown.findViewById(R.id.tvDownload)).getText();
    }

    @Test
    public void interstitialTakesAdsInTurnSkipsNullWrapsAndFormatsCountsAtRangeEdges() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAd interstitial = new InterstitialAd(host, 5);
        final int[] closed = {0};
        interstitial.setAdCloseListener(() -> closed[0]++);
        AdStore.ads.addAll(Arrays.asList(square("a", 999), null, square("b", 1000),
                square("c", 999999), square("d", 1000000)));

        assertEquals("a 999 Thousand+", titleAndDownloads(show(interstitial, host)));
        // The null entry answers false and starts nothing; a screen opened now closes at once.
        assertFalse(interstitial.showAd());
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(Robolectric.buildActivity(InterstitialAdActivity.class).setup().get().isFinishing());
        assertEquals(1, closed[0]);
        // The next call moves past it; after the last ad the turn starts again.
        assertEquals("b 1 Million+", titleAndDownloads(show(interstitial, host)));
        assertEquals("c 999 Million+", titleAndDownloads(show(interstitial, host)));
        assertEquals("d 1 Billion+", titleAndDownloads(show(interstitial, host)));
        assertEquals("a 999 Thousand+", titleAndDownloads(show(interstitial, host)));
    }

    private static void passTime(long millis) {
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void interstitialFallsBackToFiveSecondsAndBackWaitsForCloseOrAdTap() {
        ShadowChoreographer.setPaused(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdStore.ads.add(square("a", 1));
        InterstitialAd interstitial = new InterstitialAd(host, 0);

        InterstitialAdActivity shown = show(interstitial, host);
        View close = shown.findViewById(R.id.close);
        shown.onBackPressed();
        assertFalse(shown.isFinishing());
        passTime(4800);
        assertEquals(View.GONE, close.getVisibility());
        passTime(400);
        assertEquals(View.VISIBLE, close.getVisibility());
        shown.onBackPressed();
        assertTrue(shown.isFinishing());

        // A tap on a store figure counts as a tap on the ad: store page, and back closes at once.
        InterstitialAdActivity again = show(interstitial, host);
        again.onBackPressed();
        assertFalse(again.isFinishing());
        again.findViewById(R.id.tvStar).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(again).getNextStartedActivity().getAction());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void appOpenAdShowsUnderFourHoursOldOneAtATimeNeverOverItsExcludedScreens() {
        AppOpenManager manager = new AppOpenManager((LorneRexApplication) RuntimeEnvironment.getApplication());
        final List<Activity> shownOver = new ArrayList<>();
        final FullScreenContentCallback[] callback = new FullScreenContentCallback[1];
        manager.appOpenAd = new AppOpenAd() {
            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback cb) {
                callback[0] = cb;
            }

            @Override
            public void show(Activity activity) {
                shownOver.add(activity);
            }
        };
        long fourHours = 4 * 3600000L;
        manager.loadTime = new Date().getTime() - fourHours + 60000;
        for (Class<? extends Activity> screen : Arrays.asList(SplashActivity.class,
                CleanDoneDialogActivity.class, ChargeScreenDialog.class)) {
            manager.currentActivity = Robolectric.buildActivity(screen).get();
            manager.onStart();
        }
        assertTrue(shownOver.isEmpty());
        Activity other = Robolectric.buildActivity(Activity.class).get();
        manager.currentActivity = other;
        manager.onStart();
        assertEquals(Arrays.asList(other), shownOver);

        // While it shows, no second one; once dismissed it is dropped and a new one asked for.
        callback[0].onAdShowedFullScreenContent();
        manager.onStart();
        assertEquals(1, shownOver.size());
        ShadowLog.clear();
        callback[0].onAdDismissedFullScreenContent();
        assertNull(manager.appOpenAd);
        assertFalse(AppOpenManager.isShowingAd);
        assertEquals(1, ShadowLog.getLogsForTag("AppOpenAd").size());

        // Four hours old: not shown, a new load is asked for; with ads removed none is.
        manager.appOpenAd = new AppOpenAd() {
            @Override
            public void show(Activity activity) {
                shownOver.add(activity);
            }
        };
        manager.loadTime = new Date().getTime() - fourHours;
        ShadowLog.clear();
        manager.onStart();
        assertEquals(1, shownOver.size());
        assertEquals(1, ShadowLog.getLogsForTag("AppOpenAd").size());
        LorneRexApplication.adsEnabled = false;
        ShadowLog.clear();
        manager.onStart();
        assertTrue(ShadowLog.getLogsForTag("AppOpenAd").isEmpty());
    }

    @Test
    public void adsFullInstallKeepsItOpenAndBackClosesIt() {
        AdsFullActivity full = Robolectric.buildActivity(AdsFullActivity.class).setup().get();
        full.findViewById(com.team.assistivetouch.easytouch.R.id.bt_cta).performClick();
        assertFalse(full.isFinishing());
        assertNull(shadowOf(full).getNextStartedActivity());
        full.onBackPressed();
        assertTrue(full.isFinishing());
    }
}
