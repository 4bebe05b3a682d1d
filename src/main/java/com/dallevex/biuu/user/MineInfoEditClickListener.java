package com.dallevex.biuu.user;

import android.view.View;

import com.dallevex.biuu.user.view.BirthDialog;

/**
 * Dismisses its BirthDialog, as MineInfoEditActivity's cancel click does. It holds no activity
 * reference.
 */
final class MineInfoEditClickListener implements View.OnClickListener {
    private final BirthDialog birthDialog;

    private MineInfoEditClickListener(BirthDialog birthDialog) {
        this.birthDialog = birthDialog;
    }

    public static View.OnClickListener create(BirthDialog birthDialog) {
        return new MineInfoEditClickListener(birthDialog);
    }

    @Override
    public void onClick(View view) {
        birthDialog.dismiss();
    }
}
