/*
 * Shows a full-width bottom panel of share buttons plus a cancel button. onCreate inflates the
 * layout, routes every button through onClick, and pins the window to the bottom. A share click
 * maps the tapped view to a ShareChannel, hands it to the ShareListener and closes the panel. The
 * optional dismiss callback receives the cancel button as its view, both on a cancel click and
 * from onDismiss.
 */
package com.dallevex.biuu.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallevex.biuu.R;
import com.dallevex.biuu.common.ShareHelper;

/**
 * @description 邀请好友分享面板
 */
public class InviteFriendsDialog extends AlertDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    private ShareListener listener;
    private View.OnClickListener dismissCallback;

    private TextView weixinCircleButton;
    private TextView weixinButton;
    private TextView weiboButton;
    private TextView qzoneButton;
    private TextView qqButton;
    private TextView cancelButton;

    private Context context;

    public InviteFriendsDialog(Context context) {
        // The FullWidthDialog style supplies the theme, while the window size itself is set in
        // setupWindow.
        super(context, R.style.FullWidthDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invite_friends);

        weixinCircleButton = findViewById(R.id.btn_weixin_circle);
        weixinButton = findViewById(R.id.btn_weixin);
        weiboButton = findViewById(R.id.btn_sina_weibo);
        qzoneButton = findViewById(R.id.btn_qzone);
        qqButton = findViewById(R.id.btn_qq);
        cancelButton = findViewById(R.id.btn_cancel);
        // All six buttons share this dialog as their click handler; onClick tells them apart by
        // identity.
        cancelButton.setOnClickListener(this);

        weixinCircleButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        qzoneButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        // Registering itself means any path that dismisses the dialog reaches onDismiss.
        setOnDismissListener(this);

        // Makes the window span the screen width and wrap its content height, anchored at the
        // bottom.
        setupWindow();
    }

    private void setupWindow() {
        Window win = getWindow();
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    public void setDismissCallback(View.OnClickListener dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissCallback != null) {
            // Passes the cancel button as the view, so the callback gets the same argument here as
            // on a cancel click.
            dismissCallback.onClick(cancelButton);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(cancelButton)) {
            //取消分享
            if (dismissCallback != null) {
                dismissCallback.onClick(cancelButton);
            }
            // dismiss() in turn fires onDismiss through the listener set in onCreate.
            dismiss();
        } else {
            //获取分享渠道
            ShareHelper.ShareChannel shareChannel = ShareHelper.ShareChannel.WEIXIN_CIRCLE;
            if (v.equals(weixinCircleButton)) {
                shareChannel = ShareHelper.ShareChannel.WEIXIN_CIRCLE;
            } else if (v.equals(weixinButton)) {
                shareChannel = ShareHelper.ShareChannel.WEIXIN;
            } else if (v.equals(weiboButton)) {
                shareChannel = ShareHelper.ShareChannel.SINA;
            } else if (v.equals(qzoneButton)) {
                shareChannel = ShareHelper.ShareChannel.QZONE;
            } else if (v.equals(qqButton)) {
                shareChannel = ShareHelper.ShareChannel.QQ;
            }
            if (listener != null) {
                listener.onShare(shareChannel);
            }
            // Closes only after notifying, so the listener runs while the dialog is still showing.
            dismiss();
        }
    }

    /**
     * Receives the channel the user picked; a null listener means share taps just close the panel.
     */
    public interface ShareListener {
        void onShare(ShareHelper.ShareChannel shareChannel);
    }
}
