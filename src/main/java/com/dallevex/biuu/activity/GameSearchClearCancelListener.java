/*
 * Click listener for the cancel action of the search screen's clear-confirmation dialog; a static
 * factory builds it, and each click forwards the captured dialog and the clicked view to a static
 * method.
 */
package com.dallevex.biuu.activity;

import android.view.View;

import com.dallevex.biuu.view.AlertDialogBuilder;

/**
 * Calls the static GameSearchActivity.onClearCancelled with the captured AlertDialogBuilder. It
 * keeps no reference to the activity.
 */
final class GameSearchClearCancelListener implements
        View.OnClickListener {
  /**
   * Fixed at creation, so every click hands on the same dialog.
   */
  private final AlertDialogBuilder dialog;

  private GameSearchClearCancelListener(AlertDialogBuilder dialog
                                       ) {
    this.dialog = dialog;
  }

  public static View.OnClickListener create(AlertDialogBuilder dialog
                                           ) {
    return new GameSearchClearCancelListener(dialog
                                            );
  }

  @Override
  public void onClick(View view) {
    GameSearchActivity.onClearCancelled(dialog, view);
  }
}
