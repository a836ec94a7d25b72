package com.lornerex.service;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.*;
import android.hardware.display.VirtualDisplay;
import android.media.projection.*;
import android.os.*;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import com.lornerex.AppTestState;
import com.lornerex.LorneRexApplication;
import com.lornerex.activity.*;
import com.lornerex.e.*;
import com.lornerex.g.DeviceUtils;
import com.lornerex.screenrecorder.MainSettingActivity;
import com.lornerex.screenrecording.activity.ScreenRecordRequestActivity;
import com.team.assistivetouch.easytouch.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;

import static android.os.BatteryManager.*;
import static com.lornerex.service.LorneRexService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The floating service's jobs, one test each. The device's part is played here: the system runs
 * the service the app starts and delivers its later intents, the screen draws one frame for a
 * capture.
 */
@RunWith(RobolectricTestRunner.class)
public class LorneRexServiceTest {
    private LorneRexApplication app;
    private ServiceController<LorneRexService> service;

    @Before
    public void setUp() {
        AppTestState.reset();
        ShadowSettings.setCanDrawOverlays(true);
        app = (LorneRexApplication) RuntimeEnvironment.getApplication();
    }

    /** The system ends the service with the test, as the app's statics outlive it. */
    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    /** Runs the app's next service intent in a new service reported as running, then any later ones. */
    private View startService() {
        service = Robolectric.buildService(LorneRexService.class, shadowOf(app).getNextStartedService()).create();
        service.startCommand(0, 1);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, LorneRexService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
        deliver();
        return window(R.id.floating_button);
    }

