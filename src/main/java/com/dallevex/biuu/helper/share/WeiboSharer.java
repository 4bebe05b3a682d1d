/*
 * Shares content to Weibo in two ways: through the installed Weibo client with the share SDK, or,
 * with a valid OAuth token, by uploading a status with an image through StatusesAPI. The
 * constructor hands the activity's intent to the SDK and caches whether the client is installed.
 * shareContent and shareImage read that cached flag. At a client support level of at least 10351,
 * shareContent sends text plus an image, downloading the image first when given a URL string;
 * below that level it sends text only. Downloads run on a new thread and report to a Handler with
 * one of four message codes, chosen by the mode passed to downloadBitmap. authorizeAndShare and
 * AuthListener form a loop: a fresh token is saved, and authorizeAndShare runs again to upload.
 */
package com.dallevex.biuu.helper.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.dallevex.biuu.R;
import com.dallevex.biuu.common.AppUtils;
import com.apkfuns.logutils.LogUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 微博分享
 */
public class WeiboSharer implements ShareHandler {

    /**
     * Used for SDK setup, resources, authorization and as the activity passed to sendRequest.
     */
    private Activity activity;

    /**
     * Share-mode codes: a downloaded bitmap in obj, or a fall back to the bundled image for a
     * client share.
     */
    private static final int MSG_SHARE_BITMAP = 10010;
    private static final int MSG_SHARE_DEFAULT_IMAGE = 10011;

    /**
     * Upload-mode codes: the same two outcomes, but they lead to a StatusesAPI upload instead of a
     * client share.
     */
    private static final int MSG_UPLOAD_TEXT_IMAGE = 10012;
    private static final int MSG_UPLOAD_TEXT_DEFAULT_IMAGE = 10013;

    /**
     * 微博分享的接口实例
     */
    private IWeiboShareAPI shareApi;

    /**
     * 微博开放平台接口，用于上传一条带图微博。
     */
    private StatusesAPI statusesApi;

    /**
     * 分享内容
     */
    private String internalName, url, title, description;
    /**
     * Holds the Bitmap or URL string from shareContent. authorizeAndShare reads it to choose
     * between a direct upload and a download first.
     */
    private Object shareObject;

    /**
     * 标记微博是否安装
     */
    private boolean weiboInstalled = false;

    /**
     * 微博 Token
     */
    private Oauth2AccessToken accessToken;

    /**
     * 下载图片后通过微博客户端分享
     */
    private static final int MODE_SHARE = 1;
    /**
     * 下载图片后通过开放平台接口上传
     */
    private static final int MODE_UPLOAD = 2;

    public WeiboSharer(Activity activity) {
        this.activity = activity;
        shareApi = WeiboShareSDK.createWeiboAPI(this.activity, "YOUR_WEIBO_APP_KEY");

        // Passes the intent that started the activity to the SDK; the response callback here only
        // logs it.
        shareApi.handleWeiboResponse(this.activity.getIntent(), new IWeiboHandler.Response() {
            @Override
            public void onResponse(BaseResponse response) {
                LogUtils.e("SinaWeiboSharer: onResponse:" + response.toString());
            }
        });

        // Registration happens only when the client is installed. checkInstalled also sets
        // weiboInstalled, which later calls read without checking again, so a client installed
        // after construction is not seen.
        if (checkInstalled()) {
            shareApi.registerApp();
        }
    }

