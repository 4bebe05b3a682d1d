/*
 * Click handler whose only effect is to dismiss the AlertDialogBuilder it was built with. The
 * constructor is private, so instances come only from create, and each keeps no state besides that
 * builder.
 */
package com.dallevex.biuu.user;

import android.view.View;

import com.dallevex.biuu.view.AlertDialogBuilder;

final class ResetPasswordButtonClickListener implements View.OnClickListener {
    private final AlertDialogBuilder dialogBuilder;

    private ResetPasswordButtonClickListener(AlertDialogBuilder dialogBuilder) {
        this.dialogBuilder = dialogBuilder;
    }

    public static View.OnClickListener create(AlertDialogBuilder dialogBuilder) {
        return new ResetPasswordButtonClickListener(dialogBuilder);
    }

    @Override
    public void onClick(View view) {
        dialogBuilder.dismiss();
    }
}
