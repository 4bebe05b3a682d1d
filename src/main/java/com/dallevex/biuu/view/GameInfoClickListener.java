/*
 * Holds an activity and a game record fixed at creation and passes them, with the clicked view, to
 * BiuuResultView's static game-click handler on each click. Instances come only from create(),
 * which returns the plain listener type.
 */
package com.dallevex.biuu.view;

import android.app.Activity;
import android.view.View;

import com.dallevex.biuu.retrofit.bean.GameInfo;

final class GameInfoClickListener implements View.OnClickListener {

    private final Activity activity;
    private final GameInfo info;

    private GameInfoClickListener(Activity activity, GameInfo info) {
        this.activity = activity;
        this.info = info;
    }

    public static View.OnClickListener create(Activity activity, GameInfo info) {
        return new GameInfoClickListener(activity, info);
    }

    @Override
    public void onClick(View view) {
        BiuuResultView.onGameClick(activity, info, view);
    }
}
