package com.att.cardadlibrary;

import android.app.Activity;
import android.content.Intent;

import com.att.cardadlibrary.listview.ListAdActivity;
import com.att.cardadlibrary.viewpager.PagerAdItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The house ads that the library shows. Callers fill ads; the list starts empty.
 */
public class AdStore {

    public static List<PagerAdItem> ads = new ArrayList<>();

    /**
     * True when at least one ad has been put into ads.
     */
    public static boolean hasAds() {
        return !ads.isEmpty();
    }

    /**
     * Opens the full list of ads. ListAdActivity closes itself when there are none.
     */
    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, ListAdActivity.class));
    }
}
