/*
 * Holds a fragment and a dialog together, so a click hands both, plus the clicked view, to the
 * fragment's onDeleteConfirmed.
 */
package com.dallevex.biuu.fragment;

import android.view.View;

import com.dallevex.biuu.view.AlertDialogBuilder;

final class FavoriteItemClickListener implements View.OnClickListener {
  private final GameFavoriteFragment fragment;

  /**
   * Passed through unchanged; what happens to the dialog is decided by the fragment, not here.
   */
  private final AlertDialogBuilder helper;

  private FavoriteItemClickListener(GameFavoriteFragment fragment, AlertDialogBuilder helper) {
    this.fragment = fragment;
    this.helper = helper;
  }

  public static View.OnClickListener create(GameFavoriteFragment fragment, AlertDialogBuilder helper) {
    return new FavoriteItemClickListener(fragment, helper);
  }

  @Override
  public void onClick(View view) {
    fragment.onDeleteConfirmed(helper, view);
  }
}
