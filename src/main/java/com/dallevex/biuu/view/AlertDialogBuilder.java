/*
 * Wraps a platform Dialog built from the alert layout, which has one text area and up to two
 * buttons. The title, button text, visibility and listener setters only store values. show() looks
 * up the views, applies those values and then shows the dialog, so values stored after a show take
 * effect only on the next show. The cancelable and touch-outside setters are the exception: they
 * apply to the dialog at once. The builder is click listener for both buttons and cancel listener
 * for the dialog, and forwards each event to the caller's listener or, for buttons without one,
 * dismisses.
 */
package com.dallevex.biuu.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.biuu.R;

/**
 * Alert dialog based on Dialog
 */
public class AlertDialogBuilder implements DialogInterface.OnCancelListener, View.OnClickListener {

    /**
     * Created once in the constructor; every show() call reuses this same dialog instance.
     */
    private final Dialog dialog;
    private final Context context;

    private String title;
    /**
     * Both flags default to true, so a dialog shows two buttons unless one is switched off.
     */
    private boolean showCancelButton = true;
    private boolean showOkButton = true;

    private String cancelText;
    private String okText;

    private View.OnClickListener cancelClickListener;
    private View.OnClickListener okClickListener;

    private TextView contentView;
    private ImageView splitLine;
    private TextView cancelButton;
    private TextView okButton;
    private DialogInterface.OnCancelListener cancelCallback;

    public AlertDialogBuilder(Context context) {
        dialog = new Dialog(context);
        // The title feature is removed before setContentView, because window features must be
        // requested before content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert);
        this.context = context;
    }

    public void setTitleRes(int resId) {
        // The string is resolved at call time, so the stored text does not follow later resource
        // changes.
        title = context.getResources().getString(resId);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Set the cancel text
     * @param resId the text resource id to be localized
     */
    public void setCancelTextRes(int resId) {
        this.cancelText = context.getResources().getString(resId);
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    /**
     * Set okText
     * @param resId the text resource id to be localized
     */
    public void setOkTextRes(int resId) {
        this.okText = context.getResources().getString(resId);
    }

    public void setOkText(String okText) {
        this.okText = okText;
    }

    public void setShowCancelButton(boolean showCancelButton) {
        this.showCancelButton = showCancelButton;
    }

    public void setShowOkButton(boolean showOkButton) {
        this.showOkButton = showOkButton;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        // Unlike the text setters, this and setCancelable act on the dialog immediately rather
        // than at show().
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        cancelClickListener = listener;
    }

    public void setOkClickListener(View.OnClickListener listener) {
        okClickListener = listener;
    }

    public void setOnCancelCallback(DialogInterface.OnCancelListener callback) {
        cancelCallback = callback;
    }

    public void show() {
        // Views are looked up again on each show() call, and onClick compares against these fields
        // to tell the buttons apart.
        contentView = dialog.findViewById(R.id.text_content);
        splitLine = dialog.findViewById(R.id.image_split_line);
        cancelButton = dialog.findViewById(R.id.button_cancel);
        okButton = dialog.findViewById(R.id.button_ok);

        // The stored title is the body text, since the window title bar was removed in the
        // constructor.
        contentView.setText(title);
        // The split line is reset to visible here and hidden if either button is hidden, so it
        // appears only when both buttons show.
        splitLine.setVisibility(View.VISIBLE);

        if (showCancelButton) {
            cancelButton.setText(cancelText);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            splitLine.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
        if (showOkButton) {
            okButton.setText(okText);
            okButton.setVisibility(View.VISIBLE);
        } else {
            splitLine.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
        }
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        dialog.setOnCancelListener(this);
        try {
            dialog.show();
        } catch (Exception e) {}
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Dialog calls this for cancel events such as a back press or an allowed outside touch, not
     * for a plain dismiss() from a button.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (cancelCallback != null) {
            cancelCallback.onCancel(dialogInterface);
        }
    }

    @Override
    public void onClick(View view) {
        // With no listener the button just dismisses; a listener that is set replaces that default
        // and must dismiss the dialog itself if needed.
        if (view.equals(cancelButton)) {
            if (cancelClickListener != null) {
                cancelClickListener.onClick(view);
            } else {
                this.dismiss();
            }
        } else if (view.equals(okButton)) {
            if (okClickListener != null) {
                okClickListener.onClick(view);
            } else {
                dismiss();
            }
        }
    }
}
