/*
 * Relays a BirthDialog date selection to MineInfoEditActivity.onBirthdaySelected. It adds the
 * UserInfo and dialog captured by create to the view and date string the dialog reports. Because
 * those references are fixed at creation, one listener serves one dialog and one UserInfo object.
 */
package com.dallevex.biuu.user;

import android.view.View;

import com.dallevex.biuu.retrofit.bean.UserInfo;
import com.dallevex.biuu.user.view.BirthDialog;

final class MineInfoEditCallbackListener implements BirthDialog.DateSelectListener {
    private final MineInfoEditActivity activity;
    private final UserInfo userInfo;
    private final BirthDialog birthDialog;

    private MineInfoEditCallbackListener(MineInfoEditActivity activity, UserInfo userInfo, BirthDialog birthDialog) {
        this.activity = activity;
        this.userInfo = userInfo;
        this.birthDialog = birthDialog;
    }

    public static BirthDialog.DateSelectListener create(MineInfoEditActivity activity, UserInfo userInfo, BirthDialog birthDialog) {
        return new MineInfoEditCallbackListener(activity, userInfo, birthDialog);
    }

    @Override
    public void onDateSelected(View view, String date) {
        activity.onBirthdaySelected(userInfo, birthDialog, view, date);
    }
}
