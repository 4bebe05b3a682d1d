/*
 * Carries one fixed set of share values (title, body text, image URL and link URL) from when the
 * listener is built to when a channel is picked in the invite dialog. create captures the four
 * strings once. Each onShare then passes them unchanged, with the chosen channel, to
 * GameDetailActivity.shareTo, so every channel picked with this listener gets the same values.
 */
package com.dallevex.biuu.activity;

import com.dallevex.biuu.common.ShareHelper;
import com.dallevex.biuu.view.InviteFriendsDialog;

final class GameDetailShareListener implements
        InviteFriendsDialog.ShareListener {
  private final GameDetailActivity activity;
  private final String title;
  private final String content;
  private final String imageUrl;
  private final String linkUrl;

  private GameDetailShareListener(GameDetailActivity activity,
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
          GameDetailActivity activity,
          String title,
          String content,
          String imageUrl,
          String linkUrl) {
    return new GameDetailShareListener(
            activity,
            title,
            content,
            imageUrl,
            linkUrl);
  }

  @Override
  public void onShare(ShareHelper.ShareChannel channel) {
    activity.shareTo(title, content, imageUrl, linkUrl, channel);
  }
}
