package com.lornerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lornerex.AppTestState;
import com.team.assistivetouch.easytouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class InitSettingTest {

    /** Brand, then the texts of guide rows 1 and 2 (0 = row hidden). Oppo's rows need API 26. */
    private static final Object[][] BRANDS = {
            {"Xiaomi", R.string.guide_xiaomi, 0},
            {"Huawei", R.string.guide_huawei_4, R.string.guide_huawei_3},
            {"Oppo", 0, 0},
            {"Vivo", R.string.guide_vivo, 0},
            {"Google", 0, 0},
    };

    private static final int[] ROWS = {R.id.more_setting_1_container, R.id.more_setting_2_container};
    private static final int[] TEXTS = {R.id.more_setting_1_tv_first, R.id.more_setting_2_tv_first};

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsPerBrandAndAutostartGuideReachesGuildActivity() {
        AppTestState.reset();
        for (Object[] brand : BRANDS) {
            ShadowBuild.setBrand((String) brand[0]);
            Activity activity = Robolectric.buildActivity(InitSettingActivity.class).setup().get();
            for (int row = 0; row < 2; row++) {
                int expected = (Integer) brand[row + 1];
                assertEquals(expected == 0 ? View.GONE : View.VISIBLE, activity.findViewById(ROWS[row]).getVisibility());
                if (expected != 0) assertEquals(activity.getString(expected), text(activity, TEXTS[row]));
            }
        }

        ShadowBuild.setBrand("Huawei");
        MainActivity main = AppTestState.main(R.id.tab_home);
        main.findViewById(R.id.main_init_setting_container).performClick();
        Intent intent = AppTestState.next();
        assertEquals(InitSettingActivity.class.getName(), intent.getComponent().getClassName());
        Activity init = Robolectric.buildActivity(InitSettingActivity.class, intent).setup().get();
        init.findViewById(R.id.auto_start_container).performClick();
        assertEquals("huawei.intent.action.HSM_BOOTAPP_MANAGER", AppTestState.next().getAction());
        AppTestState.idle(500);
        intent = AppTestState.next();
        assertEquals(GuildActivity.class.getName(), intent.getComponent().getClassName());
        Activity guild = Robolectric.buildActivity(GuildActivity.class, intent).setup().get();
        assertEquals(init.getString(R.string.message_autostart_emui), text(guild, R.id.guild_tv_message));
        guild.findViewById(R.id.guild_container).performClick();
        assertTrue(guild.isFinishing());
    }
}
