/*
 * Click listener for the confirm button of the mobile-data prompt. On click it launches the game,
 * records it in play history, then dismisses the dialog.
 */
package com.dallevex.biuu.common;

import android.app.Activity;
import android.view.View;

import com.dallevex.biuu.retrofit.bean.GameInfo;
import com.dallevex.biuu.view.AlertDialogBuilder;

final class GameLaunchClickListener implements View.OnClickListener {

    private final Activity activity;
    private final GameInfo info;
    private final AlertDialogBuilder dialog;

    private GameLaunchClickListener(Activity activity, GameInfo info, AlertDialogBuilder dialog) {
        this.activity = activity;
        this.info = info;
        this.dialog = dialog;
    }

    public static View.OnClickListener create(Activity activity, GameInfo info, AlertDialogBuilder dialog) {
        return new GameLaunchClickListener(activity, info, dialog);
    }

    @Override
    public void onClick(View v) {
        // These are the same two steps, in the same order, as the direct path in
        // UiHelper.launchGame, so a game confirmed here is recorded exactly like one started on
        // wifi.
        UiHelper.prepareAndLaunchGame(activity, info);
        UiHelper.saveGameRecord(info);
        dialog.dismiss();
    }
}
