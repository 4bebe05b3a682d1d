/*
 * Forwards each click to the fragment's onStartClick with the clicked view; the static factory
 * hides the private constructor behind the View.OnClickListener type.
 */
package com.dallevex.biuu.fragment;

import android.view.View;

final class BiuuMainClickListener implements View.OnClickListener {
  private final BiuuMainFragment fragment;

  private BiuuMainClickListener(BiuuMainFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(BiuuMainFragment fragment) {
    return new BiuuMainClickListener(fragment);
  }

  @Override
  public void onClick(View view) {
    fragment.onStartClick(view);
  }
}
