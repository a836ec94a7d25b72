package com.lornerex.booster;

import static com.lornerex.booster.BoosterDevice.visible;
import static com.lornerex.booster.BoosterDevice.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornerex.LorneRexApplication;
import com.lornerex.activity.MainActivity;
import com.team.assistivetouch.easytouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoosterDevice.StatsByUid.class, qualifiers = "w400dp-h2000dp")
public class JunkCleanTest {

    @Test
    public void storageTapScansListsAndCleansJunk() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File apk = file(new File(root, "old.apk"), 2048);
        File download = file(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "notes.txt"), 1024);
        File large = new File(root, "Movies/big.mp4");
        large.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(large, "rw")) {
            f.setLength(60L << 20);
        }
        BoosterDevice.installApp("com.example.cachey", "Cachey", 10001, 3 << 20);
        BoosterDevice.installApp("com.example.small", "Small", 10002, 100 << 10);
        BoosterDevice.bindCleanerService();

        MainActivity main = BoosterDevice.openBoosterTab();
        main.findViewById(R.id.rom_container).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        BoosterDevice.grantUsageAccess();
        Intent scanIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup().get();
        waitUntil(() -> visible(scan.findViewById(R.id.activity_main_button_done)));
        assertTrue(((TextView) scan.findViewById(R.id.tv_percent)).getText().toString().endsWith("%"));
        assertEquals(3 << 20, LorneRexApplication.junkCache.get("com.example.cachey").getSize());
        scan.findViewById(R.id.activity_main_button_done).performClick();
        shadowOf(main).receiveResult(scanIntent, Activity.RESULT_OK, null);

        Intent startIntent = shadowOf(main).getNextStartedActivity();
        CleanUpStartActivity cleanUp = Robolectric.buildActivity(CleanUpStartActivity.class, startIntent)
                .setup().get();
        waitUntil(() -> visible(cleanUp.findViewById(R.id.clean_fragment_bt_clean_up)));
        BoosterDevice.idle(java.time.Duration.ofMillis(500));
        ViewGroup list = cleanUp.findViewById(R.id.recycler_view);
        for (String row : new String[]{"Cachey", "old.apk", "notes.txt", "big.mp4", "System cache (1)",
                "Obsolete APKs (1)", "Download files (1)", "Large files (1)"}) {
            assertNotNull(row, BoosterDevice.rowWithText(list, row));
        }
        assertNull(BoosterDevice.rowWithText(list, "Small"));
        assertEquals("Total found: 63.0MB",
                ((TextView) cleanUp.findViewById(R.id.clean_up_start_total_found)).getText().toString());

        // Downloads start unchecked; the user checks the download, leaves the large file.
        BoosterDevice.rowWithText(list, "notes.txt").findViewById(R.id.junk_item_check).performClick();
        cleanUp.findViewById(R.id.clean_fragment_bt_clean_up).performClick();

        assertFalse(apk.exists());
        assertFalse(download.exists());
        assertTrue(large.exists());
        Intent cleanCache = shadowOf(cleanUp).getNextStartedService();
        assertEquals(CleanerService.class.getName(), cleanCache.getComponent().getClassName());
        Intent done = shadowOf(cleanUp).getNextStartedActivity();
        assertEquals("3.0 MB", done.getStringExtra("size"));
        CleanUpDoneActivity doneScreen = Robolectric.buildActivity(CleanUpDoneActivity.class, done).setup().get();
        assertEquals("3.0 MB cleaned",
                ((TextView) doneScreen.findViewById(R.id.clean_up_done_size)).getText().toString());
    }

    private static File file(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }
}
