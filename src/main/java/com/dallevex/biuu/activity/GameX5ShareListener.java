/*
 * Carries one fixed set of share values (title, body text, image URL and link URL) from when the
 * listener is built to when a channel is picked in the invite dialog. create captures the strings
 * once. Each onShare then hands them unchanged, with the chosen channel, to
 * GameX5Activity.shareGameTo, so repeated picks reuse the same values.
 */
package com.dallevex.biuu.activity;

import com.dallevex.biuu.common.ShareHelper;
import com.dallevex.biuu.view.InviteFriendsDialog;

final class GameX5ShareListener implements
        InviteFriendsDialog.ShareListener {
  private final GameX5Activity activity;
  private final String title;
  private final String content;
  private final String imageUrl;
  private final String linkUrl;

  private GameX5ShareListener(GameX5Activity activity,
                              String title,
                              String content,
                              String imageUrl,
                              String linkUrl) {
    this.activity = activity;
    this.title = title;
    this.content = content;
    this.imageUrl = imageUrl;
    this.linkUrl = linkUrl;
  }

  public static InviteFriendsDialog.ShareListener create(
          GameX5Activity activity,
          String title,
          String content,
          String imageUrl,
          String linkUrl) {
    return new GameX5ShareListener(
            activity,
            title,
            content,
            imageUrl,
            linkUrl);
  }

  @Override
  public void onShare(ShareHelper.ShareChannel channel) {
    activity.shareGameTo(title, content, imageUrl, linkUrl, channel);
  }
}
