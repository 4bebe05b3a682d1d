/*
 * Click listener whose only action is to dismiss the dialog it was built with. UiHelper uses it as
 * the cancel button of the mobile-data confirmation dialog.
 */
package com.dallevex.biuu.common;

import android.view.View;

import com.dallevex.biuu.view.AlertDialogBuilder;

final class DialogDismissListener implements View.OnClickListener {

    private final AlertDialogBuilder dialog;

    private DialogDismissListener(AlertDialogBuilder dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(AlertDialogBuilder dialog) {
        return new DialogDismissListener(dialog);
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
