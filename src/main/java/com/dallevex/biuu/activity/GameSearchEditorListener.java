/*
 * Routes editor actions from a text field, such as the keyboard's action key, to
 * GameSearchActivity.onEditorAction. The activity's boolean is returned as is, so the activity
 * alone decides whether the action counts as handled.
 */
package com.dallevex.biuu.activity;

import android.view.KeyEvent;
import android.widget.TextView;

final class GameSearchEditorListener implements
        TextView.OnEditorActionListener {
  private final GameSearchActivity activity;

  private GameSearchEditorListener(GameSearchActivity activity) {
    this.activity = activity;
  }

  public static TextView.OnEditorActionListener create(GameSearchActivity activity) {
    return new GameSearchEditorListener(activity);
  }

  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    return activity.onEditorAction(view, actionId, event);
  }
}
