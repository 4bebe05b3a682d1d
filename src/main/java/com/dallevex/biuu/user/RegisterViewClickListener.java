/*
 * Routes a click to RegisterActivity.onAlreadyRegisteredConfirm, handing over the
 * AlertDialogBuilder captured at creation together with the clicked view. It does not dismiss the
 * builder itself; that is left to the activity.
 */
package com.dallevex.biuu.user;

import android.view.View;

import com.dallevex.biuu.view.AlertDialogBuilder;

final class RegisterViewClickListener implements View.OnClickListener {
    private final RegisterActivity activity;
    private final AlertDialogBuilder dialogBuilder;

    private RegisterViewClickListener(RegisterActivity activity, AlertDialogBuilder dialogBuilder) {
        this.activity = activity;
        this.dialogBuilder = dialogBuilder;
    }

    public static View.OnClickListener create(RegisterActivity activity, AlertDialogBuilder dialogBuilder) {
        return new RegisterViewClickListener(activity, dialogBuilder);
    }

    @Override
    public void onClick(View view) {
        activity.onAlreadyRegisteredConfirm(dialogBuilder, view);
    }
}
