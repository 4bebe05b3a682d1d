/*
 * Adapts a click on any view into a call to GameDetailActivity.onRetryClick with the clicked view.
 * Instances can only be made through create, because the constructor is private.
 */
package com.dallevex.biuu.activity;

import android.view.View;

final class GameDetailClickListener implements
        View.OnClickListener {
  private final GameDetailActivity activity;

  private GameDetailClickListener(GameDetailActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(GameDetailActivity activity) {
    return new GameDetailClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    activity.onRetryClick(view);
  }
}
