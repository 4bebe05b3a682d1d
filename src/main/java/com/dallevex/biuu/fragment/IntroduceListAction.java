/*
 * Receives an untyped item, casts it to List and passes it to the fragment's showList; an item
 * that is not a List fails with ClassCastException at the cast.
 */
package com.dallevex.biuu.fragment;

import java.util.List;

import rx.functions.Action1;

final class IntroduceListAction implements Action1 {
  private final GameDetailIntroduceFragment fragment;

  private IntroduceListAction(GameDetailIntroduceFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 create(GameDetailIntroduceFragment fragment) {
    return new IntroduceListAction(fragment);
  }

  @Override
  public void call(Object object) {
    fragment.showList((List) object);
  }
}
