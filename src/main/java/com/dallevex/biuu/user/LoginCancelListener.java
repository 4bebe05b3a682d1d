/*
 * Forwards a dialog cancel to LoginActivity.onDialogCancel with the same dialog; the private
 * constructor makes the static create the only way to obtain one.
 */
package com.dallevex.biuu.user;

import android.content.DialogInterface;

final class LoginCancelListener implements DialogInterface.OnCancelListener {
    private final LoginActivity activity;

    private LoginCancelListener(LoginActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnCancelListener create(LoginActivity activity) {
        return new LoginCancelListener(activity);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.onDialogCancel(dialog);
    }
}
