package com.dallevex.biuu.fragment;

import android.view.View;

import com.dallevex.biuu.view.AlertDialogBuilder;

/**
 * Passes the dialog builder and the clicked view to GamePlayedFragment's static onCancelClick.
 */
final class PlayedClickListener implements View.OnClickListener {
  private final AlertDialogBuilder helper;

  private PlayedClickListener(AlertDialogBuilder helper) {
    this.helper = helper;
  }

  public static View.OnClickListener create(AlertDialogBuilder helper) {
    return new PlayedClickListener(helper);
  }

  @Override
  public void onClick(View view) {
    GamePlayedFragment.onCancelClick(helper, view);
  }
}
