/*
 * Forwards a dialog cancel to ResetPasswordActivity.onDialogDismiss, passing the cancelled dialog
 * along; the private constructor leaves the static create factory as the only way to obtain one.
 */
package com.dallevex.biuu.user;

import android.content.DialogInterface;

final class ResetPasswordCancelListener implements DialogInterface.OnCancelListener {
    private final ResetPasswordActivity activity;

    private ResetPasswordCancelListener(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnCancelListener create(ResetPasswordActivity activity) {
        return new ResetPasswordCancelListener(activity);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.onDialogDismiss(dialog);
    }
}