    /**
     * 检测是否安装Weibo
     *
     * @return true 安装 false 未安装
     */
    private boolean checkInstalled() {
        // Stores the result in weiboInstalled as well as returning it.
        if (shareApi.isWeiboAppInstalled()) {
            weiboInstalled = true;
        } else {
            weiboInstalled = false;
        }
        return weiboInstalled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 分享推荐内容 现在规则 是以分享文字链接为主，携带图片
     *
     * @shareObject 分享的图片 String 图片路径 , Bitmap
     */
    @Override
    public void shareContent(String title /*推荐内容标题*/, String desc /*推荐内容描述*/, Object shareImage/*图片路径or图片*/, String shareUrl /*分享的URL*/) {
        this.internalName = activity.getString(R.string.app_internal_name);
        this.title = title;
        this.description = desc;
        this.url = shareUrl;
        // Kept for authorizeAndShare, which may run later from the authorization callback.
        this.shareObject = shareImage;
        // Uses the flag cached at construction, not a fresh check.
        if (weiboInstalled) {
            dispatchShare(shareImage);
        } else {
            //提示用户未安装微博
            Toast.makeText(AppUtils.getAppContext(), R.string.wb_no_install, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 分享图片接口
     *
     * @param bitmapPath 图片路径
     */
    @Override
    public void shareImage(String bitmapPath) {
        if (weiboInstalled) {
            // When isWeiboAppSupportAPI() is false, nothing is sent and no toast appears. At or above
            // 10351 from getWeiboAppSupportAPI() the image is sent; below it only a failure toast is
            // shown.
            boolean isSupportSharedApi = shareApi.isWeiboAppSupportAPI();
            if (isSupportSharedApi) {
                int supportApi = shareApi.getWeiboAppSupportAPI();
                if (supportApi >= 10351) {
                    LogUtils.e(" supportApi >= 10351");
                    // Null options decode the file at full size. If the file cannot be decoded,
                    // bitmap is null and buildImageObject leaves the image unset.
                    Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath, null);
                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
                    weiboMessage.imageObject = buildImageObject(bitmap);

                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    // The transaction is the current time in milliseconds.
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.multiMessage = weiboMessage;
                    shareApi.sendRequest(activity, request);

                } else {
                    Toast.makeText(AppUtils.getAppContext(), R.string.share_faild, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            //提示用户未安装微博
            Toast.makeText(AppUtils.getAppContext(), R.string.wb_no_install, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 检查Share的模式
     */
    private int dispatchShare(Object shareImage) {
        // Returns -1 on every path. When isWeiboAppSupportAPI() is false nothing is sent and no toast
        // is shown. The value 10351 from getWeiboAppSupportAPI() separates image-and-text sharing from
        // text-only sharing.
        boolean isSupportSharedApi = shareApi.isWeiboAppSupportAPI();
        if (isSupportSharedApi) {
            int supportApi = shareApi.getWeiboAppSupportAPI();
            if (supportApi >= 10351) {
                LogUtils.e(" supportApi >= 10351   shareObject:" + shareImage);
                dispatchImage(shareImage);
            } else {
                LogUtils.e(" supportApi < 10351");
                sendWeiboText();
            }
        }
        return -1;
    }

    /**
     * Uses the in-memory token, loading it from WeiboTokenStore when none is held. Without a valid
     * session, it starts web authorization, whose AuthListener saves the new token and calls this
     * method again. With a valid session, it uploads the status either directly from a Bitmap or
     * after a MODE_UPLOAD download of a URL string. Returns -1 on every path.
     */
    private int authorizeAndShare() {
        AuthInfo weiboAuth = null;
        if (accessToken == null) {
            accessToken = WeiboTokenStore.load(activity);
            LogUtils.i(" mAccessToken == null");
        }
        if (accessToken == null || !accessToken.isSessionValid()) {
            LogUtils.i(" authorizeWeb");
            if (weiboAuth == null) {
                weiboAuth = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read");
            }
            SsoHandler ssoHandler = null;
            if (ssoHandler == null) {
                ssoHandler = new SsoHandler(activity, weiboAuth);
            }
            // authorizeWeb opens the web login, and the result arrives asynchronously in
            // AuthListener.
            ssoHandler.authorizeWeb(new AuthListener());
        } else {
            if (shareObject instanceof Bitmap) {
                LogUtils.i(" mStatusesAPI.update");
                statusesApi = new StatusesAPI(activity, "YOUR_WEIBO_APP_KEY", accessToken);
                // The status text is title, description and URL joined by single spaces, so title
                // A, description B and url u give "A B u". A null field appears as the text null.
                statusesApi.upload(title + " " + description + " " + url, (Bitmap) shareObject, null, null, requestListener);
            } else {
                // The URL string is fetched on a background thread, and the upload then happens in
                // the handler's MSG_UPLOAD_TEXT_IMAGE or MSG_UPLOAD_TEXT_DEFAULT_IMAGE case.
                downloadBitmap((String) shareObject, MODE_UPLOAD);
            }
        }
        return -1;
    }

    /**
     * 处理图片
     */
    private void dispatchImage(Object shareBitmap) {
        // Anything that is not a Bitmap is cast to String and fetched as a URL, so any other type
        // throws ClassCastException here.
        if (shareBitmap instanceof Bitmap) {
            sendWeiboImage(shareBitmap);
        } else {
            downloadBitmap((String) shareBitmap, MODE_SHARE);
        }
    }

    /**
     * 分享图片
     */
    private void sendWeiboImage(Object shareBitmap) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
        // The client share text is the description and URL joined by a space, without the title.
        weiboMessage.textObject = buildTextObject(description + " " + url);
        weiboMessage.imageObject = buildImageObject(shareBitmap);

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        shareApi.sendRequest(activity, request);
    }

    /**
     * 分享文字
     */
    private void sendWeiboText() {

        // Text-only path for clients below support level 10351. It uses the single-message request
        // type instead of the multi-message one.
        WeiboMessage weiboMessage = new WeiboMessage();//初始化微博的分享消息
        weiboMessage.mediaObject = buildTextObject(description + " " + url);

        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        shareApi.sendRequest(activity, request);
    }


    /**
     * 获取分享的文本模板。
     *
     * @return 分享的文本模板
     */
    private TextObject buildTextObject(String desc) {
        TextObject textObject = new TextObject();
        textObject.text = desc;
        return textObject;
    }

    /**
     * 获取分享的图片
     *
     * @param shareImage 分享的图片
     * @return 分享图片的消息对象
     */
    private ImageObject buildImageObject(Object shareImage) {
        // Only a Bitmap is set on the object. Any other value, including null, returns an
        // ImageObject with no image.
        ImageObject imageObject = new ImageObject();
        if (shareImage instanceof Bitmap) {
            imageObject.setImageObject((Bitmap) shareImage);
        }

        return imageObject;
    }


    /**
     * 用于获取微博信息流等操作的结果的监听器
     */
    private RequestListener requestListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            LogUtils.e("OpenAPI onComplete ==============" + response);
            // A response counts as success only when it begins with a JSON object whose first key
            // is created_at. An empty or any other response shows the failure toast.
            if (!TextUtils.isEmpty(response)) {
                if (response.startsWith("{\"created_at\"")) {
                    Toast.makeText(AppUtils.getAppContext(), R.string.share_success, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(AppUtils.getAppContext(), R.string.share_faild, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(AppUtils.getAppContext(), R.string.share_faild, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            LogUtils.e(e);
            // An SDK exception during upload shows the same failure toast as a rejected response.
            Toast.makeText(AppUtils.getAppContext(), R.string.share_faild, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * 微博认证授权回调类。
     * 授权成功后保存 Token 并继续分享。
     */
    class AuthListener implements WeiboAuthListener {

        @SuppressLint("NewApi")
        @Override
        public void onComplete(Bundle bundle) {
            LogUtils.e("AuthListener bundle ==============" + bundle.keySet());
            // Builds the token from the authorization result bundle.
            accessToken = Oauth2AccessToken.parseAccessToken(bundle);
            // Only a valid session is saved and then used to retry authorizeAndShare. Otherwise
            // the bundle's code value (an empty string when absent) is logged, and nothing is
            // shared.
            if (accessToken.isSessionValid()) {
                WeiboTokenStore.save(accessToken, activity);
                authorizeAndShare();
            } else {
                String code = bundle.getString("code", "");
                LogUtils.e("AuthListener onComplete ==============" + code);
            }
        }


        /**
         * Authorization errors and cancellation end the flow without any message to the user.
         */
        @Override
        public void onWeiboException(WeiboException e) {
        }

        @Override
        public void onCancel() {
        }


    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructed the sharer, so
     * SDK sends and uploads run there, not on the download thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHARE_BITMAP:
                    // msg.obj is the bitmap decoded by downloadBitmap in share mode.
                    sendWeiboImage(msg.obj);
                    break;
                case MSG_SHARE_DEFAULT_IMAGE:
                    // Used in share mode when the download threw, or when the stream did not decode
                    // to a bitmap. The bundled share_image drawable is sent with the same text.
                    sendWeiboImage(BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_image));
                    break;
                // Both upload cases build a new StatusesAPI with the current accessToken. They
                // depend on authorizeAndShare having found a valid token before it started the
                // download.
                case MSG_UPLOAD_TEXT_IMAGE:
                    LogUtils.e("upload GET_BITMAP_API_SUCCESS");
                    statusesApi = new StatusesAPI(activity, "YOUR_WEIBO_APP_KEY", accessToken);
                    // The text is title, description and URL joined by spaces, the same as the
                    // direct upload in authorizeAndShare.
                    statusesApi.upload(title + " " + description + " " + url, (Bitmap) msg.obj, null, null, requestListener);
                    break;
                case MSG_UPLOAD_TEXT_DEFAULT_IMAGE:
                    LogUtils.e("upload GET_BITMAP_API_SUCCESS");
                    statusesApi = new StatusesAPI(activity, "YOUR_WEIBO_APP_KEY", accessToken);
                    // A failed fetch in upload mode still uploads the status, with the bundled
                    // share_image drawable as its picture.
                    statusesApi.upload(title + " " + description + " " + url, BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_image), null, null, requestListener);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * mode selects which pair of codes is posted. MODE_SHARE posts MSG_SHARE_BITMAP or
     * MSG_SHARE_DEFAULT_IMAGE, and any other value posts the two upload codes.
     */
    private void downloadBitmap(final String imageUrl, final int mode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An unparseable URL leaves fileUrl null. openConnection then throws, and the
                // catch below sends the default-image message for the mode.
                URL fileUrl = null;
                try {
                    fileUrl = new URL(imageUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
                    conn.setConnectTimeout(2000);
                    conn.setDoInput(true);
                    conn.connect();
                    Bitmap bitmap;
                    // The stream is closed by try-with-resources, and the connection is dropped in
                    // finally even when decoding throws.
                    try (InputStream is = conn.getInputStream()) {
                        // The bitmap is decoded at full size, with no compression step.
                        bitmap = BitmapFactory.decodeStream(is);
                    } finally {
                        conn.disconnect();
                    }
                    if (bitmap != null) {
                        Message msg = new Message();
                        if (mode == MODE_SHARE) {
                            msg.what = MSG_SHARE_BITMAP;
                        } else {
                            msg.what = MSG_UPLOAD_TEXT_IMAGE;
                        }
                        msg.obj = bitmap;
                        handler.sendMessage(msg);
                    } else {
                        LogUtils.e("wechat get bitmap faild");
                        Message msg = new Message();
                        // A stream that does not decode to a bitmap falls back to the default
                        // image for the same mode.
                        msg.what = mode == MODE_SHARE ? MSG_SHARE_DEFAULT_IMAGE : MSG_UPLOAD_TEXT_DEFAULT_IMAGE;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    // Any exception, including the NullPointerException from a null fileUrl, posts
                    // the default-image code for the mode.
                    if (mode == MODE_SHARE) {
                        msg.what = MSG_SHARE_DEFAULT_IMAGE;
                    } else {
                        msg.what = MSG_UPLOAD_TEXT_DEFAULT_IMAGE;
                    }
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

}
