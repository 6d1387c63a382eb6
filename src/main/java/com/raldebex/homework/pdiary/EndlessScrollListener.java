package com.raldebex.homework.pdiary;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled to within a few rows of its end. The first
 * page (0) is loaded by the screen itself, so the first request here is page 1 and each further
 * request is one higher. After a request nothing more is asked for until the screen reports the
 * page arrived (isOnLoading(false)) and the list has grown; an empty page therefore ends paging.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Rows left below the last visible one when the next page is requested.
     */
    private static final int VISIBLE_THRESHOLD = 3;

    /**
     * Ordinary rows have view type 0, so a footer row must use another type; returning this value
     * from getFooterViewType means the list has no footer.
     */
    private static final int NO_FOOTER_VIEW_TYPE = 0;

    private LinearLayoutManager layoutManager;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = false;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy < 0 || loading) {
            return;
        }

        int totalItemCount = layoutManager.getItemCount();
        int footerViewType = getFooterViewType(NO_FOOTER_VIEW_TYPE);
        if (footerViewType != NO_FOOTER_VIEW_TYPE && totalItemCount > 0
                && recyclerView.getAdapter() != null
                && recyclerView.getAdapter().getItemViewType(totalItemCount - 1) == footerViewType) {
            totalItemCount--; // the footer is not a loaded row
        }

        if (totalItemCount <= previousTotalItemCount) {
            return; // nothing new arrived since the last request
        }

        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        if (lastVisibleItemPosition + VISIBLE_THRESHOLD >= totalItemCount) {
            loading = true;
            previousTotalItemCount = totalItemCount;
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    /**
     * Sets the loading flag; the screen clears it when a requested page has arrived.
     */
    public void isOnLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * The view type of a footer row (such as a loading row) at the end of the list, or
     * defaultNoFooterViewType when there is none.
     */
    public abstract int getFooterViewType(int defaultNoFooterViewType);

    public abstract void onLoadMore(int page, int totalItemsCount);
}
