package com.lornerex.service;

import android.app.Dialog;
import android.os.Build;
import android.provider.Settings;

import com.lornerex.AppTestState;
import com.lornerex.activity.MainActivity;
import com.team.assistivetouch.easytouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: Home's on/off switch starts and stops the service and its floating button. */
@RunWith(RobolectricTestRunner.class)
public class FloatingSwitchTest {

    @Test
    public void homeSwitchStartsAndStopsTheFloatingButton() {
        AppTestState.reset();
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = AppTestState.main(R.id.tab_home);
        ServiceController<LorneRexService> service = ServiceTestSupport.startNext();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertNotNull(ServiceTestSupport.window(R.id.floating_button));

        main.findViewById(R.id.main_switch_container).performClick();
        assertEquals(LorneRexService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertNull(ServiceTestSupport.window(R.id.floating_button));

        ShadowSettings.setCanDrawOverlays(false);
        main.findViewById(R.id.main_switch_container).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, AppTestState.next().getAction());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        main.findViewById(R.id.main_switch_container).performClick();
        String brand = Build.BRAND;
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "vivo");
        try {
            main.findViewById(R.id.main_switch_container).performClick();
            Dialog guide = ShadowDialog.getLatestDialog();
            assertTrue(guide.isShowing());
            assertNull(AppTestState.next());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        }
    }
}