    /** Delivers the app's pending service intents; returns the last one's action. */
    private String deliver() {
        String action = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; action = i.getAction()) {
            service.withIntent(i).startCommand(0, 2);
        }
        return action;
    }

    private static View window(int id) {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(WindowManager.class))).getViews()) {
            if (view.getId() == id) return view;
        }
        return null;
    }

    private static void touch(View view, int action, long thenMillis) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
        AppTestState.idle(thenMillis);
    }

    private static void tap(View view, long thenMillis) {
        touch(view, MotionEvent.ACTION_DOWN, 0);
        touch(view, MotionEvent.ACTION_UP, thenMillis);
    }

    private static void longPress(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 1000);
        touch(view, MotionEvent.ACTION_UP, 0);
    }

    private static String slotName(int slot) {
        return ((TextView) window(R.id.panel_root).findViewById(slot).findViewById(R.id.panel_slot_name)).getText().toString();
    }

    private static String nextScreen() {
        Intent intent = AppTestState.next();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    /** Builds the screen the app started last, as the system does. */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, AppTestState.next()).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the row, then the choice at position in the list of the dialog it opens. */
    private static void choose(View row, int list, int position) {
        row.performClick();
        AdapterView<?> choices = ShadowDialog.getLatestDialog().findViewById(list);
        choices.performItemClick(choices.getAdapter().getView(position, null, choices), position, position);
    }

    private static void confirm() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestState.idle(0);
    }

    @Test
    public void homeSwitchStartsAndStopsTheButton() {
        MainActivity main = AppTestState.main(R.id.tab_home);
        assertNotNull(startService());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        main.findViewById(R.id.main_switch_container).performClick();
        assertNotNull(shadowOf(app).getNextStoppedService());
        service.destroy();
        service = null;
        assertNull(window(R.id.floating_button));

        ShadowSettings.setCanDrawOverlays(false);
        main.findViewById(R.id.main_switch_container).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, AppTestState.next().getAction());
        main.findViewById(R.id.main_switch_container).performClick();
        String brand = Build.BRAND;
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "vivo");
        try {
            main.findViewById(R.id.main_switch_container).performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertNull(AppTestState.next());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        }
    }

    @Test
    public void gesturesAndPanelSlotsRunTheirActions() {
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = app.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", camera);
        MainActivity.startFloatingService(app);
        View button = startService();
        tap(button, 100);
        tap(button, 400);
        assertTrue(AppTestState.next().hasCategory(Intent.CATEGORY_HOME));
        longPress(button);
        assertEquals(CleanDoneDialogActivity.class.getName(), nextScreen());

        tap(button, 400);
        assertEquals(app.getMainActions().get(0).getName(), slotName(R.id.panel_slot_1));
        assertEquals("", slotName(R.id.panel_slot_6));
        window(R.id.panel_root).findViewById(R.id.panel_slot_5).performClick();
        assertEquals(ScreenRecordRequestActivity.class.getName(), nextScreen());
        assertNull(window(R.id.panel_root));

        tap(button, 400);
        View panel = window(R.id.panel_root);
        panel.findViewById(R.id.panel_slot_switch).performClick();
        assertEquals(app.getSettingActions().get(0).getName(), slotName(R.id.panel_slot_1));
        panel.findViewById(R.id.panel_slot_5).performClick();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        panel.findViewById(R.id.panel_slot_6).performClick();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(1, app.getSettingActions().get(5).isChecked());
        panel.findViewById(R.id.panel_slot_1).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextScreen());
        assertNull(window(R.id.panel_root));
    }

    @Test
    public void homeSettingsAreStoredShownAndApplied() {
        PrefsManager prefs = PrefsManager.getInstance(app);
        MainActivity main = AppTestState.main(R.id.tab_home);
        View button = startService();
        choose(main.findViewById(R.id.gesture_click_container), R.id.dialog_list, 1);
        assertEquals("Home", text(main, R.id.gesture_click_tv_second));
        assertEquals(1002, prefs.getInt("one_click", 0));
        assertEquals(ACTION_UPDATE_ONE_CLICK, deliver());
        tap(button, 400);
        assertTrue(AppTestState.next().hasCategory(Intent.CATEGORY_HOME));

        choose(main.findViewById(R.id.main_color_setting_container), R.id.picker_grid, 2);
        assertEquals(app.getColors()[2], prefs.getInt("background_color", 0));
        assertEquals(ACTION_UPDATE_COLOR, deliver());
        assertEquals(app.getColors()[2], ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());

        choose(main.findViewById(R.id.main_floating_icon_setting_theme_container), R.id.picker_grid, 2);
        assertEquals(2, prefs.getInt("icon_theme", 0));
        assertEquals(ACTION_UPDATE_ICON, deliver());
        assertEquals(R.drawable.floating_icon_triangle, shadowOf(((ImageView) button
                .findViewById(R.id.floating_button_icon)).getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.main_floating_icon_setting_display_container).performClick();
        Activity display = open(DisplaySettingActivity.class);
        ((SeekBar) display.findViewById(R.id.display_size_seekbar)).setProgress(30);
        ((SeekBar) display.findViewById(R.id.display_alpha_seekbar)).setProgress(30);
        assertEquals(70, prefs.getInt(DisplaySettingActivity.KEY_SIZE, 0));
        assertEquals(ACTION_UPDATE_ICON, deliver());
        assertEquals(DeviceUtils.dpToPx(app, 70), button.getLayoutParams().width);
        assertEquals(0.5f, button.getAlpha(), 0.01f);
    }

    @Test
    public void panelLayoutFillsStoresAndShowsSlots() {
        PrefsManager prefs = PrefsManager.getInstance(app);
        AppTestState.main(R.id.tab_home).findViewById(R.id.main_layout_setting_container).performClick();
        View button = startService();
        PanelSettingActivity activity = open(PanelSettingActivity.class);
        // Both pages' layouts hold the same slot ids: look inside the container each page shows.
        View[] pages = new View[2];
        for (int i = 0; i < 2; i++) {
            pages[i] = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:"
                    + R.id.panel_setting_pager + ":" + i).getView()
                    .findViewById(i == 0 ? R.id.popup_main_container : R.id.popup_setting_container);
        }
        choose(pages[0].findViewById(R.id.menu_sub_6_container), R.id.dialog_list, 0);
        assertEquals("Home", ((TextView) pages[0].findViewById(R.id.menu_tv_6)).getText());
        assertEquals("1002,1009,1011,1022,1031,1002", prefs.getString("list_main_1", null));
        assertEquals(ACTION_UPDATE_LIST, deliver());
        tap(button, 400);
        assertEquals("Home", slotName(R.id.panel_slot_6));

        choose(pages[1].findViewById(R.id.menu_sub_1_container), R.id.dialog_list, 6);
        assertEquals("1012,1005,1006,1007,1008,1010", prefs.getString("list_setting_1", null));

        choose(pages[0].findViewById(R.id.menu_sub_1_container), R.id.dialog_list, 4);
        assertTrue(prefs.getString("list_main_1", null).startsWith("1002,"));
        confirm();
        assertEquals(MainSettingActivity.class.getName(), nextScreen());
        assertTrue(prefs.getString("list_main_1", null).startsWith("1031,"));
    }

    @Test
    public void powerChangesOpenTheChargeScreenUntilDisabled() {
        MainActivity main = AppTestState.main(R.id.tab_home);
        assertEquals(View.GONE, main.findViewById(R.id.lockscreen_switch_container).getVisibility());
        startService();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(EXTRA_LEVEL, 55)
                .putExtra(EXTRA_TEMPERATURE, 315).putExtra(EXTRA_VOLTAGE, 4213)
                .putExtra(EXTRA_HEALTH, BATTERY_HEALTH_GOOD).putExtra(EXTRA_STATUS, BATTERY_STATUS_CHARGING));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        AppTestState.idle(0);
        Intent open = AppTestState.next();
        assertTrue(open.getBooleanExtra("is_charging", false));
        assertEquals(55, open.getIntExtra("battery_start", 0));
        Activity dialog = Robolectric.buildActivity(ChargeScreenDialog.class, open).setup().get();
        assertEquals("55", text(dialog, R.id.fragment_lockscreen_tvBattery));
        assertEquals("31°C", text(dialog, R.id.tvTemp));
        assertEquals(String.format("%.2fV", 4.213f), text(dialog, R.id.tvVol));
        assertEquals("Good", text(dialog, R.id.fragment_lockscreen_tvHealth));
        assertEquals("Charging", text(dialog, R.id.fragment_lockscreen_tv_status));
        assertEquals(dialog.getColor(R.color.text_green), ((TextView) dialog.findViewById(R.id.tv_state_1)).getCurrentTextColor());

        ChargeScreenSettings.getInstance(app).setLockDelayEnabled(true);
        MainActivity.sendServiceAction(app, ACTION_UPDATE_LOCK_DELAY);
        deliver();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        AppTestState.idle(0);
        assertNull(AppTestState.next());
        AppTestState.idle(3000);
        Intent summary = AppTestState.next();
        assertFalse(summary.getBooleanExtra("is_charging", true));
        assertEquals(55, summary.getIntExtra("battery_end", 0));

        dialog.findViewById(R.id.iv_menu_container).performClick();
        dialog.findViewById(R.id.tv_menu).performClick();
        confirm();
        assertTrue(dialog.isFinishing());
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        AppTestState.idle(3000);
        assertNull(AppTestState.next());
    }

    /** The device's screen: the mirrored display draws one frame into the capture surface. */
    @Implements(MediaProjection.class)
    public static class ScreenProjection {
        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                      Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            Canvas canvas = surface.lockCanvas(null);
            canvas.drawColor(Color.BLUE);
            surface.unlockCanvasAndPost(canvas);
            return null;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = ScreenProjection.class)
    public void iconHidesAndShowsScreenshotWritesPngBoostCloses() throws Exception {
        app.setGestureAction("one_click", 1009);
        Robolectric.buildActivity(HideIconActivity.class).setup();
        assertNull(startService());
        Robolectric.buildActivity(ShowIconActivity.class).setup();
        deliver();
        tap(window(R.id.floating_button), 400);
        assertNull(window(R.id.floating_button));
        Intent ask = AppTestState.next();
        String storage = "android.permission.WRITE_EXTERNAL_STORAGE";
        assertEquals(storage, ask.getStringExtra("permission_extra"));
        Activity request = Robolectric.buildActivity(RequestPermissionActivity.class, ask).setup().get();
        shadowOf(app).grantPermissions(storage);
        request.onRequestPermissionsResult(15, new String[]{storage}, new int[]{0});
        assertEquals(ShowIconActivity.class.getName(), nextScreen());
        Activity shot = open(ScreenShotActivity.class);
        // The consent screen answers with a projection token granted by the system.
        Binder token = new Binder();
        token.attachInterface((IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> method.getReturnType() == boolean.class
                        ? (Object) false : method.getReturnType() == int.class ? (Object) 0 : null), "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        shadowOf(shot).receiveResult(shadowOf(shot).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtras(extras));
        AppTestState.idle(100);
        File png = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots").listFiles()[0];
        assertEquals("PNG", new String(Files.readAllBytes(png.toPath()), 1, 3, "US-ASCII"));
        assertTrue(shot.isFinishing());

        ChargeScreenSettings.getInstance(app).setAdFree(true);
        Robolectric.buildActivity(ShowIconActivity.class).setup();
        deliver();
        longPress(window(R.id.floating_button));
        Activity done = open(CleanDoneDialogActivity.class);
        AppTestState.idle(2000);
        assertTrue(done.isFinishing());
    }
}
