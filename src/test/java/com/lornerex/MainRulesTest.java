package com.lornerex;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.util.Pair;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lornerex.activity.FirstActivity;
import com.lornerex.activity.MainActivity;
import com.lornerex.activity.SplashActivity;
import com.lornerex.booster.PhoneBoostActivity;
import com.lornerex.datamodel.ActionItem;
import com.lornerex.e.ChargeScreenSettings;
import com.lornerex.e.PrefsManager;
import com.lornerex.fragment.booster.BoosterFragment;
import com.lornerex.g.MemoryUtils;
import com.lornerex.language.LanguageActivity;
import com.team.assistivetouch.easytouch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.common.config.Constants;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainRulesTest {
    private LorneRexApplication app;

    @Before
    public void setUp() {
        AppTestState.reset();
        app = (LorneRexApplication) RuntimeEnvironment.getApplication();
    }

    private static List<Integer> codes(List<ActionItem> slots) {
        List<Integer> codes = new ArrayList<>();
        for (ActionItem item : slots) codes.add(item == null ? 0 : item.getAction());
        return codes;
    }

    private void memory(long availMb) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.availMem = availMb << 20;
        mi.totalMem = 4L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
    }

    @Test
    public void sizesAreBase1024WithNumberAndUnitApart() {
        long[] sizes = {0, 1023, 1024, 1536, 13107200, 3L << 30, 1L << 40};
        String[] texts = {"0 B", "1023 B", "1 KB", "1.5 KB", "12.5 MB", "3 GB", "1 TB"};
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(texts[i], MemoryUtils.formatSize(sizes[i]) + " " + MemoryUtils.getSizeUnit(sizes[i]));
        }
        assertEquals(Pair.create("12.5", "MB"), MemoryUtils.splitSize(13107200));

        memory(512);
        Pair<String, Integer> ram = MemoryUtils.getRamUsage(app);
        assertEquals("3.5 GB / 4 GB", ram.first);
        assertEquals(87, (int) ram.second);
        // Nothing stored yet; only a recording call stores.
        assertEquals(0, MemoryUtils.getFreedMemory(app, false));
        memory(700);
        assertEquals(0, MemoryUtils.getFreedMemory(app, true));
        memory(900);
        assertEquals(200, MemoryUtils.getFreedMemory(app, false));
        assertEquals(200, MemoryUtils.getFreedMemory(app, true));
        assertEquals(0, MemoryUtils.getFreedMemory(app, false));
    }

    @Test
    public void storesKeepDefaultsApartAndLoadAtStart() {
        ChargeScreenSettings charge = ChargeScreenSettings.getInstance(app);
        assertTrue(charge.isEnabled());
        assertFalse(charge.isAdFree());

        charge.setAdFree(true);
        PrefsManager.getInstance(app).putInt("last_version_code", 302);
        PrefsManager.getInstance(app).putBoolean("service_enabled", true);
        AppTestState.reset();
        app.onCreate();
        assertTrue(MainActivity.adsRemoved);
        assertTrue(MainActivity.serviceEnabled);
        // Switched on, overlay denied: the splash, no service.
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildActivity(FirstActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(SplashActivity.class.getName(), AppTestState.next().getComponent().getClassName());
    }

    @Test
    public void slotsGesturesAndColourRoundTrip() {
        app.loadActions();
        app.loadSettings();
        assertEquals(Arrays.asList(1002, 1009, 1011, 1022, 1031, 0), codes(app.getMainActions()));
        assertEquals(Arrays.asList(1004, 1005, 1006, 1007, 1008, 1010), codes(app.getSettingActions()));
        assertEquals(1001, app.getGestureAction("one_click"));
        assertEquals(1002, app.getGestureAction("double_click"));
        assertEquals(1011, app.getGestureAction("long_press"));

        ArrayList<ActionItem> slots = app.getSettingActions();
        slots.set(0, null);
        slots.set(5, app.getMainActions().get(0));
        app.saveActionList("list_setting_1", slots);
        app.setGestureAction("long_press", 1009);
        app.setBackgroundColor(app.getColors()[3]);
        app.onCreate();
        assertEquals(Arrays.asList(0, 1005, 1006, 1007, 1008, 1002), codes(app.getSettingActions()));
        assertEquals(1009, app.getGestureAction("long_press"));
        assertEquals(3, app.getColorPosition());
    }

    @Test
    public void lockDelayOnlyWhereAvailable() {
        ChargeScreenSettings charge = ChargeScreenSettings.getInstance(app);
        for (String brand : new String[]{"Xiaomi", "vivo", "Google"}) {
            ShadowBuild.setBrand(brand);
            charge.setEnabled(!brand.equals("Google"));
            charge.setLockDelayEnabled(true);
            MainActivity main = AppTestState.main(R.id.tab_more);
            assertEquals(brand, View.GONE, main.findViewById(R.id.card_view_lock_delay).getVisibility());
            assertFalse(brand, charge.isLockDelayEnabled());
        }
    }

    @Test
    public void languageListPutsDeviceLanguageFirstAndStoresTappedRow() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.JAPANESE);
        try {
            LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.rv_language);
            View first = list.getChildAt(0);
            assertEquals("日本語", ((TextView) first.findViewById(R.id.language_tv_name)).getText());
            list.getChildAt(2).performClick();
            AppTestState.idle(100);
            assertFalse(((RadioButton) first.findViewById(R.id.language_rb)).isChecked());
            assertTrue(((RadioButton) list.getChildAt(2).findViewById(R.id.language_rb)).isChecked());
            activity.findViewById(R.id.bt_done).performClick();
            assertEquals(Constants.LANGUAGES.get(2), PrefsManager.getInstance(app).getString("key_language", null));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void onlyBoosterActionsOpenTheBoosterTab() {
        memory(1024);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2560, 1536, 1536);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW)).setup().get();
        assertNull(MainActivity.pendingAction);
        assertFalse(main.getSupportFragmentManager().getFragments().get(0) instanceof BoosterFragment);

        main = Robolectric.buildActivity(MainActivity.class, new Intent("ACTION_BOOST")).setup().get();
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof BoosterFragment);
        Intent next;
        while ((next = AppTestState.next()) != null && next.getComponent() == null) ;
        assertEquals(PhoneBoostActivity.class.getName(), next.getComponent().getClassName());
        assertNull(MainActivity.pendingAction);
    }
}
