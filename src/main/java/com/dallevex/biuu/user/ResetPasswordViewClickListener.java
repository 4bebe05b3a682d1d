package com.dallevex.biuu.user;

import android.view.View;

import com.dallevex.biuu.view.AlertDialogBuilder;

final class ResetPasswordViewClickListener implements View.OnClickListener {
    private final ResetPasswordActivity activity;
    private final AlertDialogBuilder button;

    private ResetPasswordViewClickListener(ResetPasswordActivity activity, AlertDialogBuilder button) {
        this.activity = activity;
        this.button = button;
    }

    public static View.OnClickListener create(ResetPasswordActivity activity, AlertDialogBuilder button) {
        return new ResetPasswordViewClickListener(activity, button);
    }

    @Override
    public void onClick(View view) {
        activity.onNotRegisteredConfirm(button, view);
    }
}
