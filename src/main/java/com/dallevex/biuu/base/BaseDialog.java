/*
 * Base AlertDialog for the app's dialogs; the context-only and context-plus-int constructors build
 * it with the FullWidthDialog style, while the third hands cancelable and the cancel listener to
 * AlertDialog.
 */
package com.dallevex.biuu.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dallevex.biuu.R;

public class BaseDialog extends AlertDialog {

    protected BaseDialog(Context context) {
        super(context, R.style.FullWidthDialog);
    }

    protected BaseDialog(Context context, int themeResId) {
        super(context, R.style.FullWidthDialog);
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
