/*
 * One shared instance whose call runs the fragment class's static onLoadCompleted, so it needs no
 * fragment reference and holds no state.
 */
package com.dallevex.biuu.fragment;

import rx.functions.Action0;

final class IntroduceCompletedAction implements Action0 {
  private static final IntroduceCompletedAction INSTANCE = new IntroduceCompletedAction();

  private IntroduceCompletedAction() {
  }

  public static Action0 getInstance() {
    return INSTANCE;
  }

  @Override
  public void call() {
    GameDetailIntroduceFragment.onLoadCompleted();
  }
}
