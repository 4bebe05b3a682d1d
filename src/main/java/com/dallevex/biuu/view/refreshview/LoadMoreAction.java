/*
 * Callback that a RefreshRecyclerView calls to fetch the next page.
 */
package com.dallevex.biuu.view.refreshview;

/**
 * Asked for the next page when the list is scrolled to its end.
 */
public interface LoadMoreAction {
    void onLoadMore();
}
