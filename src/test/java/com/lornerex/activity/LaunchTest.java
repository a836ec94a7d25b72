package com.lornerex.activity;

import android.app.Activity;
import android.content.Intent;

import com.lornerex.AppTestState;
import com.lornerex.e.ChargeScreenSettings;
import com.lornerex.e.PrefsManager;
import com.lornerex.language.LanguageActivity;
import com.lornerex.service.LorneRexService;
import com.team.assistivetouch.easytouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import static com.lornerex.AppTestState.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static Intent expect(Class<?> expected) {
        Intent intent = next();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void firstRunPicksLanguageThenLaterRunOnlyStartsService() {
        AppTestState.reset();
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(FirstActivity.class).setup();
        Robolectric.buildActivity(SplashActivity.class, expect(SplashActivity.class)).setup();
        AppTestState.idle(1000);
        Activity language = Robolectric.buildActivity(LanguageActivity.class, expect(LanguageActivity.class)).setup().get();
        language.findViewById(R.id.bt_done).performClick();
        String picked = PrefsManager.getInstance(language).getString("key_language", null);
        assertEquals(picked, ChargeScreenSettings.getInstance(language).getString("key_language", null));
        Robolectric.buildActivity(SplashActivity.class, expect(SplashActivity.class)).setup();
        assertEquals(picked, SplashActivity.language);
        AppTestState.idle(1000);
        Robolectric.buildActivity(MainActivity.class, expect(MainActivity.class)).setup();
        // Home switched the floating button on, and that is stored for the next run.
        assertTrue(PrefsManager.getInstance(language).getBoolean("service_enabled", false));

        while (next() != null) ;
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        Activity later = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Intent service = shadowOf(later).getNextStartedService();
        assertEquals(LorneRexService.class.getName(), service.getComponent().getClassName());
        assertEquals("com.lornerex.foregroundservice.action.startforeground", service.getAction());
        assertNull(next());
        assertTrue(later.isFinishing());
    }
}
