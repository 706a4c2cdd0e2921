package com.alroto.jcb.jcbpart.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled near its end. The first page is loaded by the
 * screen itself, so the first call asks for page 2. When the list gets a new adapter (a new
 * search), the count starts again from page 1.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    // Items left below the last visible one when the next page is asked for
    private static final int VISIBLE_THRESHOLD = 5;
    private final LinearLayoutManager layoutManager;
    private int currentPage = 1;
    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private RecyclerView.Adapter adapter;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        if (view.getAdapter() != adapter) {
            adapter = view.getAdapter();
            currentPage = 1;
            previousTotalItemCount = 0;
            loading = true;
        }
        // A grown list means the page asked for has arrived.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // Only a scroll down asks for more, not the call RecyclerView makes after its first layout.
        if (dy > 0 && !loading && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            loading = true;
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
