/*
 * Cancel listener that sends a dialog's cancel to ValidationPhoneActivity.onDialogDismiss.
 * ValidationPhoneDismissListener sends the same event to onDialogCancel instead, so swapping the
 * two changes which activity method runs.
 */
package com.dallevex.biuu.user;

import android.content.DialogInterface;

final class ValidationPhoneCancelListener implements DialogInterface.OnCancelListener {
    private final ValidationPhoneActivity activity;

    private ValidationPhoneCancelListener(ValidationPhoneActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnCancelListener create(ValidationPhoneActivity activity) {
        return new ValidationPhoneCancelListener(activity);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.onDialogDismiss(dialog);
    }
}
