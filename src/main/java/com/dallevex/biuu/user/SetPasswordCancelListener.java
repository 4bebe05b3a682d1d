/*
 * Cancel listener that forwards the cancelled DialogInterface to
 * SetPasswordActivity.onDialogCancel. It holds only the activity reference and is built through
 * create.
 */
package com.dallevex.biuu.user;

import android.content.DialogInterface;

final class SetPasswordCancelListener implements DialogInterface.OnCancelListener {
    private final SetPasswordActivity activity;

    private SetPasswordCancelListener(SetPasswordActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnCancelListener create(SetPasswordActivity activity) {
        return new SetPasswordCancelListener(activity);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.onDialogCancel(dialog);
    }
}
