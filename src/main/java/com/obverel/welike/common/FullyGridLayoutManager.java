/*
 * Lays out items in a grid of spanCount columns, like GridLayoutManager, but never scrolls
 * vertically itself.
 */
package com.obverel.welike.common;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * 放在ScrollView里的网格布局：列表不自己滚动，由外层ScrollView滚动
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Returning false means the RecyclerView does not take vertical drags, so an enclosing
     * scrolling parent receives them.
     */
    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
