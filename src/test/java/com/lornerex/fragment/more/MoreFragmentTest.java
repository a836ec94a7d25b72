package com.lornerex.fragment.more;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import com.lornerex.AppTestState;
import com.lornerex.LorneRexApplication;
import com.lornerex.activity.MainActivity;
import com.lornerex.e.ChargeScreenSettings;
import com.lornerex.e.PrefsManager;
import com.lornerex.service.LorneRexService;
import com.team.assistivetouch.easytouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {
    private MainActivity main;

    /** Taps the row and returns the page it opened. */
    private Intent open(int rowId) {
        main.findViewById(rowId).performClick();
        return AppTestState.next();
    }

    @Test
    public void rowsStoreSettingsAndOpenTheirPages() {
        AppTestState.reset();
        ShadowSettings.setCanDrawOverlays(true);
        main = AppTestState.main(R.id.tab_more);
        String store = "https://play.google.com/store/apps/";
        // Home has started the floating button; the system reports it running.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(main, LorneRexService.class);
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        shadowOf(main).clearStartedServices();

        assertEquals(View.VISIBLE, main.findViewById(R.id.card_view_lock_delay).getVisibility());
        main.findViewById(R.id.main_lock_delay_container).performClick();
        assertTrue(ChargeScreenSettings.getInstance(main).isLockDelayEnabled());
        assertEquals("com.lornerex.foregroundservice.action.update.lockdelay", shadowOf(main).getNextStartedService().getAction());

        main.findViewById(R.id.main_other_rate_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_bt_rate).performClick();
        assertEquals(store + "details?id=" + main.getPackageName(), AppTestState.next().getDataString());
        assertTrue(open(R.id.main_other_share_container).getDataString().startsWith(store + "developer"));
        assertTrue(open(R.id.main_other_policy_container).getDataString().contains("privacy-policy"));
        Intent uninstall = open(R.id.main_other_uninstall_container);
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + main.getPackageName(), uninstall.getDataString());

        main.findViewById(R.id.dark_mode_container).performClick();
        assertTrue(PrefsManager.getInstance(main).getBoolean("night_mode", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The next start reads it back.
        LorneRexApplication app = (LorneRexApplication) main.getApplication();
        main.finish();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
