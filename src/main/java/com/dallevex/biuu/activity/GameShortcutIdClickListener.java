/*
 * Passes a click to GameShortcutActivity.onMobileConfirmLoad, together with a dialog builder and a
 * game id that create fixes once. The id is captured when the listener is built, not read at click
 * time. A listener built for one id therefore keeps sending that id on every click, along with the
 * clicked view.
 */
package com.dallevex.biuu.activity;

import android.view.View;

import com.dallevex.biuu.view.AlertDialogBuilder;

final class GameShortcutIdClickListener implements
        View.OnClickListener {
  private final GameShortcutActivity activity;
  private final AlertDialogBuilder dialog;
  private final String gameId;

  private GameShortcutIdClickListener(GameShortcutActivity activity,
                                      AlertDialogBuilder dialog,
                                      String gameId) {
    this.activity = activity;
    this.dialog = dialog;
    this.gameId = gameId;
  }

  public static View.OnClickListener create(GameShortcutActivity activity,
                                            AlertDialogBuilder dialog,
                                            String gameId) {
    return new GameShortcutIdClickListener(activity,
            dialog,
            gameId);
  }

  @Override
  public void onClick(View view) {
    activity.onMobileConfirmLoad(dialog, gameId, view);
  }
}
