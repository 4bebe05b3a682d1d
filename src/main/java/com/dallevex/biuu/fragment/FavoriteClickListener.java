/*
 * Wraps one AlertDialogBuilder so that a click on any view this listener is set on closes that
 * dialog, whatever view was clicked.
 */
package com.dallevex.biuu.fragment;

import android.view.View;

import com.dallevex.biuu.view.AlertDialogBuilder;

/**
 * Dismisses the dialog builder, as GameFavoriteFragment's cancel click does.
 */
final class FavoriteClickListener implements View.OnClickListener {
  /**
   * The dialog to close is fixed at construction, so one listener instance serves only one dialog.
   */
  private final AlertDialogBuilder helper;

  private FavoriteClickListener(AlertDialogBuilder helper) {
    this.helper = helper;
  }

  public static View.OnClickListener create(AlertDialogBuilder helper) {
    return new FavoriteClickListener(helper);
  }

  @Override
  public void onClick(View view) {
    helper.dismiss();
  }
}
