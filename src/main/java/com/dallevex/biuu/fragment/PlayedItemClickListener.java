/*
 * Pairs a fragment with its dialog so a click hands the dialog and the clicked view to the
 * fragment's onDeleteConfirmed; the listener keeps no state beyond those two references.
 */
package com.dallevex.biuu.fragment;

import android.view.View;

import com.dallevex.biuu.view.AlertDialogBuilder;

final class PlayedItemClickListener implements View.OnClickListener {
  private final GamePlayedFragment fragment;

  private final AlertDialogBuilder helper;

  private PlayedItemClickListener(GamePlayedFragment fragment, AlertDialogBuilder helper) {
    this.fragment = fragment;
    this.helper = helper;
  }

  public static View.OnClickListener create(GamePlayedFragment fragment, AlertDialogBuilder helper) {
    return new PlayedItemClickListener(fragment, helper);
  }

  @Override
  public void onClick(View view) {
    fragment.onDeleteConfirmed(helper, view);
  }
}
