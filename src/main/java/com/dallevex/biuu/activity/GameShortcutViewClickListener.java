package com.dallevex.biuu.activity;

import android.view.View;

import com.dallevex.biuu.view.AlertDialogBuilder;

/**
 * Forwards a click to GameShortcutActivity.onMobileDismissed, passing the AlertDialogBuilder
 * captured when this listener was created.
 */
final class GameShortcutViewClickListener implements
        View.OnClickListener {
  private final GameShortcutActivity activity;
  private final AlertDialogBuilder itemView;

  private GameShortcutViewClickListener(GameShortcutActivity activity,
                                        AlertDialogBuilder itemView) {
    this.activity = activity;
    this.itemView = itemView;
  }

  public static View.OnClickListener create(GameShortcutActivity activity,
                                           AlertDialogBuilder itemView) {
    return new GameShortcutViewClickListener(activity,
            itemView);
  }

  @Override
  public void onClick(View view) {
    activity.onMobileDismissed(itemView, view);
  }
}
