/*
 * Packages a text delegate and an expandable text view into a Runnable, so whenever it runs it
 * calls the delegate's updateWidth on that view; the caller decides when it runs.
 */
package com.dallevex.biuu.fragment;

import com.dallevex.biuu.view.ExpandableTextView;

final class IntroduceExpandRunnable implements Runnable {
  private final GameDetailIntroduceFragment.TextDelegate holder;

  private final ExpandableTextView view;

  private IntroduceExpandRunnable(GameDetailIntroduceFragment.TextDelegate holder, ExpandableTextView view) {
    this.holder = holder;
    this.view = view;
  }

  public static Runnable create(GameDetailIntroduceFragment.TextDelegate holder, ExpandableTextView view) {
    return new IntroduceExpandRunnable(holder, view);
  }

  @Override
  public void run() {
    holder.updateWidth(view);
  }
}
