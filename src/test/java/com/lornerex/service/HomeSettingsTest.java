package com.lornerex.service;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lornerex.AppTestState;
import com.lornerex.LorneRexApplication;
import com.lornerex.activity.DisplaySettingActivity;
import com.lornerex.activity.MainActivity;
import com.lornerex.e.PrefsManager;
import com.lornerex.g.DeviceUtils;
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
import static org.robolectric.Shadows.shadowOf;

/** Job 3: Home's gesture, colour, icon theme and display settings reach the floating button. */
@RunWith(RobolectricTestRunner.class)
public class HomeSettingsTest {

    /** Opens the dialog that a tap on the Home row shows and picks the choice at position. */
    static void choose(View row, int list, int position) {
        row.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        AdapterView<?> choices = dialog.findViewById(list);
        choices.performItemClick(choices.getAdapter().getView(position, null, choices), position, position);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void homeSettingsAreStoredShownAndApplied() {
        AppTestState.reset();
        ShadowSettings.setCanDrawOverlays(true);
        LorneRexApplication app = (LorneRexApplication) RuntimeEnvironment.getApplication();
        PrefsManager prefs = PrefsManager.getInstance(app);
        MainActivity main = AppTestState.main(R.id.tab_home);
        ServiceController<LorneRexService> service = startNext();
        View button = window(R.id.floating_button);

        choose(main.findViewById(R.id.gesture_click_container), R.id.dialog_list, 1);
        assertEquals("Home", ((TextView) main.findViewById(R.id.gesture_click_tv_second)).getText().toString());
        assertEquals(1002, prefs.getInt("one_click", 0));
        assertEquals(LorneRexService.ACTION_UPDATE_ONE_CLICK, deliver(service));
        tap(button);
        AppTestState.idle(400);
        assertTrue(AppTestState.next().hasCategory("android.intent.category.HOME"));

        choose(main.findViewById(R.id.main_color_setting_container), R.id.picker_grid, 2);
        assertEquals(app.getColors()[2], prefs.getInt("background_color", 0));
        assertEquals(LorneRexService.ACTION_UPDATE_COLOR, deliver(service));
        assertEquals(app.getColors()[2], ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());

        choose(main.findViewById(R.id.main_floating_icon_setting_theme_container), R.id.picker_grid, 2);
        assertEquals(2, prefs.getInt("icon_theme", 0));
        assertEquals(LorneRexService.ACTION_UPDATE_ICON, deliver(service));
        ImageView icon = button.findViewById(R.id.floating_button_icon);
        assertEquals(R.drawable.floating_icon_triangle, shadowOf(icon.getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.main_floating_icon_setting_display_container).performClick();
        DisplaySettingActivity display = Robolectric.buildActivity(DisplaySettingActivity.class, AppTestState.next()).setup().get();
        ((SeekBar) display.findViewById(R.id.display_size_seekbar)).setProgress(30);
        ((SeekBar) display.findViewById(R.id.display_alpha_seekbar)).setProgress(30);
        assertEquals(70, prefs.getInt(DisplaySettingActivity.KEY_SIZE, 0));
        assertEquals(50, prefs.getInt(DisplaySettingActivity.KEY_ALPHA, 0));
        assertEquals(LorneRexService.ACTION_UPDATE_ICON, deliver(service));
        assertEquals(DeviceUtils.dpToPx(app, 70), button.getLayoutParams().width);
        assertEquals(0.5f, button.getAlpha(), 0.01f);
    }
}
