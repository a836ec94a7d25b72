package com.lornerex.f;

import android.view.View;

import com.lornerex.AppTestState;
import com.lornerex.activity.MainActivity;
import com.lornerex.billing.PurchaseClient;
import com.lornerex.e.ChargeScreenSettings;
import com.team.assistivetouch.easytouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class VipDialogTest {

    private static void buy(MainActivity main) {
        main.findViewById(R.id.main_other_vip_container).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.vip_bt_buy).performClick();
    }

    @Test
    public void onlyAPaidPurchaseRemovesAds() {
        AppTestState.reset();
        MainActivity main = AppTestState.main(R.id.tab_more);
        buy(main);
        assertFalse(ChargeScreenSettings.getInstance(main).isAdFree());
        assertFalse(MainActivity.adsRemoved);
        assertEquals(View.VISIBLE, main.findViewById(R.id.root_ads_container).getVisibility());

        PurchaseClient.setPaid(true);
        buy(main);
        assertTrue(ChargeScreenSettings.getInstance(main).isAdFree());
        assertTrue(MainActivity.adsRemoved);
        assertEquals(View.GONE, main.findViewById(R.id.root_ads_container).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_other_vip_container).getVisibility());
    }
}
