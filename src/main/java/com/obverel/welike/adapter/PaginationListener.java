/*
 * Scroll listener for a list using LinearLayoutManager that asks a subclass to load more rows when
 * the end is reached. On each scroll it reads the layout manager's counts and calls loadMoreItems
 * only while isLoading and isLastPage both return false.
 */
package com.obverel.welike.adapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


public abstract class PaginationListener extends RecyclerView.OnScrollListener {

    public static final int PAGE_START = 1;

    private static final int PAGE_SIZE = 20;
    private LinearLayoutManager layoutManager;

    public PaginationListener(LinearLayoutManager lm) {
        this.layoutManager=lm;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        // Load the next page once the last item has scrolled into view
        if (!isLoading() && !isLastPage()) {
            // Example: 5 visible rows from position 15 with 20 items gives 20 >= 20, so loading
            // fires if getTotalPageCount() is at most 20; position -1 means no row is visible.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                    && firstVisibleItemPosition >= 0 && totalItemCount>=getTotalPageCount()) {
                loadMoreItems();
            }
        }
    }

    protected abstract void loadMoreItems();

    public abstract int getTotalPageCount();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();
}
