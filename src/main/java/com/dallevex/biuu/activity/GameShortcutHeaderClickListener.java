/*
 * Binds a click to GameShortcutActivity.onMobileDismissed for one dialog builder captured at
 * creation. The listener adds no logic of its own. Each click passes that same builder reference
 * and the clicked view to the activity.
 */
package com.dallevex.biuu.activity;

import android.view.View;

import com.dallevex.biuu.view.AlertDialogBuilder;

final class GameShortcutHeaderClickListener implements
        View.OnClickListener {
  private final GameShortcutActivity activity;
  private final AlertDialogBuilder dialog;

  private GameShortcutHeaderClickListener(GameShortcutActivity activity,
                                      AlertDialogBuilder dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  public static View.OnClickListener create(GameShortcutActivity activity,
                                            AlertDialogBuilder dialog) {
    return new GameShortcutHeaderClickListener(activity,
            dialog);
  }

  @Override
  public void onClick(View view) {
    activity.onMobileDismissed(dialog, view);
  }
}
