package com.lornerex.booster;

import static com.lornerex.booster.BoosterDevice.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.lornerex.activity.MainActivity;
import com.team.assistivetouch.easytouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoosterDevice.StatsByUid.class)
public class AppManagerTest {

    @Test
    public void appsTapScansThenListsAppsAndOpensDetails() throws Exception {
        // 8 MiB code + 1 MiB data + 2 MiB cache.
        BoosterDevice.installApp("com.example.gamma", "Gamma", 10021, 2 << 20);
        BoosterDevice.bindCleanerService();
        BoosterDevice.grantUsageAccess();

        MainActivity main = BoosterDevice.openBoosterTab();
        main.findViewById(R.id.app_container).performClick();
        Intent scanIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), scanIntent.getComponent().getClassName());
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup().get();
        BoosterDevice.waitUntil(() -> visible(scan.findViewById(R.id.activity_main_button_done)));
        scan.findViewById(R.id.activity_main_button_done).performClick();
        shadowOf(main).receiveResult(scanIntent, Activity.RESULT_OK, null);

        Intent open = shadowOf(main).getNextStartedActivity();
        AppManagerActivity manager = Robolectric.buildActivity(AppManagerActivity.class, open).setup().get();
        BoosterDevice.idle(Duration.ofMillis(100));
        ListView list = manager.findViewById(R.id.app_manager_list);
        View row = BoosterDevice.rowWithText(list, "Gamma");
        assertNotNull(row);
        assertNotNull(BoosterDevice.rowWithText(list, "11 MB"));

        row.performClick();
        Intent details = shadowOf(manager).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.gamma", details.getDataString());
    }
}
