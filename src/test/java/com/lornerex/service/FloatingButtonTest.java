package com.lornerex.service;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lornerex.AppTestState;
import com.lornerex.LorneRexApplication;
import com.lornerex.activity.CleanDoneDialogActivity;
import com.lornerex.activity.MainActivity;
import com.lornerex.datamodel.ActionItem;
import com.lornerex.screenrecording.activity.ScreenRecordRequestActivity;
import com.team.assistivetouch.easytouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import static com.lornerex.service.ServiceTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the floating button's gestures, the panel's two pages and its slots' actions. */
@RunWith(RobolectricTestRunner.class)
public class FloatingButtonTest {
    private static final int[] SLOTS = {R.id.panel_slot_1, R.id.panel_slot_2, R.id.panel_slot_3,
            R.id.panel_slot_4, R.id.panel_slot_5, R.id.panel_slot_6};

    private static List<String> names(List<ActionItem> items) {
        List<String> names = new ArrayList<>();
        for (ActionItem item : items) {
            names.add(item == null ? "" : item.getName());
        }
        return names;
    }

    private static List<String> slotNames(View panel) {
        List<String> names = new ArrayList<>();
        for (int slot : SLOTS) {
            names.add(((TextView) panel.findViewById(slot).findViewById(R.id.panel_slot_name)).getText().toString());
        }
        return names;
    }

    private static String nextScreen() {
        Intent intent = AppTestState.next();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void gesturesAndPanelSlotsRunTheirActions() {
        AppTestState.reset();
        ShadowSettings.setCanDrawOverlays(true);
        LorneRexApplication app = (LorneRexApplication) RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = app.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", camera);
        MainActivity.startFloatingService(app);
        startNext();
        View button = window(R.id.floating_button);

        tap(button);
        AppTestState.idle(100);
        tap(button);
        AppTestState.idle(400);
        assertTrue(AppTestState.next().hasCategory(Intent.CATEGORY_HOME));

        touch(button, MotionEvent.ACTION_DOWN);
        AppTestState.idle(1000);
        touch(button, MotionEvent.ACTION_UP);
        assertEquals(CleanDoneDialogActivity.class.getName(), nextScreen());

        tap(button);
        AppTestState.idle(400);
        View panel = window(R.id.panel_root);
        assertEquals(names(app.getMainActions()), slotNames(panel));
        panel.findViewById(R.id.panel_slot_5).performClick();
        assertEquals(ScreenRecordRequestActivity.class.getName(), nextScreen());
        assertNull(window(R.id.panel_root));

        tap(button);
        AppTestState.idle(400);
        panel = window(R.id.panel_root);
        panel.findViewById(R.id.panel_slot_switch).performClick();
        assertEquals(names(app.getSettingActions()), slotNames(panel));
        panel.findViewById(R.id.panel_slot_5).performClick();
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));
        panel.findViewById(R.id.panel_slot_6).performClick();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(1, app.getSettingActions().get(5).isChecked());
        panel.findViewById(R.id.panel_slot_1).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextScreen());
        assertNull(window(R.id.panel_root));
    }
}
