package com.dallevex.biuu.activity;

import android.view.View;

import com.dallevex.biuu.view.AlertDialogBuilder;

/**
 * Forwards a click to GameSearchActivity.onClearConfirmed, passing the AlertDialogBuilder captured
 * when this listener was created.
 */
final class GameSearchItemClickListener implements
        View.OnClickListener {
  private final GameSearchActivity activity;
  private final AlertDialogBuilder itemView;

  private GameSearchItemClickListener(GameSearchActivity activity,
                                      AlertDialogBuilder itemView) {
    this.activity = activity;
    this.itemView = itemView;
  }

  public static View.OnClickListener create(GameSearchActivity activity,
                                            AlertDialogBuilder itemView) {
    return new GameSearchItemClickListener(activity,
            itemView);
  }

  @Override
  public void onClick(View view) {
    activity.onClearConfirmed(itemView, view);
  }
}
