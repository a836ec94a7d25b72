package com.lornerex.service;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lornerex.AppTestState;
import com.lornerex.activity.MainActivity;
import com.lornerex.activity.PanelSettingActivity;
import com.lornerex.dialog.ActionDialog;
import com.lornerex.e.PrefsManager;
import com.lornerex.screenrecorder.MainSettingActivity;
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

/** Job 4: the panel layout screen fills slots through ActionDialog, stores them, the panel shows them. */
@RunWith(RobolectricTestRunner.class)
public class PanelLayoutTest {

    private static View page(PanelSettingActivity activity, int page) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.panel_setting_pager + ":" + page).getView();
    }

    @Test
    public void chosenActionFillsTheSlotAndThePanel() {
        AppTestState.reset();
        ShadowSettings.setCanDrawOverlays(true);
        PrefsManager prefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
        MainActivity main = AppTestState.main(R.id.tab_home);
        ServiceController<LorneRexService> service = startNext();
        main.findViewById(R.id.main_layout_setting_container).performClick();
        PanelSettingActivity activity = Robolectric.buildActivity(PanelSettingActivity.class, AppTestState.next()).setup().get();

        View main0 = page(activity, 0);
        HomeSettingsTest.choose(main0.findViewById(R.id.menu_sub_6_container), R.id.dialog_list, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ActionDialog);
        assertEquals("Home", ((TextView) main0.findViewById(R.id.menu_tv_6)).getText().toString());
        assertEquals("1002,1009,1011,1022,1031,1002", prefs.getString("list_main_1", null));
        assertEquals(LorneRexService.ACTION_UPDATE_LIST, deliver(service));
        tap(window(R.id.floating_button));
        AppTestState.idle(400);
        View slot = window(R.id.panel_root).findViewById(R.id.panel_slot_6);
        assertEquals("Home", ((TextView) slot.findViewById(R.id.panel_slot_name)).getText().toString());

        HomeSettingsTest.choose(page(activity, 1).findViewById(R.id.menu_sub_1_container), R.id.dialog_list, 6);
        assertEquals("1012,1005,1006,1007,1008,1010", prefs.getString("list_setting_1", null));

        HomeSettingsTest.choose(main0.findViewById(R.id.menu_sub_1_container), R.id.dialog_list, 4);
        assertTrue(prefs.getString("list_main_1", null).startsWith("1002,"));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainSettingActivity.class.getName(), AppTestState.next().getComponent().getClassName());
        assertTrue(prefs.getString("list_main_1", null).startsWith("1031,"));
    }
}
