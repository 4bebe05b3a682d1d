/*
 * Click handler that passes each click to ResetPasswordActivity.onNotRegisteredConfirm, together
 * with the dialog builder and the clicked view, so the activity decides what the click does.
 */
package com.dallevex.biuu.user;

import android.view.View;

import com.dallevex.biuu.view.AlertDialogBuilder;

final class ResetPasswordViewClickListener implements View.OnClickListener {
    private final ResetPasswordActivity activity;
    private final AlertDialogBuilder dialogBuilder;

    private ResetPasswordViewClickListener(ResetPasswordActivity activity, AlertDialogBuilder dialogBuilder) {
        this.activity = activity;
        this.dialogBuilder = dialogBuilder;
    }

    public static View.OnClickListener create(ResetPasswordActivity activity, AlertDialogBuilder dialogBuilder) {
        return new ResetPasswordViewClickListener(activity, dialogBuilder);
    }

    @Override
    public void onClick(View view) {
        // This handler does not dismiss the dialog itself; it passes the builder on instead.
        activity.onNotRegisteredConfirm(dialogBuilder, view);
    }
}
