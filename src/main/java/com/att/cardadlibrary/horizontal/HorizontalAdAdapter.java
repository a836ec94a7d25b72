package com.att.cardadlibrary.horizontal;

import android.app.Activity;

import com.att.cardadlibrary.R;
import com.att.cardadlibrary.listview.ListAdAdapter;
import com.att.cardadlibrary.viewpager.PagerAdItem;

import java.util.List;

/**
 * One small card per ad: icon, title and description. A tap on a card opens the ad's store page.
 */
public class HorizontalAdAdapter extends ListAdAdapter {

    public HorizontalAdAdapter(Activity activity, List<PagerAdItem> ads) {
        super(activity, ads, R.layout.item_card_ad_horizontal);
    }
}
