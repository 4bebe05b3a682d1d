package com.dallevex.biuu.fragment;

import android.view.View;

import com.dallevex.biuu.view.AlertDialogBuilder;

/**
 * Passes the dialog builder and the clicked view to GameFavoriteFragment's static onCancelClick.
 */
final class FavoriteClickListener implements View.OnClickListener {
  private final AlertDialogBuilder helper;

  private FavoriteClickListener(AlertDialogBuilder helper) {
    this.helper = helper;
  }

  public static View.OnClickListener create(AlertDialogBuilder helper) {
    return new FavoriteClickListener(helper);
  }

  @Override
  public void onClick(View view) {
    GameFavoriteFragment.onCancelClick(helper, view);
  }
}
