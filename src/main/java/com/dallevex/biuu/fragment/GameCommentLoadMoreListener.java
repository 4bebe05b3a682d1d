/*
 * Adapts the refresh view's LoadMoreAction callback to the fragment, so each load-more request
 * calls loadNextPage with no arguments and no state of its own.
 */
package com.dallevex.biuu.fragment;

import com.dallevex.biuu.view.refreshview.LoadMoreAction;

final class GameCommentLoadMoreListener implements LoadMoreAction {
  private final GameDetailCommentFragment fragment;

  private GameCommentLoadMoreListener(GameDetailCommentFragment fragment) {
    this.fragment = fragment;
  }

  public static LoadMoreAction create(GameDetailCommentFragment fragment) {
    return new GameCommentLoadMoreListener(fragment);
  }

  @Override
  public void onLoadMore() {
    fragment.loadNextPage();
  }
}
