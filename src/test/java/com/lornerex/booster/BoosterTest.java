package com.lornerex.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Process;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jackandphantom.circularprogressbar.CircleProgressbar;
import com.lornerex.AppTestState;
import com.lornerex.LorneRexApplication;
import com.lornerex.activity.MainActivity;
import com.team.assistivetouch.easytouch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowStorageStatsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The booster's five jobs as a user runs them from the Booster tab. The device: 1 GiB of 4 GiB RAM
 * free, 6 MiB of 10 MiB storage free, the apps, usage stats and files each test puts there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoosterTest.StatsByUid.class, qualifiers = "w400dp-h2000dp")
public class BoosterTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** The system's storage stats by app uid (the stock shadow answers by package only). */
    @Implements(StorageStatsManager.class)
    public static class StatsByUid extends ShadowStorageStatsManager {
        static final Map<Integer, StorageStats> STATS = new HashMap<>();

        @Implementation
        protected StorageStats queryStatsForUid(UUID uuid, int uid) {
            return STATS.get(uid);
        }
    }

    /** The system frees the cache it is asked to and reports back (the stock shadow never does). */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class FreeingPackageManager extends ShadowApplicationPackageManager {
        static long asked;
        static boolean refuse;

        @Implementation
        protected void freeStorageAndNotify(long size, IPackageDataObserver observer) {
            if (refuse) {
                throw new SecurityException("CLEAR_APP_CACHE");
            }
            asked = size;
            try {
                observer.onRemoveCompleted(null, true);
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Before
    public void setUp() {
        AppTestState.reset();
        LorneRexApplication.junkCache.clear();
        PhoneBoostActivity.lastCleanTime = 0;
        StatsByUid.STATS.clear();
    }

    @Test
    public void boosterTabShowsRamAndStorageUse() throws Exception {
        MainActivity main = openBoosterTab();
        waitUntil(() -> text(main, R.id.booster_percent_rom).equals("40"));
        AppTestState.idle(2000);
        assertEquals("75", text(main, R.id.booster_percent_ram));
        assertEquals("4 MB / 10 MB", text(main, R.id.booster_storage_percent));
        assertEquals("6", text(main, R.id.tv_scan_free_space));
        assertEquals(75f, ((CircleProgressbar) main.findViewById(R.id.progressbar_ram)).getProgress(), 0.01);
        assertEquals(40f, ((CircleProgressbar) main.findViewById(R.id.progressbar_rom)).getProgress(), 0.01);
    }

    @Test
    public void storageTapScansListsAndCleansJunk() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File apk = file(new File(root, "old.apk"), 2048);
        File download = file(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "notes.txt"), 1024);
        File large = file(new File(root, "Movies/big.mp4"), 0);
        try (RandomAccessFile f = new RandomAccessFile(large, "rw")) {
            f.setLength(60L << 20);
        }
        installApp("com.example.cachey", "Cachey", 10001, 3 << 20);
        installApp("com.example.small", "Small", 10002, 100 << 10);
        usageAccess(false);

        MainActivity main = openBoosterTab();
        main.findViewById(R.id.rom_container).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        next(Settings.ACTION_USAGE_ACCESS_SETTINGS, false);
        usageAccess(true);
        scanAndReturn(main);
        assertEquals(3 << 20, LorneRexApplication.junkCache.get("com.example.cachey").getSize());

        CleanUpStartActivity cleanUp = Robolectric.buildActivity(CleanUpStartActivity.class,
                next(CleanUpStartActivity.class.getName(), false)).setup().get();
        waitUntil(() -> visible(cleanUp.findViewById(R.id.clean_fragment_bt_clean_up)));
        AppTestState.idle(500);
        ViewGroup list = cleanUp.findViewById(R.id.recycler_view);
        for (String row : new String[]{"Cachey", "old.apk", "notes.txt", "big.mp4", "System cache (1)",
                "Obsolete APKs (1)", "Download files (1)", "Large files (1)"}) {
            assertNotNull(row, row(list, row));
        }
        assertNull(row(list, "Small"));
        assertEquals("Total found: 63.0MB", text(cleanUp, R.id.clean_up_start_total_found));

        // Downloads start unchecked; the user checks this one and leaves the large file.
        row(list, "notes.txt").findViewById(R.id.junk_item_check).performClick();
        cleanUp.findViewById(R.id.clean_fragment_bt_clean_up).performClick();
        assertFalse(apk.exists());
        assertFalse(download.exists());
        assertTrue(large.exists());
        assertEquals(CleanerService.class.getName(),
                next("com.cache.cleaner.CLEAN_AND_EXIT", true).getComponent().getClassName());
        Intent done = next(CleanUpDoneActivity.class.getName(), false);
        assertEquals("3.0 MB", done.getStringExtra("size"));
        Activity doneScreen = Robolectric.buildActivity(CleanUpDoneActivity.class, done).setup().get();
        assertEquals("3.0 MB cleaned", text(doneScreen, R.id.clean_up_done_size));
    }

    @Test
    public void ramTapListsUsedAppsAndKillsTheCheckedOnes() throws Exception {
        installApp("com.example.alpha", "Alpha", 10011, 0);
        installApp("com.example.beta", "Beta", 10012, 0);
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Two days of Alpha make one row; this app's own use is left out.
        for (String pkg : new String[]{"com.example.alpha", "com.example.alpha", "com.example.beta",
                app.getPackageName()}) {
            shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder
                    .newBuilder().setPackageName(pkg).setTotalTimeInForeground(60000)
                    .setFirstTimeStamp(System.currentTimeMillis() - 86400000L)
                    .setLastTimeStamp(System.currentTimeMillis() - 3600000L).build());
        }

        MainActivity main = openBoosterTab();
        main.findViewById(R.id.ram_container).performClick();
        Intent open = next(PhoneBoostActivity.class.getName(), false);
        PhoneBoostActivity boost = Robolectric.buildActivity(PhoneBoostActivity.class, open).setup().get();
        ListView list = boost.findViewById(R.id.phoneboost_listview);
        waitUntil(() -> visible(list) && list.getChildCount() == 2);
        assertNotNull(row(list, "Alpha"));

        row(list, "Beta").findViewById(R.id.boost_item_check).performClick();
        boost.findViewById(R.id.activity_main_button_clean).performClick();
        // Only Alpha was killed: Beta, unchecked, would have come last.
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals("com.example.alpha", shadowOf(am).getBackgroundPackage());
        assertNotNull(next(PhoneBoostDoneActivity.class.getName(), false).getCharSequenceExtra("size"));

        // A second boost within 30 s goes straight to the done screen.
        assertTrue(Robolectric.buildActivity(PhoneBoostActivity.class, open).setup().get().isFinishing());
        next(PhoneBoostDoneActivity.class.getName(), false);
    }

    @Test
    public void appsTapScansThenListsAppsAndOpensDetails() throws Exception {
        installApp("com.example.gamma", "Gamma", 10021, 2 << 20);
        MainActivity main = openBoosterTab();
        main.findViewById(R.id.app_container).performClick();
        scanAndReturn(main);

        Activity manager = Robolectric.buildActivity(AppManagerActivity.class,
                next(AppManagerActivity.class.getName(), false)).setup().get();
        AppTestState.idle(100);
        ListView list = manager.findViewById(R.id.app_manager_list);
        View gamma = row(list, "Gamma");
        // 8 MiB code, 1 MiB data, 2 MiB cache.
        assertEquals(gamma, row(list, "11 MB"));
        list.performItemClick(gamma, list.getPositionForView(gamma), 0);
        assertEquals("package:com.example.gamma",
                next(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, false).getDataString());
    }

    @Test
    @Config(shadows = FreeingPackageManager.class)
    public void cleanAndExitCleansToastsAndStopsFiveSecondsLater() throws Exception {
        // Refused by the system: no "cleaned" toast.
        FreeingPackageManager.refuse = true;
        CleanerService refused = Robolectric.buildService(CleanerService.class,
                new Intent("com.cache.cleaner.CLEAN_AND_EXIT")).create().startCommand(0, 1).get();
        waitUntil(() -> !refused.isCleaning());
        assertNull(ShadowToast.getTextOfLatestToast());
        FreeingPackageManager.refuse = false;

        CleanerService service = Robolectric.buildService(CleanerService.class,
                new Intent("com.cache.cleaner.CLEAN_AND_EXIT")).create().startCommand(0, 1).get();
        waitUntil(() -> "Cache cleaned".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Long.MAX_VALUE, FreeingPackageManager.asked);
        AppTestState.idle(4800);
        assertFalse(shadowOf(service).isStoppedBySelf());
        AppTestState.idle(200);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Starts the main screen (overlay allowed, so Home asks for nothing) on the Booster tab. */
    private MainActivity openBoosterTab() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2560, 1536, 1536);
        ShadowSettings.setCanDrawOverlays(true);
        return AppTestState.main(R.id.tab_booster);
    }

    /** Runs the ScanActivity the tab started, bound to a real CleanerService, and taps Done. */
    private void scanAndReturn(MainActivity main) throws Exception {
        CleanerService service = Robolectric.buildService(CleanerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, CleanerService.class), service.onBind(null));
        Intent intent = next(ScanActivity.class.getName(), false);
        Activity scan = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        waitUntil(() -> visible(scan.findViewById(R.id.activity_main_button_done)));
        scan.findViewById(R.id.activity_main_button_done).performClick();
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
    }

    private void installApp(String pkg, String label, int uid, long cacheBytes) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.uid = uid;
        pi.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        shadowOf(app.getPackageManager()).installPackage(pi);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(0xFF43A047));
        StorageStats stats = new StorageStats();
        stats.codeBytes = 8 << 20;
        stats.dataBytes = cacheBytes + (1 << 20);
        stats.cacheBytes = cacheBytes;
        StatsByUid.STATS.put(uid, stats);
    }

    /** Usage access as set in the system settings; MODE_DEFAULT until the user allows it. */
    private void usageAccess(boolean allowed) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_DEFAULT);
    }

    /** The next activity (or service) started with this action or class, passing over others. */
    private static Intent next(String actionOrClass, boolean service) {
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent i; (i = service ? shadow.getNextStartedService() : shadow.getNextStartedActivity()) != null; ) {
            if (actionOrClass.equals(i.getAction())
                    || i.getComponent() != null && actionOrClass.equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + actionOrClass);
    }

    /** Runs the main looper while the app's AsyncTasks work in the background, until done. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            AppTestState.idle(50);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The row (a direct child of list) that shows text, or null. */
    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().equals(text);
        }
        return view instanceof ViewGroup && row((ViewGroup) view, text) != null;
    }

    private static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static File file(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }
}
