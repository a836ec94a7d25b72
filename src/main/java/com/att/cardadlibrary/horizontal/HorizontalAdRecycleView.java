/*
 * A horizontally scrolling RecyclerView of ad cards: both constructors set the layout manager and
 * the side padding, and loadAds later binds a HorizontalAdAdapter over the shared AdStore.ads
 * list.
 */
package com.att.cardadlibrary.horizontal;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.att.cardadlibrary.R;
import com.att.cardadlibrary.AdStore;

public class HorizontalAdRecycleView extends RecyclerView {

    private HorizontalAdAdapter adapter;

    public HorizontalAdRecycleView(Context context) {
        super(context);
        initLayout(context);
    }

    public HorizontalAdRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    private void initLayout(Context context) {
        setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // With clipping off, the padding only insets the first and last cards, and the other cards
        // still scroll through the padded area.
        setClipToPadding(false);
        // getDimension returns pixels as a float, which the cast truncates.
        int paddingLeftRight = (int)getResources().getDimension(R.dimen.card_padding_left_right);
        setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
    }

    public void loadAds(Activity activity) {
        adapter = new HorizontalAdAdapter(activity, AdStore.ads);
        setAdapter(adapter);
        Log.d("@@@@", "loadData " + adapter.getCount());
    }
}
