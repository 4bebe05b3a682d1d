/*
 * Turns a dialog cancel into a call to RegisterActivity.onDialogDismiss with the same dialog;
 * create is the only way to build one and returns just the OnCancelListener interface.
 */
package com.dallevex.biuu.user;

import android.content.DialogInterface;

final class RegisterCancelListener implements DialogInterface.OnCancelListener {
    private final RegisterActivity activity;

    private RegisterCancelListener(RegisterActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnCancelListener create(RegisterActivity activity) {
        return new RegisterCancelListener(activity);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.onDialogDismiss(dialog);
    }
}
