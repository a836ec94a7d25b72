package com.lornerex.billing;

import android.app.Activity;

/**
 * Stand-in for the store's in-app billing, through which VipDialog buys the removal of ads: no
 * store is reached, so every purchase answers unpaid. Only a test's own call to setPaid makes it
 * answer paid.
 */
public class PurchaseClient {
    public static final String SKU_REMOVE_ADS = "remove_ads";

    private static boolean paid;

    public interface PurchaseListener {
        void onPurchaseResult(boolean paid);
    }

    public static void purchase(Activity activity, String sku, PurchaseListener listener) {
        listener.onPurchaseResult(paid);
    }

    /**
     * For tests only.
     */
    public static void setPaid(boolean value) {
        paid = value;
    }
}
