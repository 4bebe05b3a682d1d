/*
 * Shares a link with a title, summary and image to QQ Zone through the Tencent SDK. shareContent
 * builds the request bundle, first writing a Bitmap image to a temporary PNG when needed, and
 * shareToZone submits it. The SDK answers on an anonymous listener that posts a result code to
 * resultHandler for a toast, notifies the optional ShareListener and deletes the temporary file.
 * The host activity has to pass its onActivityResult to this object for the SDK to report back.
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
import java.util.ArrayList;
import java.util.UUID;

public class QZoneShareHelper implements ShareHandler {
    private Tencent tencent;

    private ShareListener listener;

    private Activity activity;

    /**
     * Built with Handler's no-argument constructor, so it runs on the looper of the thread that
     * constructed this helper; that thread must have a looper.
     */
    private QZoneShareResultHandler resultHandler;

    @Override
    public void shareContent(String title, String desc, Object image, String url) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);
        ArrayList<String> imgUrls = new ArrayList<>();
        String path = "";
        // A Bitmap is saved under the share directory with a random UUID file name, so repeated
        // shares don't collide. Any other image is cast to String and sent as a URL, and a type
        // other than String throws ClassCastException.
        if (image instanceof Bitmap) {
            String storagePath = AppUtils.getStorageDir() + ShareHelper.SHARE_QQ_DIR;
            File file = new File(storagePath);
            if (!file.exists()) {
                // mkdir creates only the last directory level, so the storage directory itself
                // must already exist.
                file.mkdir();
            }
            path = storagePath + UUID.randomUUID().toString() + ".png";
            if (!AppUtils.saveBitmap((Bitmap) image, path)) {
                // On a failed save only the failure toast is posted: the SDK is not called and the
                // ShareListener hears nothing.
                resultHandler.sendEmptyMessage(RESULT_FAILURE);
                return;
            }
            imgUrls.add(path);
        } else {
            // path stays empty for URL images, which tells deleteFile there is nothing to remove.
            imgUrls.add((String) image);
        }
        params.putStringArrayList("imageUrl", imgUrls);
        shareToZone(params, path);
    }

    @Override
    public void shareImage(String path) {

    }

    @Override
    public void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        // Forwarding lets the SDK finish the share flow and fire the IUiListener given to
        // shareToQzone.
        if (tencent != null)
            tencent.onActivityResult(requestCode, resultCode, data);
    }

    private void shareToZone(Bundle params, String path) {
        // Every callback does the same three steps in order: post the result code for the toast,
        // notify the listener if one was given, then delete the temporary PNG.
        tencent.shareToQzone(activity, params, new IUiListener() {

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
                LogUtils.d("qq zone share onCancel: ");
                Message msg = new Message();
                msg.what = RESULT_CANCEL;
                resultHandler.sendMessage(msg);
                if (listener != null)
                    listener.onCancel();
                deleteFile(path);
            }

            @Override
            public void onError(UiError e) {
                LogUtils.d("qq zone share onError: ");
                Message msg = new Message();
                msg.what = RESULT_FAILURE;
                resultHandler.sendMessage(msg);
                if (listener != null)
                    listener.onError();
                deleteFile(path);
            }

            @Override
            public void onComplete(Object response) {
                LogUtils.d("qq zone share onComplete: ");
                Message msg = new Message();
                msg.what = RESULT_SUCCESS;
                resultHandler.sendMessage(msg);
                if (listener != null)
                    listener.onComplete();
                deleteFile(path);
            }

        });
    }

    /**
     * The listener may be null, and every callback checks it before use.
     */
    public QZoneShareHelper(Activity activity, ShareListener listener) {
        this.listener = listener;
        this.activity = activity;
        this.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.activity);
        resultHandler = new QZoneShareResultHandler(this.activity);
    }

    /**
     * Holds the activity weakly so a pending message doesn't keep it alive. When the activity is
     * gone, the result is only logged and no toast appears.
     */
    static class QZoneShareResultHandler extends Handler {
        private final WeakReference<Activity> activityRef;

        QZoneShareResultHandler(Activity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {

                Activity activity = activityRef.get();
                if (activity == null) {
                    LogUtils.d("qq zone share return: " + msg.what);
                } else {
                    LogUtils.d("qq zone share result: " + msg.what);
                    // Maps the ShareHandler codes to toasts; any other what value is only logged.
                    if (msg.what == ShareHandler.RESULT_FAILURE) {
                        Toast.makeText(activity, R.string.share_faild, Toast.LENGTH_SHORT).show();
                    } else if (msg.what == ShareHandler.RESULT_SUCCESS) {
                        Toast.makeText(activity, R.string.share_success, Toast.LENGTH_SHORT).show();
                    } else if (msg.what == ShareHandler.RESULT_CANCEL) {
                        Toast.makeText(activity, R.string.share_cancel, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
