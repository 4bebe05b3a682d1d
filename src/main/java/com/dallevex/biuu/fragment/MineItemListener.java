/*
 * Connects the invite dialog's share callback to the fragment: each chosen share channel is passed
 * unchanged to the fragment's shareTo, with no filtering or state in between.
 */
package com.dallevex.biuu.fragment;

import com.dallevex.biuu.common.ShareHelper;
import com.dallevex.biuu.view.InviteFriendsDialog;

final class MineItemListener implements InviteFriendsDialog.ShareListener {
  private final MineMainFragment fragment;

  private MineItemListener(MineMainFragment fragment) {
    this.fragment = fragment;
  }

  public static InviteFriendsDialog.ShareListener create(MineMainFragment fragment) {
    return new MineItemListener(fragment);
  }

  @Override
  public void onShare(ShareHelper.ShareChannel channel) {
    fragment.shareTo(channel);
  }
}
