package com.lornerex.service;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lornerex.AppTestState;
import com.lornerex.activity.ChargeScreenDialog;
import com.lornerex.activity.MainActivity;
import com.lornerex.e.ChargeScreenSettings;
import com.team.assistivetouch.easytouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import static com.lornerex.service.ServiceTestSupport.*;
import static org.junit.Assert.*;

/** Job 5: power changes open the charge screen while it is on; its menu turns it off. */
@RunWith(RobolectricTestRunner.class)
public class ChargeScreenTest {

    private static String text(ChargeScreenDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void powerChangesOpenTheChargeScreenUntilItIsDisabled() {
        AppTestState.reset();
        ShadowSettings.setCanDrawOverlays(true);
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = AppTestState.main(R.id.tab_home);
        assertEquals(View.GONE, main.findViewById(R.id.lockscreen_switch_container).getVisibility());
        ServiceController<LorneRexService> service = startNext();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 55).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4213)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        AppTestState.idle(0);
        Intent open = AppTestState.next();
        assertEquals(ChargeScreenDialog.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("is_charging", false));
        assertEquals(55, open.getIntExtra("battery_start", 0));
        assertTrue(open.getLongExtra("time_start", 0) > 0);
        ChargeScreenDialog dialog = Robolectric.buildActivity(ChargeScreenDialog.class, open).setup().get();
        assertEquals("55", text(dialog, R.id.fragment_lockscreen_tvBattery));
        assertEquals("31°C", text(dialog, R.id.tvTemp));
        assertEquals(String.format("%.2fV", 4.213f), text(dialog, R.id.tvVol));
        assertEquals("Good", text(dialog, R.id.fragment_lockscreen_tvHealth));
        assertEquals("Charging", text(dialog, R.id.fragment_lockscreen_tv_status));
        assertEquals(dialog.getResources().getColor(R.color.text_green),
                ((TextView) dialog.findViewById(R.id.tv_state_1)).getCurrentTextColor());

        ChargeScreenSettings.getInstance(app).setLockDelayEnabled(true);
        MainActivity.sendServiceAction(app, LorneRexService.ACTION_UPDATE_LOCK_DELAY);
        deliver(service);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        AppTestState.idle(0);
        assertNull(AppTestState.next());
        AppTestState.idle(3000);
        Intent summary = AppTestState.next();
        assertFalse(summary.getBooleanExtra("is_charging", true));
        assertEquals(55, summary.getIntExtra("battery_end", 0));
        assertEquals(open.getLongExtra("time_start", 0), summary.getLongExtra("time_start", 1));

        dialog.findViewById(R.id.iv_menu_container).performClick();
        dialog.findViewById(R.id.tv_menu).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(ChargeScreenSettings.getInstance(app).isEnabled());
        assertTrue(dialog.isFinishing());
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        AppTestState.idle(3000);
        assertNull(AppTestState.next());
    }
}
