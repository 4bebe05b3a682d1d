/*
 * Adapts the invite dialog's share listener to the web view activity: each onShare call passes the
 * chosen share channel straight to the activity's shareTo method, and instances come only from
 * create.
 */
package com.dallevex.biuu.activity;

import com.dallevex.biuu.common.ShareHelper;
import com.dallevex.biuu.view.InviteFriendsDialog;

final class WebViewCallback implements InviteFriendsDialog.ShareListener {
    private final WebViewActivity activity;

    private WebViewCallback(WebViewActivity activity) {
        this.activity = activity;
    }

    public static InviteFriendsDialog.ShareListener create(WebViewActivity activity) {
        return new WebViewCallback(activity);
    }

    @Override
    public void onShare(ShareHelper.ShareChannel shareChannel) {
        activity.shareTo(shareChannel);
    }
}
