package com.dallevex.biuu.user;

import android.view.View;

import com.dallevex.biuu.user.view.BirthDialog;

/**
 * Passes each click, together with its BirthDialog, to the static
 * MineInfoEditActivity.onBirthDialogClick. It holds no activity reference.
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
        MineInfoEditActivity.onBirthDialogClick(birthDialog, view);
    }
}
