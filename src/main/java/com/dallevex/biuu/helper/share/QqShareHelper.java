/*
 * Shares to QQ friends through the Tencent SDK, either as a link card with a title, summary and
 * image (shareContent) or as a local image alone (shareImage). shareContent writes a Bitmap to a
 * temporary PNG and goes through doShareWithCleanup, whose callbacks post a result code to
 * resultHandler, notify the optional ShareListener and delete that file. shareImage uses doShare,
 * whose callbacks only post the result code and leave the caller's file alone. Results arrive only
 * once the host activity forwards onActivityResult here.
 */
package com.dallevex.biuu.helper.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.apkfuns.logutils.LogUtils;
import com.dallevex.biuu.R;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.ShareHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.UUID;

public class QqShareHelper implements ShareHandler {
    private static final String TAG = " RecordMaster_QQSharer ";
    private Tencent tencent;
    private Activity activity;

    private QqShareResultHandler resultHandler;

    private ShareListener listener;

    /**
     * Leaves listener null, so only toasts report the outcome.
     */
    public QqShareHelper(Activity activity) {
        this.activity = activity;
        this.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.activity);
        resultHandler = new QqShareResultHandler(this.activity);
    }

    @Override
    public void shareContent(String title, String desc, Object image, String url) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);
        // Unlike the QQ Zone helper, the link card names the app. A Bitmap goes in as
        // imageLocalUrl, while a string is sent as imageUrl.
        params.putString("appName", activity.getString(R.string.app_internal_name));
        String path = "";
        // The Bitmap is saved under a random UUID name. A failed save posts RESULT_FAILURE and
        // returns before the SDK or the listener is involved.
        if (image instanceof Bitmap) {
            String storagePath = AppUtils.getStorageDir() + ShareHelper.SHARE_QQ_DIR;
            File file = new File(storagePath);
            if (!file.exists()) {
                file.mkdir();
            }
            path = storagePath + UUID.randomUUID().toString() + ".png";
            if (!AppUtils.saveBitmap((Bitmap) image, path)) {
                resultHandler.sendEmptyMessage(RESULT_FAILURE);
                return;
            }
            params.putString("imageLocalUrl", path);
        } else {
            // Any non-Bitmap image is cast to String, so other types throw ClassCastException.
            // path stays empty, so nothing is deleted later.
            params.putString("imageUrl", (String) image);
        }
        doShareWithCleanup(activity, params, path);

    }

    @Override
    public void shareImage(String path) {
        Bundle params = new Bundle();
        // The path is the caller's file: doShare never deletes it and never calls the
        // ShareListener.
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", path);
        params.putString("appName", activity.getString(R.string.app_name));
        doShare(activity, params);
    }

    private void doShare(Activity activity, Bundle params) {
        tencent.shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onCancel() {
                Message msg = new Message();
                msg.what = RESULT_CANCEL;
                resultHandler.sendMessage(msg);
            }

            @Override
            public void onComplete(Object response) {
                Message msg = new Message();
                msg.what = RESULT_SUCCESS;
                resultHandler.sendMessage(msg);
            }

            @Override
            public void onError(UiError e) {
                Message msg = new Message();
                msg.what = RESULT_FAILURE;
                resultHandler.sendMessage(msg);
            }

        });
    }

    /**
     * Each callback posts its result code, then notifies the listener if there is one, then
     * deletes the temporary PNG. An empty path skips the deletion.
     */
    private void doShareWithCleanup(Activity activity, Bundle params, String path) {
        tencent.shareToQQ(activity, params, new IUiListener() {
            private void deleteFile(String path) {
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }

            @Override
            public void onCancel() {
                LogUtils.d("qq friedn share onCancel: ");
                Message msg = new Message();
                msg.what = RESULT_CANCEL;
                resultHandler.sendMessage(msg);
                if (listener != null)
                    listener.onCancel();
                deleteFile(path);
            }

            @Override
            public void onComplete(Object response) {
                LogUtils.d("qq friedn share onComplete: ");
                Message msg = new Message();
                msg.what = RESULT_SUCCESS;
                resultHandler.sendMessage(msg);
                if (listener != null)
                    listener.onComplete();
                deleteFile(path);
            }

            @Override
            public void onError(UiError e) {
                // Only this error path logs the full UiError.
                LogUtils.e(e);
                LogUtils.d("qq friedn share onError: ");
                Message msg = new Message();
                msg.what = RESULT_FAILURE;
                resultHandler.sendMessage(msg);
                if (listener != null)
                    listener.onError();
                deleteFile(path);
            }

        });
    }

    @Override
    public void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        if (tencent != null)
            tencent.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Same setup as the one-argument constructor plus a listener, which may be null.
     */
    public QqShareHelper(Activity activity, ShareListener listener) {
        this.listener = listener;
        this.activity = activity;
        this.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.activity);
        resultHandler = new QqShareResultHandler(this.activity);
    }

    /**
     * Holds the activity weakly and uses it only as a liveness check. Toasts appear only while it
     * is still reachable and are built on the application context; otherwise the code is just
     * logged.
     */
    static class QqShareResultHandler extends Handler {
        private final WeakReference<Activity> activityRef;

        QqShareResultHandler(Activity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                Activity activity = activityRef.get();
                if (activity != null) {

                    LogUtils.d("qq friedn share result: " + msg.what);
                    // The three codes are distinct, so at most one of these checks shows a toast.
                    if (msg.what == ShareHandler.RESULT_FAILURE) {
                        Toast.makeText(AppUtils.getAppContext(), R.string.share_faild, Toast.LENGTH_SHORT).show();
                    }
                    if (msg.what == ShareHandler.RESULT_SUCCESS) {
                        Toast.makeText(AppUtils.getAppContext(), R.string.share_success, Toast.LENGTH_SHORT).show();
                    }
                    if (msg.what == ShareHandler.RESULT_CANCEL) {
                        Toast.makeText(AppUtils.getAppContext(), R.string.share_cancel, Toast.LENGTH_SHORT).show();
                    }
                    super.handleMessage(msg);
                } else {
                    LogUtils.d("qq friedn share result: " + msg.what);
                }
            }

        }
    }


}
