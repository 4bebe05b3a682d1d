/*
 * Wraps a plain Dialog that offers two source choices at the bottom of the screen. The constructor
 * builds the dialog and sets its layout. show() then sizes the window, wires both options to
 * onClick and displays it. A tap reports 1 or 2 to the SourceSelectListener and closes the dialog.
 */
package com.dallevex.biuu.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallevex.biuu.R;

public class SourceSelectDialog implements View.OnClickListener{
    private Dialog dialog;
    private Context context;
    private TextView fromNetView;
    private TextView fromSelfView;
    private SourceSelectListener listener;

    public void setListener(SourceSelectListener listener) {
        this.listener = listener;
    }

    public SourceSelectDialog(Context context) {
        this.context = context;
        this.dialog = new Dialog(context, R.style.FullWidthDialog);
        // The no-title feature is requested before setContentView, the order Dialog requires.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.dialog_game_upload_source_select);
    }

    private void configureWindow() {
        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        // Clearing the decor padding lets the content reach both screen edges.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
    }

    public void show() {
        configureWindow();

        // Views are looked up and wired on each show, so clicks only work after show(); the
        // listener is read at click time, so it may be set later.
        fromNetView = dialog.findViewById(R.id.source_from_net_id);
        fromSelfView = dialog.findViewById(R.id.source_from_self_id);
        fromNetView.setOnClickListener(this);
        fromSelfView.setOnClickListener(this);
        dialog.show();
    }

    public void dismiss() {
        // Does nothing unless the dialog is showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The source_from_net_id view reports 1 and the source_from_self_id view reports 2; any
        // other view is ignored.
        if (v.equals(fromNetView)) {
            if (listener != null) {
                listener.onSourceSelected(1);
            }
            dismiss();
        } else if (v.equals(fromSelfView)) {
            if (listener != null) {
                listener.onSourceSelected(2);
            }
            dismiss();
        }
    }

    /**
     * source is 1 or 2, as sent by onClick.
     */
    public interface SourceSelectListener {
        void onSourceSelected(int source);
    }
}
