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
import com.a.a.f;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.share.l;
import com.sina.weibo.sdk.api.share.n;
import com.sina.weibo.sdk.api.share.r;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 微博分享
 */
public class WeiboSharer implements ShareHandler {

    private Activity activity;

    /**
     * Message ids for results coming back from the download thread. 10010 and 10011 serve the
     * client share path, 10012 and 10013 the upload path. They only need to be distinct within
     * this class, because each sharer has its own handler.
     */
    private static final int MSG_SHARE_BITMAP = 10010;
    private static final int MSG_SHARE_DEFAULT_IMAGE = 10011;

    private static final int MSG_UPLOAD_TEXT_IMAGE = 10012;
    private static final int MSG_UPLOAD_TEXT_DEFAULT_IMAGE = 10013;

    /**
     * 微博分享的接口实例
     */
    private com.sina.weibo.sdk.api.share.g shareApi;

    /**
     * 微博开放平台接口，用于上传一条带图微博。
     */
    private com.sina.weibo.sdk.g.e statusesApi;

    /**
     * 分享内容
     */
    private String internalName, url, title, description;
    private Object shareObject;

    /**
     * 标记微博是否安装
     */
    private boolean weiboInstalled = false;

    /**
     * 微博 Token
     */
    private com.sina.weibo.sdk.a.b_2 accessToken;

    /**
     * 下载图片后通过微博客户端分享
     */
    private static final int MODE_SHARE = 1;
    /**
     * 下载图片后通过开放平台接口上传
     */
    private static final int MODE_UPLOAD = 2;

    /**
     * Must run on a thread with a Looper, normally the UI thread. The handler field is initialised
     * before this body, binds to the constructing thread, and receives every download result.
     */
    public WeiboSharer(Activity activity) {
        this.activity = activity;
        shareApi = r.a(this.activity, "YOUR_WEIBO_APP_KEY");

        // The callback only logs the response; no share result is acted on.
        shareApi.a(this.activity.getIntent(), new com.sina.weibo.sdk.api.share.f.b_2() {
            @Override
            public void onResponse(com.sina.weibo.sdk.api.share.c response) {
                f.e("SinaWeiboSharer: onResponse:" + response.toString());
            }
        });

        // The installed flag is computed only here. A later install or uninstall is not seen until
        // a new sharer is built.
        if (checkInstalled()) {
            shareApi.d();
        }
    }

