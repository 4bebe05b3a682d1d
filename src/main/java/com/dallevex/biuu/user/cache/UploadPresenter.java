/*
 * Runs each upload on its own new thread and turns the HttpPostUtil callbacks into Messages, so
 * UserView is called only from the handler's thread. The listener parses a successful reply into
 * BaseResponse<UserInfo> and maps each outcome to a message code. UiHandler then dispatches to
 * onStart, onSuccess, onError or onTimeout. The handler holds the presenter weakly and every
 * branch checks for a view, so messages are dropped when the presenter is gone or no view is set.
 */
package com.dallevex.biuu.user.cache;

import android.os.Handler;
import android.os.Message;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallevex.biuu.common.AppInitHelper;
import com.dallevex.biuu.retrofit.base.BaseResponse;
import com.dallevex.biuu.retrofit.bean.UserInfo;
import com.dallevex.biuu.user.cache.HttpPostUtil.UploadListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public class UploadPresenter implements Uploader {
    /**
     * The caller sets this and the handler's thread reads it. It may be null, and results are then
     * discarded.
     */
    private UserView view;

    public void setView(UserView view) {
        this.view = view;
    }

    private static final int MSG_UPLOAD_START = 301;
    private static final int MSG_UPLOAD_SUCCESS = 302;
    private static final int MSG_UPLOAD_ERROR = 303;
    private static final int MSG_UPLOAD_EXCEPTION = 304;

    @Override
    public void upload(final String url, final Map<String, String> params, final String filePath) {
        // Each call creates a fresh thread and HttpPostUtil, so concurrent uploads share only
        // uploadListener and uiHandler.
        Thread uploadThread = new Thread() {
            @Override
            public void run() {
                HttpPostUtil httpPostUtil = new HttpPostUtil();
                httpPostUtil.setListener(uploadListener);
                httpPostUtil.upload(url, params, filePath);
            }
        };
        uploadThread.start();
    }

    private UploadListener uploadListener = new UploadListener() {
        @Override
        public void onUploadEvent(int what, long rcvLength, long fileSize, int responseCode, String response) {
            switch (what) {
                case UploadListener.CODE_START:
                    uiHandler.sendEmptyMessage(MSG_UPLOAD_START);
                    break;
                case UploadListener.CODE_PROGRESS:
                    // Progress events are ignored, so the view sees only the start and the final
                    // outcome.
                    break;
                case UploadListener.CODE_SUCCESS:
                    LogUtils.e(response);
                    try {
                        // A reply that is not valid JSON, or that parses to null so getStatus
                        // throws, is reported as an error carrying the HTTP code, which is 200 on
                        // this path.
                        BaseResponse<UserInfo> userResponse = new Gson().fromJson(response,
                                new TypeToken<BaseResponse<UserInfo>>() {
                                }.getType());
                        int status = userResponse.getStatus();
                        Message message = uiHandler.obtainMessage();
                        message.what = MSG_UPLOAD_SUCCESS;
                        // arg1 carries the server's status field, not the HTTP code.
                        message.arg1 = status;
                        //Do not use setData()
                        message.obj = userResponse;
                        message.sendToTarget();
                    } catch (Exception e) {
                        Message message = uiHandler.obtainMessage(MSG_UPLOAD_ERROR);
                        message.arg1 = responseCode;
                        uiHandler.sendMessage(message);
                    }
                    break;
                case UploadListener.CODE_FAILURE:
                    // CODE_EXCEPTION marks a thrown exception rather than an HTTP status, and it
                    // reaches the view as onTimeout.
                    if (responseCode == UploadListener.CODE_EXCEPTION) {
                        uiHandler.sendEmptyMessage(MSG_UPLOAD_EXCEPTION);
                    } else {
                        Message message = uiHandler.obtainMessage(MSG_UPLOAD_ERROR);
                        message.arg1 = responseCode;
                        uiHandler.sendMessage(message);
                    }
                    break;
                default:
                    AppInitHelper.reportUnexpected();
                    break;

            }
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread building the presenter, so the
     * presenter must be created on a thread that has one, normally the main thread.
     */
    private UiHandler uiHandler = new UiHandler(this);

    private static class UiHandler extends Handler {
        /**
         * Held weakly so that queued messages do not keep the presenter alive.
         */
        private WeakReference<UploadPresenter> presenterRef;

        public UiHandler(UploadPresenter uploadPresenter) {
            presenterRef = new WeakReference<>(uploadPresenter);
        }

        @Override
        public void handleMessage(Message msg) {
            UploadPresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }
            switch (msg.what) {
                case MSG_UPLOAD_START:
                    if (presenter.view != null) {
                        presenter.view.onStart();
                    }
                    break;
                case MSG_UPLOAD_ERROR:
                    if (presenter.view != null) {
                        // Codes of zero or below become -1, so arg1 0 gives -1; HTTP statuses pass
                        // through unchanged.
                        int errorCode = msg.arg1 > 0 ? msg.arg1 : -1;
                        presenter.view.onError(errorCode);
                    }
                    break;
                case MSG_UPLOAD_SUCCESS:
                    if (presenter.view != null) {
                        int code = msg.arg1;
                        // The instanceof check also rules out null, so a success without a
                        // response object never reaches the view.
                        if (msg.obj != null && msg.obj instanceof BaseResponse) {
                            BaseResponse<UserInfo> userInfoResponse = (BaseResponse<UserInfo>) msg.obj;
                            presenter.view.onSuccess(code, userInfoResponse);
                        }
                    }
                    break;
                case MSG_UPLOAD_EXCEPTION:
                    if (presenter.view != null) {
                        presenter.view.onTimeout();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
