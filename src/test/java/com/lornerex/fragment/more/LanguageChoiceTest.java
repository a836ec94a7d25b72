package com.lornerex.fragment.more;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.lornerex.AppTestState;
import com.lornerex.activity.MainActivity;
import com.lornerex.activity.SplashActivity;
import com.lornerex.c.ActionConstants;
import com.lornerex.e.ChargeScreenSettings;
import com.lornerex.e.PrefsManager;
import com.team.assistivetouch.easytouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LanguageChoiceTest {

    @Test
    @Config(qualifiers = "de")
    public void pickingInMoreTabStoresRestartsAndApplies() {
        AppTestState.reset();
        MainActivity main = AppTestState.main(R.id.tab_more);
        // None chosen yet: the device's language stays.
        assertEquals("de", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        main.findViewById(R.id.main_language_container).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int fr = new ArrayList<>(ActionConstants.LANGUAGE_NAMES.keySet()).indexOf("fr");
        list.performItemClick(list.getAdapter().getView(fr, null, list), fr, fr);

        assertEquals("fr", PrefsManager.getInstance(main).getString("key_language", null));
        assertEquals("fr", ChargeScreenSettings.getInstance(main).getString("key_language", null));
        assertTrue(main.isFinishing());
        Intent intent = AppTestState.next();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        assertEquals("fr", SplashActivity.language);
        AppTestState.idle(1000);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, AppTestState.next()).setup().get();
        assertEquals("fr", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
