package com.lornerex.booster;

import static com.lornerex.booster.BoosterDevice.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.lornerex.activity.MainActivity;
import com.team.assistivetouch.easytouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class PhoneBoostTest {

    @Test
    public void ramTapListsUsedAppsAndKillsTheCheckedOnes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BoosterDevice.installApp("com.example.alpha", "Alpha", 10011, 0);
        BoosterDevice.installApp("com.example.beta", "Beta", 10012, 0);
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Two days of Alpha merge into one row; this app's own use is left out.
        for (String pkg : new String[]{"com.example.alpha", "com.example.alpha", "com.example.beta", app.getPackageName()}) {
            shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder
                    .newBuilder().setPackageName(pkg).setTotalTimeInForeground(60000)
                    .setFirstTimeStamp(System.currentTimeMillis() - 86400000L)
                    .setLastTimeStamp(System.currentTimeMillis() - 3600000L).build());
        }
        BoosterDevice.grantUsageAccess();
        PhoneBoostActivity.lastCleanTime = 0;

        MainActivity main = BoosterDevice.openBoosterTab();
        main.findViewById(R.id.ram_container).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        PhoneBoostActivity boost = Robolectric.buildActivity(PhoneBoostActivity.class, open).setup().get();
        ListView list = boost.findViewById(R.id.phoneboost_listview);
        BoosterDevice.waitUntil(() -> visible(list) && list.getChildCount() == 2);
        assertNotNull(BoosterDevice.rowWithText(list, "Alpha"));
        assertNull(BoosterDevice.rowWithText(list, app.getPackageName()));

        BoosterDevice.rowWithText(list, "Beta").findViewById(R.id.boost_item_check).performClick();
        boost.findViewById(R.id.activity_main_button_clean).performClick();

        // Only Alpha was killed: Beta, unchecked, would have come last.
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals("com.example.alpha", shadowOf(am).getBackgroundPackage());
        Intent done = shadowOf(boost).getNextStartedActivity();
        assertEquals(PhoneBoostDoneActivity.class.getName(), done.getComponent().getClassName());
        assertNotNull(done.getCharSequenceExtra("size"));

        // A second boost within 30 s goes straight to the done screen.
        ActivityController<PhoneBoostActivity> again = Robolectric.buildActivity(PhoneBoostActivity.class, open).setup();
        assertTrue(again.get().isFinishing());
        assertEquals(PhoneBoostDoneActivity.class.getName(),
                shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
