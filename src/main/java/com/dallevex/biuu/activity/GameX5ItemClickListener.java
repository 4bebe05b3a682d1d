package com.dallevex.biuu.activity;

import android.view.View;

import com.dallevex.biuu.view.AlertDialogBuilder;

/**
 * Forwards a click to GameX5Activity.onAddShortcutConfirmed, passing the AlertDialogBuilder
 * captured when this listener was created.
 */
final class GameX5ItemClickListener implements
        View.OnClickListener {
  private final GameX5Activity activity;
  private final AlertDialogBuilder itemView;

  private GameX5ItemClickListener(GameX5Activity activity,
                                  AlertDialogBuilder itemView) {
    this.activity = activity;
    this.itemView = itemView;
  }

  public static View.OnClickListener create(GameX5Activity activity,
                                            AlertDialogBuilder itemView) {
    return new GameX5ItemClickListener(activity,
            itemView);
  }

  @Override
  public void onClick(View view) {
    activity.onAddShortcutConfirmed(itemView, view);
  }
}
