/*
 * Forwards a click, with the clicked view, to GameX5Activity.onShareCancel. The listener holds
 * only the activity and adds no logic of its own.
 */
package com.dallevex.biuu.activity;

import android.view.View;

final class GameX5ClickListener implements View.OnClickListener {
  private final GameX5Activity activity;

  private GameX5ClickListener(GameX5Activity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(GameX5Activity activity) {
    return new GameX5ClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    activity.onShareCancel(view);
  }
}
