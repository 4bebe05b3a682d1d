package com.dallevex.biuu.user;

import android.view.View;

import com.dallevex.biuu.view.AlertDialogBuilder;

/**
 * Dismisses the builder captured at creation, as RegisterActivity's cancel click does. It holds
 * no activity reference.
 */
final class RegisterHeaderClickListener implements View.OnClickListener {
    private final AlertDialogBuilder dialogBuilder;

    private RegisterHeaderClickListener(AlertDialogBuilder dialogBuilder) {
        this.dialogBuilder = dialogBuilder;
    }

    public static View.OnClickListener create(AlertDialogBuilder dialogBuilder) {
        return new RegisterHeaderClickListener(dialogBuilder);
    }

    @Override
    public void onClick(View view) {
        dialogBuilder.dismiss();
    }
}
