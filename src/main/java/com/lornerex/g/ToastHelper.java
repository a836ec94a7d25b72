package com.lornerex.g;

import android.content.Context;

import me.drakeet.support.toast.ToastCompat;

public class ToastHelper {

    public static void show(Context context, String text, int length) {
        ToastCompat.makeText(context, text, length).show();
    }
}
