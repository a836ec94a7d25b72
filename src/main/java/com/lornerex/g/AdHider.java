package com.lornerex.g;

import android.view.View;

public class AdHider {

    public static void hideAds(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }
}
