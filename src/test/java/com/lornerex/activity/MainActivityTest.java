package com.lornerex.activity;

import android.app.Dialog;
import android.content.Intent;

import com.lornerex.AppTestState;
import com.lornerex.fragment.booster.BoosterFragment;
import com.lornerex.fragment.home.HomeFragment;
import com.lornerex.fragment.more.MoreFragment;
import com.team.assistivetouch.easytouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.common.dialog.ExitDialog;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Object tab(MainActivity main, int tabId) {
        main.findViewById(tabId).performClick();
        AppTestState.idle(0);
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    @Test
    public void tabsOpenTheirFragmentsAndBackExitsThroughGoodbye() {
        AppTestState.reset();
        MainActivity main = AppTestState.main(R.id.tab_home);
        assertTrue(tab(main, R.id.tab_booster) instanceof BoosterFragment);
        assertTrue(tab(main, R.id.tab_more) instanceof MoreFragment);
        assertTrue(tab(main, R.id.tab_home) instanceof HomeFragment);

        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog);
        dialog.findViewById(R.id.exit_bt_confirm).performClick();
        assertTrue(main.isFinishing());
        Intent intent = AppTestState.next();
        assertEquals(GoodbyeActivity.class.getName(), intent.getComponent().getClassName());
        GoodbyeActivity goodbye = Robolectric.buildActivity(GoodbyeActivity.class, intent).setup().get();
        AppTestState.idle(2000);
        assertTrue(goodbye.isFinishing());
    }
}