    /**
     * 检测是否安装Weibo
     *
     * @return true 安装 false 未安装
     */
    private boolean checkInstalled() {
        if (shareApi.a()) {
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
        // Fields are stored before dispatch because the handler callbacks, which may run after a
        // download, read title, description and url from here rather than from the arguments.
        this.internalName = activity.getString(R.string.app_internal_name);
        this.title = title;
        this.description = desc;
        this.url = shareUrl;
        this.shareObject = shareImage;
        if (weiboInstalled) {
            dispatchShare(shareImage);
        } else {
            //提示用户未安装微博
            Toast.makeText(AppUtils.getContext(), R.string.wb_no_install, Toast.LENGTH_LONG).show();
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
            // When shareApi.b() is false, nothing is sent and no toast appears. At or above 10351
            // from shareApi.c() the image is sent; below it only a failure toast is shown.
            boolean isSupportSharedApi = shareApi.b();
            if (isSupportSharedApi) {
                int supportApi = shareApi.c();
                if (supportApi >= 10351) {
                    f.e(" supportApi >= 10351");
                    // decodeFile returns null for a missing or undecodable file. buildImageObject
                    // then returns an ImageObject with no bitmap set.
                    Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath, null);
                    com.sina.weibo.sdk.api.b_2 weiboMessage = new com.sina.weibo.sdk.api.b_2();//初始化微博的分享消息
                    weiboMessage.b = buildImageObject(bitmap);

                    n request = new n();
                    // The request id is the current time in milliseconds as a decimal string.
                    request.a = String.valueOf(System.currentTimeMillis());
                    request.c = weiboMessage;
                    shareApi.a(activity, request);

                } else {
                    Toast.makeText(AppUtils.getContext(), R.string.share_faild, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            //提示用户未安装微博
            Toast.makeText(AppUtils.getContext(), R.string.wb_no_install, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 检查Share的模式
     */
    private int dispatchShare(Object shareImage) {
        // Returns -1 on every path. When shareApi.b() is false nothing is sent and no toast is
        // shown. The value 10351 from shareApi.c() separates image-and-text sharing from text-only
        // sharing.
        boolean isSupportSharedApi = shareApi.b();
        if (isSupportSharedApi) {
            int supportApi = shareApi.c();
            if (supportApi >= 10351) {
                f.e(" supportApi >= 10351   shareObject:" + shareImage);
                dispatchImage(shareImage);
            } else {
                f.e(" supportApi < 10351");
                sendWeiboText();
            }
        }
        return -1;
    }

    private int authorizeAndShare() {
        com.sina.weibo.sdk.a.a_2 weiboAuth = null;
        if (accessToken == null) {
            accessToken = WeiboTokenStore.load(activity);
            f.c((Object) " mAccessToken == null");
        }
        if (accessToken == null || !accessToken.a()) {
            f.c((Object) " authorizeWeb");
            if (weiboAuth == null) {
                weiboAuth = new com.sina.weibo.sdk.a.a_2(activity, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read");
            }
            com.sina.weibo.sdk.a.a.a_2 authWebActivity = null;
            if (authWebActivity == null) {
                authWebActivity = new com.sina.weibo.sdk.a.a.a_2(activity, weiboAuth);
            }
            authWebActivity.c(new AuthListener());
        } else {
            if (shareObject instanceof Bitmap) {
                f.c((Object) " mStatusesAPI.update");
                statusesApi = new com.sina.weibo.sdk.g.e(activity, "YOUR_WEIBO_APP_KEY", accessToken);
                statusesApi.a(title + " " + description + " " + url, (Bitmap) shareObject, null, null, requestListener);
            } else {
                downloadBitmap((String) shareObject, 2);
            }
        }
        return -1;
    }

    /**
     * 处理图片
     */
    private void dispatchImage(Object shareBitmap) {
        // Anything that is not a Bitmap is cast to String and fetched as a URL, so any other type
        // throws ClassCastException here. The 1 passed below equals MODE_SHARE.
        if (shareBitmap instanceof Bitmap) {
            sendWeiboImage(shareBitmap);
        } else {
            downloadBitmap((String) shareBitmap, 1);
        }
    }

    /**
     * 分享图片
     */
    private void sendWeiboImage(Object shareBitmap) {
        com.sina.weibo.sdk.api.b_2 weiboMessage = new com.sina.weibo.sdk.api.b_2();//初始化微博的分享消息
        // Only description and url form the text; title is not part of it on this path.
        weiboMessage.a = buildTextObject(description + " " + url);
        weiboMessage.b = buildImageObject(shareBitmap);

        n request = new n();
        request.a = String.valueOf(System.currentTimeMillis());
        request.c = weiboMessage;
        shareApi.a(activity, request);
    }

    /**
     * 分享文字
     */
    private void sendWeiboText() {

        com.sina.weibo.sdk.api.a_2 weiboMessage = new com.sina.weibo.sdk.api.a_2();//初始化微博的分享消息
        // Text-only fallback for a low 10351 result; no image is attached even when one was given.
        weiboMessage.a = buildTextObject(description + " " + url);

        l request = new l();
        request.a = String.valueOf(System.currentTimeMillis());
        request.c = weiboMessage;
        shareApi.a(activity, request);
    }


    /**
     * 获取分享的文本模板。
     *
     * @return 分享的文本模板
     */
    private TextObject buildTextObject(String desc) {
        TextObject textObject = new TextObject();
        textObject.n = desc;
        return textObject;
    }

    /**
     * 获取分享的图片
     *
     * @param shareImage 分享的图片
     * @return 分享图片的消息对象
     */
    private ImageObject buildImageObject(Object shareImage) {
        ImageObject imageObject = new ImageObject();
        // A non-Bitmap argument, including null, yields an ImageObject with no image.
        if (shareImage instanceof Bitmap) {
            imageObject.b((Bitmap) shareImage);
        }

        return imageObject;
    }


    /**
     * 用于获取微博信息流等操作的结果的监听器
     */
    private com.sina.weibo.sdk.net.d requestListener = new com.sina.weibo.sdk.net.d() {
        @Override
        public void a(String response) {
            f.e("OpenAPI onComplete ==============" + response);
            if (!TextUtils.isEmpty(response)) {
                if (response.startsWith("{\"created_at\"")) {
                    Toast.makeText(AppUtils.getContext(), R.string.share_success, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(AppUtils.getContext(), R.string.share_faild, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(AppUtils.getContext(), R.string.share_faild, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void a(com.sina.weibo.sdk.f.c e) {
            f.e(e);
        }
    };

    /**
     * 微博认证授权回调类。
     * 授权成功后保存 Token 并继续分享。
     */
    class AuthListener implements com.sina.weibo.sdk.a.c {

        @SuppressLint("NewApi")
        @Override
        public void a(Bundle bundle) {
            f.e("AuthListener bundle ==============" + bundle.keySet());
            accessToken = com.sina.weibo.sdk.a.b_2.a(bundle);
            if (accessToken.a()) {
                WeiboTokenStore.save(accessToken, activity);
                authorizeAndShare();
            } else {
                String code = bundle.getString("code", "");
                f.e("AuthListener onComplete ==============" + code);
            }
        }


        @Override
        public void a(com.sina.weibo.sdk.f.c e) {
        }

        @Override
        public void a() {
        }


    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_SHARE_BITMAP:
                    // Runs on the constructing thread. msg.obj is the Bitmap that downloadBitmap
                    // decoded.
                    sendWeiboImage(msg.obj);
                    break;
                case MSG_SHARE_DEFAULT_IMAGE:
                    // Used when the download threw, or when the stream did not decode to a bitmap.
                    // The bundled share_image drawable is sent with the same text.
                    sendWeiboImage(BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_image));
                    break;
                case MSG_UPLOAD_TEXT_IMAGE:
                    f.e("upload GET_BITMAP_API_SUCCESS");
                    statusesApi = new com.sina.weibo.sdk.g.e(activity, "YOUR_WEIBO_APP_KEY", accessToken);
                    statusesApi.a(description + " " + url, (Bitmap) msg.obj, null, null, requestListener);
                    break;
                case MSG_UPLOAD_TEXT_DEFAULT_IMAGE:
                    f.e("upload GET_BITMAP_API_SUCCESS");
                    statusesApi = new com.sina.weibo.sdk.g.e(activity, "YOUR_WEIBO_APP_KEY", accessToken);
                    statusesApi.a(title + " " + description + " " + url, BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_image), null, null, requestListener);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void downloadBitmap(final String imageUrl, final int mode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An unparseable URL leaves imageurl null. openConnection then throws, and the
                // catch below sends the default-image message for the mode.
                URL imageurl = null;
                try {
                    imageurl = new URL(imageUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) imageurl.openConnection();
                    // Only connecting is limited, to 2000 ms; no read timeout is set. A stalled
                    // transfer blocks this worker thread, not the UI.
                    conn.setConnectTimeout(2000);
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    if (bitmap != null) {
                        Message msg = new Message();
                        // Any mode other than MODE_SHARE takes the upload message.
                        if (mode == MODE_SHARE) {
                            msg.what = MSG_SHARE_BITMAP;
                        } else {
                            msg.what = MSG_UPLOAD_TEXT_IMAGE;
                        }
                        msg.obj = bitmap;
                        handler.sendMessage(msg);
                    } else {
                        f.e("wechat get bitmap faild");
                        Message msg = new Message();
                        msg.what = MSG_SHARE_DEFAULT_IMAGE;
                        handler.sendMessage(msg);
                    }
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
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
