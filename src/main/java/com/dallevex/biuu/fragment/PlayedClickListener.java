/*
 * Holds one AlertDialogBuilder and ignores the clicked view, so setting this listener on any view
 * makes a click there close that same dialog.
 */
package com.dallevex.biuu.fragment;

import android.view.View;

import com.dallevex.biuu.view.AlertDialogBuilder;

/**
 * Dismisses the dialog builder, as GamePlayedFragment's cancel click does.
 */
final class PlayedClickListener implements View.OnClickListener {
  /**
   * Set once in the private constructor; create is the only way to obtain an instance.
   */
  private final AlertDialogBuilder helper;

  private PlayedClickListener(AlertDialogBuilder helper) {
    this.helper = helper;
  }

  public static View.OnClickListener create(AlertDialogBuilder helper) {
    return new PlayedClickListener(helper);
  }

  @Override
  public void onClick(View view) {
    helper.dismiss();
  }
}
