/*
 * Click listener for the confirm action of the game screen's add-shortcut dialog; create captures
 * the activity and the dialog once, and onClick hands both, with the clicked view, to the
 * activity.
 */
package com.dallevex.biuu.activity;

import android.view.View;

import com.dallevex.biuu.view.AlertDialogBuilder;

/**
 * Forwards a click to GameX5Activity.onAddShortcutConfirmed, passing the AlertDialogBuilder
 * captured when this listener was created.
 */
final class GameX5AddShortcutListener implements
        View.OnClickListener {
  private final GameX5Activity activity;
  private final AlertDialogBuilder dialog;

  private GameX5AddShortcutListener(GameX5Activity activity,
                                  AlertDialogBuilder dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  /**
   * Returns the interface type, so callers depend only on View.OnClickListener.
   */
  public static View.OnClickListener create(GameX5Activity activity,
                                            AlertDialogBuilder dialog) {
    return new GameX5AddShortcutListener(activity,
            dialog);
  }

  @Override
  public void onClick(View view) {
    activity.onAddShortcutConfirmed(dialog, view);
  }
}
