package com.dallevex.biuu.user;

import android.view.View;

import com.dallevex.biuu.view.AlertDialogBuilder;

final class ResetPasswordButtonClickListener implements View.OnClickListener {
    private final AlertDialogBuilder button;

    private ResetPasswordButtonClickListener(AlertDialogBuilder button) {
        this.button = button;
    }

    public static View.OnClickListener create(AlertDialogBuilder button) {
        return new ResetPasswordButtonClickListener(button);
    }

    @Override
    public void onClick(View view) {
        button.dismiss();
    }
}
