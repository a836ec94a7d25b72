package com.lornerex.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.lornerex.activity.AdsFullActivity;
import com.team.assistivetouch.easytouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {

    @Test
    public void appStartAsksForAppOpenAdGetsNoneAndAdsFullCloses() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        AdsFullActivity activity = Robolectric.buildActivity(AdsFullActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The application's AppOpenManager asked the ad stand-in, which answered no ad.
        assertFalse(ShadowLog.getLogsForTag("AppOpenAd").isEmpty());
        assertFalse(AppOpenManager.isShowingAd);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }
}
