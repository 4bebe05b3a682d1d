package com.dallevex.biuu.fragment;

import android.os.Bundle;

import rx.functions.Func1;

/**
 * Shared stateless mapper. Casts each item to a Bundle and returns buildItems's result.
 */
final class IntroduceBundleFunc implements Func1 {
  private static final IntroduceBundleFunc INSTANCE = new IntroduceBundleFunc();

  private IntroduceBundleFunc() {
  }

  public static Func1 getInstance() {
    return INSTANCE;
  }

  @Override
  public Object call(Object object) {
    return GameDetailIntroduceFragment.buildItems((Bundle) object);
  }
}
