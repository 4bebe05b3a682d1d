/*
 * Passes each Uri chosen through a BaseDialog straight to MineInfoEditActivity.setPortraitUri; the
 * listener keeps only the activity reference, handed over once through the static create factory.
 */
package com.dallevex.biuu.user;

import android.net.Uri;

import com.dallevex.biuu.user.view.BaseDialog;

final class MineInfoEditUriListener implements BaseDialog.UriSelectListener {
    private final MineInfoEditActivity activity;

    private MineInfoEditUriListener(MineInfoEditActivity activity) {
        this.activity = activity;
    }

    public static BaseDialog.UriSelectListener create(MineInfoEditActivity activity) {
        return new MineInfoEditUriListener(activity);
    }

    @Override
    public void onUriSelected(Uri uri) {
        activity.setPortraitUri(uri);
    }
}
