package com.lornerex.service;

import android.content.*;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import com.lornerex.LorneRexApplication;
import com.lornerex.activity.*;
import com.lornerex.c.ActionListProvider;
import com.lornerex.datamodel.ActionItem;
import com.lornerex.e.PrefsManager;
import com.team.assistivetouch.easytouch.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.util.*;

import static com.lornerex.AppTestState.*;
import static com.lornerex.service.LorneRexService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the floating service and its panel that LorneRexServiceTest's jobs do not reach. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {
    private LorneRexApplication app;
    private ServiceController<LorneRexService> service;

    @Before
    public void setUp() {
        reset();
        ShadowSettings.setCanDrawOverlays(true);
        app = (LorneRexApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    private void send(String action) {
        Intent intent = new Intent(action);
        if (service == null) service = Robolectric.buildService(LorneRexService.class, intent).create();
        service.withIntent(intent).startCommand(0, 1);
    }

    private View window(int id) {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            if (view.getId() == id) return view;
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y, long thenMillis) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle(thenMillis);
    }

    private static void tap(View view, long holdMillis, long thenMillis) {
        touch(view, MotionEvent.ACTION_DOWN, 10, 10, holdMillis);
        touch(view, MotionEvent.ACTION_UP, 10, 10, thenMillis);
    }

    private static int level(View panel, int slot) {
        return ((ImageView) panel.findViewById(slot).findViewById(R.id.panel_slot_icon)).getDrawable().getLevel();
    }

    private static List<Integer> codes(List<ActionItem> items) {
        List<Integer> codes = new ArrayList<>();
        items.forEach(item -> codes.add(item.getAction()));
        return codes;
    }

    @Test
    public void actionSetsAndPages() {
        assertEquals(Arrays.asList(1001, 1002, 1004, 1005, 1006, 1007, 1008, 1009, 1010, 1011, 1012, 1022, 1031),
                codes(ActionListProvider.getActionList()));
        assertEquals(Arrays.asList(1002, 1009, 1011, 1022, 1031), codes(ActionListProvider.getActions(0)));
        assertEquals(Arrays.asList(1004, 1005, 1006, 1007, 1008, 1010, 1012), codes(ActionListProvider.getActions(1)));
    }

    @Test
    public void panelTogglesShowStateAsIconLevel() {
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        ContentResolver cr = app.getContentResolver();
        Settings.Global.putInt(cr, Settings.Global.AIRPLANE_MODE_ON, 1);
        Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 1);
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        PrefsManager.getInstance(app).putString("list_setting_1", "1004,1007,1008,1012,1022,0");
        app.loadActions();
        send(ACTION_START);
        tap(window(R.id.floating_button), 0, 400);
        View panel = window(R.id.panel_root);
        panel.findViewById(R.id.panel_slot_switch).performClick();
        assertEquals("0110", "" + level(panel, R.id.panel_slot_1) + level(panel, R.id.panel_slot_2)
                + level(panel, R.id.panel_slot_3) + level(panel, R.id.panel_slot_4));
        panel.findViewById(R.id.panel_slot_4).performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(1, level(panel, R.id.panel_slot_4));
        panel.findViewById(R.id.panel_slot_6).performClick();
        assertSame(panel, window(R.id.panel_root));
        assertNull(next());
    }

    @Test
    public void gesturesDragAndStartStop() {
        app.setGestureAction("one_click", 1005);
        app.setGestureAction("double_click", 1006);
        app.setGestureAction("long_press", 1007);
        send(ACTION_START);
        View button = window(R.id.floating_button);
        tap(button, 0, 400);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, next().getAction());
        tap(button, 0, 100);
        tap(button, 0, 100);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next().getAction());
        tap(button, 1000, 0);
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, next().getAction());

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        int y = params.y;
        touch(button, MotionEvent.ACTION_DOWN, 10, 10, 0);
        touch(button, MotionEvent.ACTION_MOVE, 60, 110, 0);
        touch(button, MotionEvent.ACTION_UP, 60, 110, 400);
        assertEquals(50, params.x);
        assertEquals(y + 100, params.y);
        assertNull(next());

        send(ACTION_STOP);
        assertNull(window(R.id.floating_button));
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        ShadowSettings.setCanDrawOverlays(false);
        send(ACTION_START);
        assertNull(window(R.id.floating_button));
        assertFalse(shadowOf(service.get()).isForegroundStopped());
        ShadowSettings.setCanDrawOverlays(true);
        send(ACTION_START);
        assertNotNull(window(R.id.floating_button));
    }

    @Test
    public void chargeSummaryKeepsConnectLevelAndTime() {
        send(ACTION_START);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(0);
        long start = next().getLongExtra("time_start", 0);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle(0);
        Intent done = next();
        assertEquals(start, done.getLongExtra("time_start", 0));
        TextView change = Robolectric.buildActivity(ChargeScreenDialog.class, done).setup().get().findViewById(R.id.tvChange);
        assertEquals("40% - 80%", change.getText().toString());
    }

    private static void choose(View row, int position) {
        row.performClick();
        AdapterView<?> choices = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        choices.performItemClick(choices.getAdapter().getView(position, null, choices), position, position);
    }

    @Test
    public void screenRecordSlotWaitsForSetup() {
        View page = Robolectric.buildActivity(PanelSettingActivity.class).setup().get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.panel_setting_pager + ":0").getView().findViewById(R.id.popup_main_container);
        PrefsManager prefs = PrefsManager.getInstance(app);
        choose(page.findViewById(R.id.menu_sub_2_container), 4);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        assertNull(prefs.getString("list_main_1", null));

        prefs.putBoolean("setup_screen_record", true);
        choose(page.findViewById(R.id.menu_sub_2_container), 4);
        assertEquals("1002,1031,1011,1022,1031,0", prefs.getString("list_main_1", null));
        assertNull(next());
    }
}
