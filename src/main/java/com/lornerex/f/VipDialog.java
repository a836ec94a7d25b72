package com.lornerex.f;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.lornerex.activity.MainActivity;
import com.lornerex.billing.PurchaseClient;
import com.lornerex.e.ChargeScreenSettings;
import com.team.assistivetouch.easytouch.R;

/**
 * Offers the removal of ads. A paid purchase stores the ad-free flag and tells MainActivity, whose
 * current tab hides its ads; an unpaid one changes nothing.
 */
public class VipDialog extends Dialog {

    public VipDialog(final Activity activity, int theme) {
        super(activity, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_vip);
        findViewById(R.id.vip_bt_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchaseClient.purchase(activity, PurchaseClient.SKU_REMOVE_ADS, new PurchaseClient.PurchaseListener() {
                    @Override
                    public void onPurchaseResult(boolean paid) {
                        dismiss();
                        if (paid) {
                            ChargeScreenSettings.getInstance(activity).setAdFree(true);
                            ((MainActivity) activity).setAdsRemoved(true);
                        }
                    }
                });
            }
        });
        findViewById(R.id.vip_bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
