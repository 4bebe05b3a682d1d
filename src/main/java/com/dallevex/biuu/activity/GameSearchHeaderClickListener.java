package com.dallevex.biuu.activity;

import android.view.View;

import com.dallevex.biuu.view.AlertDialogBuilder;

/**
 * Calls the static GameSearchActivity.onClearCancelled with the captured AlertDialogBuilder. It
 * keeps no reference to the activity.
 */
final class GameSearchHeaderClickListener implements
        View.OnClickListener {
  private final AlertDialogBuilder itemView;

  private GameSearchHeaderClickListener(AlertDialogBuilder itemView
                                       ) {
    this.itemView = itemView;
  }

  public static View.OnClickListener create(AlertDialogBuilder itemView
                                           ) {
    return new GameSearchHeaderClickListener(itemView
                                            );
  }

  @Override
  public void onClick(View view) {
    GameSearchActivity.onClearCancelled(itemView, view);
  }
}
