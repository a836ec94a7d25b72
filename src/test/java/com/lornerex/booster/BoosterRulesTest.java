package com.lornerex.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lornerex.AppTestState;
import com.lornerex.LorneRexApplication;
import com.lornerex.booster.junk.AppJunkInfo;
import com.lornerex.booster.widget.MyRecyclerView;
import com.lornerex.e.PrefsManager;
import com.team.assistivetouch.easytouch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** What the junk scan lists, a clean clears, a boost checks; the 30 s window. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BoosterTest.StatsByUid.class, BoosterTest.FreeingPackageManager.class},
        qualifiers = "w400dp-h2000dp")
public class BoosterRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTestState.reset();
        LorneRexApplication.junkCache.clear();
        PhoneBoostActivity.lastCleanTime = 0;
        BoosterTest.StatsByUid.STATS.clear();
    }

    @Test
    public void walkAndCacheRules() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File dl = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        file(root + "/a/b/deep.apk", 10);
        file(root + "/exact.bin", 50L << 20);
        file(root + "/Movies/over.bin", (50L << 20) + 1);
        file(dl + "/dl.apk", 10);
        file(dl + "/top.txt", 10);
        file(dl + "/sub/inner.txt", 10);
        cached("edge", 1 << 20);
        cached("under", (1 << 20) - 1);

        CleanUpStartActivity cleanUp = open();
        assertEquals("[deep.apk][top.txt][over.bin]", found(cleanUp));
        View list = cleanUp.findViewById(R.id.recycler_view);
        assertTrue(shows(list, "edge"));
        assertFalse(shows(list, "under"));

        // Recreated (a rotation), the screen scans again and shows its own figures. As on a
        // device, unbinding calls no onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        CleanUpStartActivity again = Robolectric.buildActivity(CleanUpStartActivity.class).setup().recreate().get();
        waitUntil(() -> again.findViewById(R.id.clean_fragment_bt_clean_up).getVisibility() == View.VISIBLE);
        assertEquals(totalFound(cleanUp), totalFound(again));

        // A second pass adds no duplicate.
        CleanerFragment fragment = (CleanerFragment) cleanUp.getFragmentManager()
                .findFragmentById(R.id.clean_up_cleaner_fragment);
        cleanUp.scanLargeDirectory(fragment.new ScanTask(), root);
        cleanUp.scanDownloads();
        assertEquals("[deep.apk][top.txt][over.bin]", found(cleanUp));
    }

    private static String totalFound(CleanUpStartActivity a) {
        return ((TextView) a.findViewById(R.id.clean_up_start_total_found)).getText().toString();
    }

    @Test
    public void serviceScanFrom1MiBAndEmptyView() throws Exception {
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CleanerService.class),
                Robolectric.buildService(CleanerService.class).create().get().onBind(null));
        assertEquals(View.VISIBLE, open().findViewById(R.id.cleaner_fragment_tv_empty).getVisibility());

        installApp("edge", 1 << 20, 0);
        installApp("under", (1 << 20) - 1, 0);
        CleanUpStartActivity cleanUp = open();
        MyRecyclerView list = cleanUp.findViewById(R.id.recycler_view);
        View empty = cleanUp.findViewById(R.id.cleaner_fragment_tv_empty);
        assertTrue(shows(list, "edge"));
        assertFalse(shows(list, "under"));
        assertEquals(2, LorneRexApplication.junkCache.size());
        assertEquals(View.GONE, empty.getVisibility());

        cleanUp.findViewById(R.id.clean_fragment_bt_clean_up).performClick();
        // Only a bound service's clean reports back.
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.GONE, empty.getVisibility());

        // Progress carries a cache total past 2 GiB whole.
        installApp("big", 3L << 30, 0);
        CleanerService service = Robolectric.buildService(CleanerService.class).create().get();
        Object[] cacheSize = new Object[1];
        service.setListener((CleanerService.CacheCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CleanerService.CacheCallback.class},
                (p, m, args) -> m.getName().equals("onScanProgress") ? cacheSize[0] = args[3] : null));
        service.startScan();
        Thread.sleep(300); // the scan ends before its progress is read
        waitUntil(() -> !service.isScanning());
        assertEquals((3L << 30) + (2 << 20) - 1, cacheSize[0]);
    }

    @Test
    public void boostRulesAnd30sWindow() throws Exception {
        installApp("kept", 0, 0);
        installApp("quiet", 0, 0);
        installApp("sys", 0, ApplicationInfo.FLAG_SYSTEM);
        PrefsManager.getInstance(app).putString(PrefsManager.KEY_IGNORED_PACKAGES, "quiet");
        long now = System.currentTimeMillis();
        for (String pkg : new String[]{"kept", "quiet", "sys"}) {
            shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                    UsageStatsBuilder.newBuilder().setPackageName(pkg)
                            .setFirstTimeStamp(now - 9000).setLastTimeStamp(now - 1).build());
        }
        ListView list = Robolectric.buildActivity(PhoneBoostActivity.class).setup().get()
                .findViewById(R.id.phoneboost_listview);
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        BoostItemAdapter items = (BoostItemAdapter) list.getAdapter();
        assertEquals(2, items.getCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(items.getItem(i).getName(), items.getItem(i).isCheck() ? "kept" : "quiet");
        }

        // Real time runs on, hence margins; -1 s: clock moved back.
        now = System.currentTimeMillis();
        for (long ago : new long[]{29000, 31000, -1000}) {
            PhoneBoostActivity.lastCleanTime = now - ago;
            assertEquals(ago == 29000, PhoneBoostActivity.isRecentlyCleaned());
        }
    }

    private CleanUpStartActivity open() throws Exception {
        CleanUpStartActivity a = Robolectric.buildActivity(CleanUpStartActivity.class).setup().get();
        waitUntil(() -> a.findViewById(R.id.clean_fragment_bt_clean_up).getVisibility() == View.VISIBLE);
        AppTestState.idle(500);
        return a;
    }

    private void installApp(String pkg, long cacheBytes, int flags) {
        PackageInfo pi = new PackageInfo();
        ApplicationInfo ai = pi.applicationInfo = new ApplicationInfo();
        pi.packageName = ai.packageName = pkg;
        ai.nonLocalizedLabel = pkg;
        ai.uid = 10100 + BoosterTest.StatsByUid.STATS.size();
        ai.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(pi);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(0));
        StorageStats stats = new StorageStats();
        stats.dataBytes = stats.cacheBytes = cacheBytes;
        BoosterTest.StatsByUid.STATS.put(ai.uid, stats);
    }

    private static void cached(String name, long size) {
        LorneRexApplication.junkCache.put(name, new AppJunkInfo(name, name, null, 0, 0, size,
                AppJunkInfo.TYPE_CACHE, true, null));
    }

    private static String found(CleanUpStartActivity a) {
        return Stream.of(a.apkItems(), a.downloadFilesItems(), a.largeFileItems())
                .map(l -> l.stream().map(AppJunkInfo::getName).sorted().collect(Collectors.toList()).toString())
                .collect(Collectors.joining());
    }

    private static boolean shows(View view, String text) {
        boolean found = view instanceof TextView && ((TextView) view).getText().toString().equals(text);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found |= shows(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++, Thread.sleep(10)) {
            AppTestState.idle(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void file(String path, long size) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(path, "rw")) {
            f.setLength(size);
        }
    }
}
