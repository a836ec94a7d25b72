package com.lornerex.fragment.booster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.widget.TextView;

import com.jackandphantom.circularprogressbar.CircleProgressbar;
import com.lornerex.activity.MainActivity;
import com.lornerex.booster.BoosterDevice;
import com.team.assistivetouch.easytouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BoosterTabTest {

    @Test
    public void boosterTabShowsRamAndStorageUse() throws Exception {
        // 1 GiB of 4 GiB RAM free: 75 % used.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // 2560 blocks of 4 KiB (10 MiB), 1536 available: 4 MiB, 40 %, used.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2560, 1536, 1536);

        MainActivity main = BoosterDevice.openBoosterTab();
        BoosterDevice.waitUntil(() -> text(main, R.id.booster_percent_rom).equals("40"));
        BoosterDevice.idle(Duration.ofSeconds(2));

        assertEquals("75", text(main, R.id.booster_percent_ram));
        assertEquals("40", text(main, R.id.booster_percent_rom));
        assertEquals("4 MB / 10 MB", text(main, R.id.booster_storage_percent));
        assertEquals("6", text(main, R.id.tv_scan_free_space));
        assertEquals("MB", text(main, R.id.tv_scan_free_space_2));
        assertEquals(75f, ((CircleProgressbar) main.findViewById(R.id.progressbar_ram)).getProgress(), 0.01);
        assertEquals(40f, ((CircleProgressbar) main.findViewById(R.id.progressbar_rom)).getProgress(), 0.01);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
