/*
 * Turns a click into a call to GameX5Activity.onDialogDismissed with the clicked view. It keeps no
 * state beyond the activity reference.
 */
package com.dallevex.biuu.activity;

import android.view.View;

final class GameX5BackClickListener implements View.OnClickListener {
  private final GameX5Activity activity;

  private GameX5BackClickListener(GameX5Activity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(GameX5Activity activity) {
    return new GameX5BackClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    activity.onDialogDismissed(view);
  }
}
