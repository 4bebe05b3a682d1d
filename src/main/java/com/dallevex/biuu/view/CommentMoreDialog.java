/*
 * Shows a full-width panel at the bottom of the screen with a cancel button and a report-comment
 * button. Callers attach listeners through chainable setters. onCreate inflates the layout, binds
 * both buttons to this dialog and sizes the window. Each button press first runs the caller's
 * listener for that button, if one is set, and then dismisses the dialog.
 */
package com.dallevex.biuu.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallevex.biuu.R;

public class CommentMoreDialog extends AlertDialog implements View.OnClickListener {

    private TextView cancelButton;
    private TextView reportButton;

    private View.OnClickListener cancelListener;
    private View.OnClickListener reportListener;

    public CommentMoreDialog setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public CommentMoreDialog setReportListener(View.OnClickListener listener) {
        reportListener = listener;
        return this;
    }

    public CommentMoreDialog(Context context) {
        // The FullWidthDialog style is applied at construction; setupWindow then fixes gravity and
        // size.
        super(context, R.style.FullWidthDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comment_more);
        cancelButton = findViewById(R.id.btn_cancel);
        reportButton = findViewById(R.id.btn_report_comment);
        cancelButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);

        setupWindow();
    }

    /**
     * Called from onCreate after setContentView, when the window exists; bottom gravity with
     * MATCH_PARENT width and WRAP_CONTENT height gives a full-width panel sized to its content.
     */
    private void setupWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onClick(View view) {
        // The caller's listener runs before dismiss(), so it sees the dialog still showing.
        if (view.equals(cancelButton)) {
            if (cancelListener != null) {
                cancelListener.onClick(cancelButton);
            }
            dismiss();
        } else if (view.equals(reportButton)) {
            if (reportListener != null) {
                reportListener.onClick(reportButton);
            }
            dismiss();
        }
    }

}
