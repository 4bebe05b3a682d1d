/*
 * Click listener for the confirm action of the search screen's clear dialog: create captures the
 * activity and the dialog, and each click calls the activity's instance method with both plus the
 * clicked view.
 */
package com.dallevex.biuu.activity;

import android.view.View;

import com.dallevex.biuu.view.AlertDialogBuilder;

/**
 * Forwards a click to GameSearchActivity.onClearConfirmed, passing the AlertDialogBuilder captured
 * when this listener was created.
 */
final class GameSearchClearConfirmListener implements
        View.OnClickListener {
  /**
   * Held strongly for as long as the listener stays attached to a view.
   */
  private final GameSearchActivity activity;
  private final AlertDialogBuilder dialog;

  private GameSearchClearConfirmListener(GameSearchActivity activity,
                                      AlertDialogBuilder dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  public static View.OnClickListener create(GameSearchActivity activity,
                                            AlertDialogBuilder dialog) {
    return new GameSearchClearConfirmListener(activity,
            dialog);
  }

  @Override
  public void onClick(View view) {
    activity.onClearConfirmed(dialog, view);
  }
}
