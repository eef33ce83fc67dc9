/*
 * Turns scroll events into page requests. Each onScrolled compares the adapter's row count with
 * the count seen after the last load. It clears the loading flag once rows have grown, and calls
 * onLoadMore when the last visible row comes within visibleThreshold of the end. After a shrink to
 * a non-zero count, previousTotalItemCount equals the new count, so loading stays as it was until
 * rows grow again.
 */
package com.obverel.welike.adapter;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 分页加载监听器：列表滚到离末尾不足visibleThreshold行时，请求下一页。
 * 第1页由调用方自己加载，所以这里第一次回调的页码是2
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    // 离末尾还剩几行时开始加载
    private int visibleThreshold = 5;
    private int startingPageIndex = 1;
    private int currentPage = startingPageIndex;
    // 上一次加载后列表的总行数
    private int previousTotalItemCount = 0;
    // 正在等待新一页的数据
    private boolean loading = true;

    private RecyclerView.LayoutManager mLayoutManager;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    public EndlessRecyclerViewScrollListener(GridLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
        // The threshold is counted in rows of cells, so with 3 spans it becomes 15 items.
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        // This cast also serves the grid constructor, since GridLayoutManager is a
        // LinearLayoutManager.
        int lastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        int totalItemCount = mLayoutManager.getItemCount();

        // 列表被清空，从第1页重新开始
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }
        // 行数增加，说明上一页已经到了
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // With a threshold of 5 and 20 rows, last visible position 15 gives 20, which is not above
        // 20, so nothing happens. Position 16 gives 21, so page 2 is requested and loading blocks
        // further calls until rows grow.
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            loading = true;
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
