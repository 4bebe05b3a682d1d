/*
 * Implements OnCancelListener, so it runs when the dialog is cancelled. It forwards that dialog to
 * ValidationPhoneActivity.onDialogCancel and is built through create.
 */
package com.dallevex.biuu.user;

import android.content.DialogInterface;

final class ValidationPhoneDismissListener implements DialogInterface.OnCancelListener {
    private final ValidationPhoneActivity activity;

    private ValidationPhoneDismissListener(ValidationPhoneActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnCancelListener create(ValidationPhoneActivity activity) {
        return new ValidationPhoneDismissListener(activity);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.onDialogCancel(dialog);
    }
}
