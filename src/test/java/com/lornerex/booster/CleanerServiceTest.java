package com.lornerex.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CleanerServiceTest.FreeingPackageManager.class)
public class CleanerServiceTest {

    /** The system frees the asked cache and reports back, as a device does. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class FreeingPackageManager extends ShadowApplicationPackageManager {
        static long asked;

        @Implementation
        protected void freeStorageAndNotify(long size, IPackageDataObserver observer) {
            asked = size;
            try {
                observer.onRemoveCompleted(null, true);
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void cleanAndExitCleansToastsAndStopsFiveSecondsLater() throws Exception {
        CleanerService service = Robolectric.buildService(CleanerService.class,
                new Intent("com.cache.cleaner.CLEAN_AND_EXIT")).create().startCommand(0, 1).get();

        BoosterDevice.waitUntil(() -> "Cache cleaned".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Long.MAX_VALUE, FreeingPackageManager.asked);
        BoosterDevice.idle(Duration.ofMillis(4800));
        assertFalse(shadowOf(service).isStoppedBySelf());
        BoosterDevice.idle(Duration.ofMillis(200));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
