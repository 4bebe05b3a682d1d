package com.dallevex.biuu.fragment;

import rx.functions.Action1;

/**
 * Shared error handler. Casts its argument to Throwable for the static logError.
 */
final class IntroduceErrorAction implements Action1 {
  private static final IntroduceErrorAction INSTANCE = new IntroduceErrorAction();

  private IntroduceErrorAction() {
  }

  public static Action1 getInstance() {
    return INSTANCE;
  }

  @Override
  public void call(Object object) {
    GameDetailIntroduceFragment.logError((Throwable) object);
  }
}
