package com.lornerex.booster;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornerex.LorneRexApplication;
import com.lornerex.activity.MainActivity;
import com.team.assistivetouch.easytouch.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageStatsManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * What the booster tests make stand for the device: installed apps with their storage stats,
 * usage access, the bound CleanerService, and the waits for the app's background tasks.
 */
public class BoosterDevice {

    /**
     * Storage stats by app uid, as the system answers queryStatsForUid (the stock shadow keys them
     * by package only).
     */
    @Implements(StorageStatsManager.class)
    public static class StatsByUid extends ShadowStorageStatsManager {
        static final Map<Integer, StorageStats> STATS = new HashMap<>();

        @Implementation
        protected StorageStats queryStatsForUid(UUID uuid, int uid) {
            return STATS.get(uid);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a non-system app whose data holds cacheBytes of cache. */
    public static void installApp(String pkg, String label, int uid, long cacheBytes) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        ai.uid = uid;
        ai.sourceDir = "/data/app/" + pkg + "/base.apk";
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(app().getPackageManager()).installPackage(pi);
        StorageStats stats = new StorageStats();
        stats.codeBytes = 8 << 20;
        stats.dataBytes = cacheBytes + (1 << 20);
        stats.cacheBytes = cacheBytes;
        StatsByUid.STATS.put(uid, stats);
    }

    public static void grantUsageAccess() {
        AppOpsManager ops = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(),
                AppOpsManager.MODE_ALLOWED);
    }

    /** Starts the main screen with nothing scanned yet and shows its Booster tab. */
    public static MainActivity openBoosterTab() {
        LorneRexApplication.junkCache.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_booster).performClick();
        idle(Duration.ofSeconds(2));
        return main;
    }

    /** Lets ScanActivity's bindService reach a real CleanerService. */
    public static void bindCleanerService() {
        CleanerService service = Robolectric.buildService(CleanerService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), CleanerService.class), service.onBind(null));
    }

    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the main looper while the app's AsyncTasks work in the background, until done. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The row (a direct child of list) that shows text, or null. */
    public static View rowWithText(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
