/*
 * Turns a downward scroll that reaches the last adapter position into at most one onLoadMore call.
 * The scroll listener checks isFooterReached, and loadMore moves the adapter's footerState from
 * ready to loading before it calls the action. Nothing here sets the state back, so the caller
 * must call setLoadMoreState with STATE_READY before another page can be requested.
 */
package com.dallevex.biuu.view.refreshview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView that asks its LoadMoreAction for the next page when the user scrolls to the
 * load-more footer of its BaseRefreshAdapter. Footer states: 0 ready, 1 loading, 2 no more data,
 * 3 hidden; only a ready list asks for more.
 */
public class RefreshRecyclerView extends RecyclerView {
    public static final int STATE_READY = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_NO_MORE = 2;
    public static final int STATE_HIDDEN = 3;

    private BaseRefreshAdapter<?> refreshAdapter;
    private LoadMoreAction loadMoreAction;

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls count (dy > 0), so scrolling back up at the end of the
                // list never asks for a page.
                if (dy > 0 && isFooterReached()) {
                    loadMore();
                }
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter sets refreshAdapter to null, which makes setLoadMoreState and the
        // load-more check do nothing.
        refreshAdapter = adapter instanceof BaseRefreshAdapter ? (BaseRefreshAdapter<?>) adapter : null;
    }

    public void setLoadMoreAction(LoadMoreAction action) {
        loadMoreAction = action;
    }

    public void setLoadMoreState(int state) {
        if (refreshAdapter != null) {
            refreshAdapter.setFooterState(state);
        }
    }

    public void showNoMoreData() {
        setLoadMoreState(STATE_NO_MORE);
    }

    public void hideLoadMore() {
        setLoadMoreState(STATE_HIDDEN);
    }

    public int getRecyclerViewHeight() {
        return getHeight();
    }

    /**
     * Bottom of the lowest row on screen, in this view's coordinates; 0 with no rows.
     */
    public int getLastItemBottom() {
        View last = getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
        return last == null ? 0 : last.getBottom();
    }

    private boolean isFooterReached() {
        LayoutManager manager = getLayoutManager();
        // Requires a LinearLayoutManager and a non-empty adapter, and the last visible position
        // must be the adapter's last one: with getItemCount() 11, that means position 10.
        return manager instanceof LinearLayoutManager && refreshAdapter != null
                && refreshAdapter.getItemCount() > 0
                && ((LinearLayoutManager) manager).findLastVisibleItemPosition() == refreshAdapter.getItemCount() - 1;
    }

    private void loadMore() {
        // refreshAdapter is non-null here because isFooterReached checked it. footerState is
        // switched to loading before the callback runs, so further scroll events during the load
        // skip this branch.
        if (loadMoreAction != null && refreshAdapter.footerState == STATE_READY) {
            refreshAdapter.footerState = STATE_LOADING;
            loadMoreAction.onLoadMore();
        }
    }
}
