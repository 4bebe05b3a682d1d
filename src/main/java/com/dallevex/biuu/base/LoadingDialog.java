/*
 * Full-screen loading dialog with a title and an optional tips line. Every show overload with
 * arguments funnels into the six-argument form, which shows the dialog first so onCreate has
 * inflated the layout and found both text views before they are filled in. hide runs the stored
 * cancel listener after hiding, and the delayed hide methods post an empty message to a handler
 * that calls hide when it arrives. LoadingDialogController wraps a possibly null dialog and
 * forwards each call only when one is present.
 */
package com.dallevex.biuu.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallevex.biuu.R;
import com.dallevex.biuu.common.AppUtils;

public class LoadingDialog extends BaseDialog {
    /**
     * Delay in milliseconds used by hideDelayed.
     */
    private static final int DISMISS_DELAY = 1000;
    private TextView titleView;
    private TextView tipsView;
    /**
     * Separate from the listener given to setOnCancelListener: this one is called from hide, not
     * on a user cancel.
     */
    private DialogInterface.OnCancelListener cancelListener;

    public LoadingDialog(Context context) {
        super(context);
        titleView = null;
        tipsView = null;
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        titleView = null;
        tipsView = null;
    }
    public LoadingDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void show(String title, String tips, DialogInterface.OnCancelListener listener, DialogInterface.OnDismissListener dismissListener, DialogInterface.OnCancelListener cancelListener, boolean cancelable) {
        // super.show comes first because it triggers onCreate on first display, where titleView
        // and tipsView are assigned; setting text before that would hit null views.
        super.show();
        setCancelable(cancelable);
        setOnCancelListener(listener);
        setOnDismissListener(dismissListener);
        this.cancelListener = cancelListener;
        // Null or empty tips leave the tips view at whatever visibility the layout or an earlier
        // call gave it.
        if (!TextUtils.isEmpty(tips)) {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(tips);
        }
        titleView.setText(title);
    }

    public void show(String title, String tips, DialogInterface.OnCancelListener listener, DialogInterface.OnDismissListener dismissListener, DialogInterface.OnCancelListener cancelListener) {
        // Defaults cancelable to true.
        show(title, tips, listener, dismissListener, cancelListener, true);
    }

    public void show(String title, String tips, DialogInterface.OnCancelListener listener) {
        show(title, tips, listener, null, null);
    }

    public void show(int title, String tips, DialogInterface.OnCancelListener listener) {
        // Resolves the string resource through the application context before delegating.
        show(AppUtils.getAppContext().getString(title), tips, listener, null, null);
    }

    @Override
    public void hide() {
        super.hide();
        if (cancelListener != null) {
            cancelListener.onCancel(this);
        }
    }

    public void hideDelayed() {
        // The message carries no data and handleMessage ignores it, so each call schedules its own
        // hide.
        handler.sendEmptyMessageDelayed(0, DISMISS_DELAY);
    }

    public void hideAfter(long millisecond) {
        handler.sendEmptyMessageDelayed(0, millisecond);
    }

    public void hideAfterWithListener(long millisecond, DialogInterface.OnCancelListener listener) {
        // Replaces any listener set by show.
        this.cancelListener = listener;
        hideAfter(millisecond);
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the dialog and hides run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingDialog.this.hide();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the text and loading_tips_tv ids that show fills in.
        setContentView(R.layout.dialog_app_loading);
        titleView = findViewById(R.id.text);
        tipsView = findViewById(R.id.loading_tips_tv);


        Window window = getWindow();
        // Touches outside never cancel, while the back key still cancels when show's cancelable
        // flag is true.
        setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    /**
     * With a null dialog every method does nothing, so callers need not check before showing or
     * hiding.
     */
    public static class LoadingDialogController {
        private LoadingDialog dialog;

        public LoadingDialogController(LoadingDialog dialog) {
            this.dialog = dialog;
        }

        public void show(String title, String tips, DialogInterface.OnCancelListener listener, DialogInterface.OnDismissListener dismissListener, DialogInterface.OnCancelListener cancelListener, boolean cancelable) {
            if(dialog!=null) dialog.show(title, tips, listener, dismissListener, cancelListener, cancelable);
        }

        public void hideDelayed() {
            if(dialog!=null) dialog.hideDelayed();
        }

        public void hideAfter(long millisecond) {
            if(dialog!=null) dialog.hideAfter(millisecond);
        }

        public void hide() {
            if(dialog!=null) dialog.hide();
        }

        public void hideAfterWithListener(long millisecond, DialogInterface.OnCancelListener listener) {
            if(dialog!=null) dialog.hideAfterWithListener(millisecond, listener);
        }

        public void show(String title, String tips, DialogInterface.OnCancelListener listener, DialogInterface.OnDismissListener dismissListener, DialogInterface.OnCancelListener cancelListener) {
            if(dialog!=null) dialog.show(title, tips, listener, dismissListener, cancelListener);
        }

        public void show(String title, String tips, DialogInterface.OnCancelListener listener) {
            if(dialog!=null) dialog.show(title, tips, listener);
        }

        public void show(int title, String tips, DialogInterface.OnCancelListener listener) {
            if(dialog!=null) dialog.show(title, tips, listener);
        }

        public void dismiss() {
            if(dialog!=null) dialog.dismiss();
        }
        public void show()
        {
            if(dialog!=null)dialog.show();
        }
    }
}
