/*
 * Extends RecyclerView so that a separate empty-state view follows the adapter's item count.
 * setAdapter moves one shared observer from the old adapter to the new one. That observer,
 * setEmptyView and setAdapter all rerun updateEmptyView. setCleaned sets a flag that keeps the
 * empty view hidden from the next update on.
 */
package com.lornerex.booster.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MyRecyclerView extends RecyclerView {
    private View emptyView;
    private boolean cleaned = false;
    /**
     * Only whole-data changes, insertions and removals trigger an update; item-changed and moved
     * notifications leave the item count as it was, so they are not overridden.
     */
    private final AdapterDataObserver adapterObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            MyRecyclerView.this.updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            MyRecyclerView.this.updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            MyRecyclerView.this.updateEmptyView();
        }
    };


    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MyRecyclerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }


    // Shows the empty view only while the adapter has no items and the list was not cleaned.
    private void updateEmptyView() {
        if (this.emptyView != null && getAdapter() != null) {
            boolean isEmpty = getAdapter().getItemCount() == 0;
            // Example: with 0 items and cleaned false the empty view is VISIBLE; with 3 items, or
            // with cleaned true, it is GONE.
            this.emptyView.setVisibility(!isEmpty || cleaned ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        // Unregistering before the swap stops the old adapter from still driving this view's empty
        // state after it is replaced.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(this.adapterObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(this.adapterObserver);
        }
        updateEmptyView();
    }

    /**
     * Nothing shown here resets the flag, and it does not refresh the view itself; the new
     * visibility takes effect on the next updateEmptyView call.
     */
    public void setCleaned() {
        cleaned = true;
    }

    public void setEmptyView(View view) {
        this.emptyView = view;
        updateEmptyView();
    }
}
