/*
 * Binds a view holder to a position captured at creation, so a click calls the holder's
 * onMoreClick with that position and the clicked view.
 */
package com.dallevex.biuu.fragment;

import android.view.View;

final class GameCommentItemClickListener implements View.OnClickListener {
  private final GameDetailCommentFragment.CommentViewHolder holder;

  /**
   * Captured once in create; if the list changes after binding, this value stays what it was when
   * create ran.
   */
  private final int position;

  private GameCommentItemClickListener(GameDetailCommentFragment.CommentViewHolder holder, int position) {
    this.holder = holder;
    this.position = position;
  }

  public static View.OnClickListener create(GameDetailCommentFragment.CommentViewHolder holder, int position) {
    return new GameCommentItemClickListener(holder, position);
  }

  @Override
  public void onClick(View view) {
    holder.onMoreClick(position, view);
  }
}
