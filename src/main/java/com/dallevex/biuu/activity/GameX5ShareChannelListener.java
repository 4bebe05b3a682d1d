/*
 * Passes only the share channel picked in the invite dialog to GameX5Activity.shareTo. Unlike
 * GameX5ShareListener, it captures no share text or URLs, so the channel is the only value sent.
 */
package com.dallevex.biuu.activity;

import com.dallevex.biuu.common.ShareHelper;
import com.dallevex.biuu.view.InviteFriendsDialog;

final class GameX5ShareChannelListener implements
        InviteFriendsDialog.ShareListener {
  private final GameX5Activity activity;

  private GameX5ShareChannelListener(GameX5Activity activity) {
    this.activity = activity;
  }

  public static InviteFriendsDialog.ShareListener create(
          GameX5Activity activity) {
    return new GameX5ShareChannelListener(
            activity);
  }

  @Override
  public void onShare(ShareHelper.ShareChannel channel) {
    activity.shareTo(channel);
  }
}
