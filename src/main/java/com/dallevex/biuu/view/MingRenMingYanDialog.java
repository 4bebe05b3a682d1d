/*
 * Shows a MingRenMingYanInfo record in a full-width dialog: the content text, an optional author
 * line, and a close button. The dialog and its layout are created once in the constructor. Each
 * show() call looks up the views, fills them from the given record and shows the same dialog, and
 * the close button dismisses it through onClick.
 */
package com.dallevex.biuu.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.biuu.R;
import com.dallevex.biuu.retrofit.bean.MingRenMingYanInfo;

public class MingRenMingYanDialog implements View.OnClickListener {

    private final Dialog dialog;
    private final Context context;

    private TextView contentView;
    private TextView authorView;

    private ImageView closeButton;

    public MingRenMingYanDialog(Context context) {
        dialog = new Dialog(context, R.style.FullWidthDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert_mrmy);
        this.context = context;
    }

    public void show(MingRenMingYanInfo info) {
        contentView = dialog.findViewById(R.id.text_content);
        authorView = dialog.findViewById(R.id.text_author);
        closeButton = dialog.findViewById(R.id.btn_close);

        // A null record or empty content returns before the close listener is attached or the
        // dialog is shown, so nothing appears.
        if (info == null || TextUtils.isEmpty(info.content)) {
            return;
        }
        contentView.setText(info.content);
        if (!TextUtils.isEmpty(info.author)) {
            // The author is inserted into the localized center_line_author format string, so the
            // resource decides where the name sits in the line.
            String authorText = String.format(context.getResources().getString(R.string.center_line_author), info.author);
            authorView.setText(authorText);
            authorView.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the author row from layout, so a quote without an author leaves no
            // blank line.
            authorView.setVisibility(View.GONE);
        }

        closeButton.setOnClickListener(this);

        try {
            dialog.show();
        } catch (Exception e) {}
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view.equals(closeButton)) {
            dismiss();
        }
    }
}
