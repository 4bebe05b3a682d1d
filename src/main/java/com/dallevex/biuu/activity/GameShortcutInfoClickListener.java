/*
 * Passes a click to GameShortcutActivity.onMobileConfirmStart, together with a dialog builder and
 * a GameInfo fixed when create builds the listener. The listener holds a reference to the GameInfo
 * object, not a copy. Any change made to that object before the click is therefore what the
 * activity receives, along with the clicked view.
 */
package com.dallevex.biuu.activity;

import android.view.View;

import com.dallevex.biuu.retrofit.bean.GameInfo;
import com.dallevex.biuu.view.AlertDialogBuilder;

final class GameShortcutInfoClickListener implements
        View.OnClickListener {
  private final GameShortcutActivity activity;
  private final AlertDialogBuilder dialog;
  private final GameInfo gameInfo;

  private GameShortcutInfoClickListener(GameShortcutActivity activity,
                                        AlertDialogBuilder dialog,
                                        GameInfo gameInfo) {
    this.activity = activity;
    this.dialog = dialog;
    this.gameInfo = gameInfo;
  }

  public static View.OnClickListener create(GameShortcutActivity activity,
                                            AlertDialogBuilder dialog,
                                            GameInfo gameInfo) {
    return new GameShortcutInfoClickListener(activity,
            dialog,
            gameInfo);
  }

  @Override
  public void onClick(View view) {
    activity.onMobileConfirmStart(dialog, gameInfo, view);
  }
}
