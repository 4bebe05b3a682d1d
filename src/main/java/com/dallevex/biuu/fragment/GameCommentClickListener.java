/*
 * Turns a click into a call to the fragment's retry with the clicked view; the fragment reference
 * is fixed when create builds the listener.
 */
package com.dallevex.biuu.fragment;

import android.view.View;

final class GameCommentClickListener implements View.OnClickListener {
  private final GameDetailCommentFragment fragment;

  private GameCommentClickListener(GameDetailCommentFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(GameDetailCommentFragment fragment) {
    return new GameCommentClickListener(fragment);
  }

  @Override
  public void onClick(View view) {
    fragment.retry(view);
  }
}
