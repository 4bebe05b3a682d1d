/*
 * Shares a titled web link, or a local image file, to a single WeChat chat through the WeChat open
 * SDK. shareContent stores title, description and URL in fields and checks that the client is
 * installed and reports a high enough support level. It then sends the link message at once when
 * given a Bitmap, or starts a thread that downloads the image from a URL string. That thread posts
 * a message to a Handler, which calls sendWebpage with the fetched bitmap or, after a failure
 * toast, with the bundled share_image drawable. shareImage sends a file as an image message, with
 * a thumbnail decoded at reduced size.
 */
package com.dallevex.biuu.helper.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dallevex.biuu.R;
import com.dallevex.biuu.common.AppUtils;
import com.apkfuns.logutils.LogUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 微信好友分享
 */
public class WeChatSessionSharer implements ShareHandler {

    /**
     * Used for toasts, string and drawable resources, and to create the SDK client.
     */
    private Context context;
    /**
     * title, description and url are set by shareContent and read by sendWebpage, which may run
     * later on the handler after a download. A second shareContent before that download finishes
     * changes the text of the pending share.
     */
    private String title;
    private String description;
    private String url;

    /**
     * Message codes the download thread puts on handler messages: a fetched bitmap carried in obj,
     * or a request to fall back to the bundled image.
     */
    private static final int MSG_SHARE_BITMAP = 10010;
    private static final int MSG_SHARE_DEFAULT_IMAGE = 10011;
    /**
     * shareContent shows the version-too-low toast when getWXAppSupportAPI() reports less than
     * this value.
     */
    private static final int MIN_API_VERSION = 0x21020001;

    public WeChatSessionSharer(Context context){
        this.context = context;
        // The same app id is used to create the client and to register it, and registration
        // happens once, in the constructor.
        wxApi = WXAPIFactory.createWXAPI(this.context, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void shareContent(String title /*推荐内容标题*/, String desc /*推荐内容描述*/, Object shareImage/*图片路径or图片*/, String shareUrl /*分享的URL*/) {
        this.title = title;
        this.description = desc;
        this.url = shareUrl;
        // The install check runs before the version check, so a missing client only gets the
        // not-installed toast.
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(context, context.getString(R.string.wx_no_install), Toast.LENGTH_LONG).show();
        } else if (wxApi.getWXAppSupportAPI() < MIN_API_VERSION) {
            Toast.makeText(context, context.getString(R.string.wx_version_low), Toast.LENGTH_LONG).show();
        } else {
            // A Bitmap is sent synchronously. Any other value is cast to String and treated as an
            // image URL, so a non-String object throws ClassCastException here.
            if (shareImage instanceof Bitmap) {
                sendWebpage((Bitmap) shareImage);
            } else {
                sendImageFromUrl((String) shareImage);
            }
        }
    }


    /**
     * 分享图片
     */
    @Override
    public void shareImage(String bitmapPath) {
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(context, context.getString(R.string.wx_no_install), Toast.LENGTH_LONG).show();
        } else {

            // The full-size file goes to WeChat by path; only the thumbnail below is decoded into
            // memory.
            WXImageObject imageObject = new WXImageObject();
            imageObject.setImagePath(bitmapPath);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;

            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // The first pass reads only the image size into outWidth and outHeight without
            // allocating pixels, which is what calculateSampleSize needs.
            bitmapOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(bitmapPath, bitmapOptions);
            bitmapOptions.inSampleSize = calculateSampleSize(bitmapOptions.outWidth, bitmapOptions.outHeight,
                    150,
                    150);
            // The second pass decodes for real with the chosen power-of-two inSampleSize, which
            // keeps the thumbnail bitmap small.
            bitmapOptions.inJustDecodeBounds = false;
            Bitmap secondBitmap = BitmapFactory.decodeFile(bitmapPath, bitmapOptions);

            msg.title = context.getString(R.string.app_name);
            msg.thumbData = AppUtils.compressBitmap(secondBitmap, 32.0F, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction(context.getString(R.string.share_weixin));
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
        }
    }


    /**
     * Returns the largest power of two not above the smaller of the width and height ratios to the
     * target. For 600x450 against 150x150 the ratios are 4 and 3, so the minimum is 3. powerSample
     * goes from 1 to 2 and stops because 4 > 3, so 2 is returned and the decode comes out at
     * 300x225. Any ratio below 2, including the -1 sizes left by a failed bounds decode, gives 1.
     */
    private int calculateSampleSize(int originalWidth, int originalHeight, int targetWidth, int targetHeight) {
        double sampleSize = Math.min(originalWidth / (double) targetWidth, originalHeight / (double) targetHeight);
        float powerSample = 1;
        while ((powerSample * 2) <= sampleSize) {
            powerSample *= 2;
        }
        return (int) powerSample;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /**
     * Created and registered in the constructor; every check and send goes through it.
     */
    private IWXAPI wxApi;


    /**
     * 分享网页
     */
    private void sendWebpage(Bitmap bitmap) {
        WXWebpageObject webPage = new WXWebpageObject();
        // url, title and description come from the fields set by the most recent shareContent.
        webPage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webPage);

        msg.title = title;
        msg.description = description;

        msg.thumbData = AppUtils.compressBitmap(bitmap, 32.0F, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(context.getString(R.string.share_weixin));
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * Builds the tag from the label plus the current time in milliseconds, or from the time alone
     * when the label is null. Requests sent in different milliseconds therefore get distinct
     * transactions.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 异步拉取bitmap，在回调中分享网页
     */
    private void sendImageFromUrl(final String imageUrl) {
        // The download runs off the calling thread. Results reach the handler as messages, so the
        // share is sent from the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL fileUrl = null;
                try {
                    fileUrl = new URL(imageUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // A malformed URL leaves fileUrl null, so the share falls back to the default
                // image without attempting a connection.
                if (fileUrl == null) {
                    LogUtils.d("fileUrl == null");
                    Message msg = new Message();
                    msg.what = MSG_SHARE_DEFAULT_IMAGE;
                    handler.sendMessage(msg);
                    return;
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
                    conn.setConnectTimeout(2000);
                    conn.setDoInput(true);
                    conn.connect();
                    Bitmap bitmap;
                    // try-with-resources closes the stream, and the finally block disconnects,
                    // whether or not decoding succeeds.
                    try (InputStream is = conn.getInputStream()) {
                        bitmap = AppUtils.compressImage(BitmapFactory.decodeStream(is), 45);
                    } finally {
                        conn.disconnect();
                    }
                    // A null result from decoding and compressing also falls back to the bundled
                    // image.
                    if (bitmap != null) {
                        Message msg = new Message();
                        msg.what = MSG_SHARE_BITMAP;
                        msg.obj = bitmap;
                        handler.sendMessage(msg);
                    } else {
                        LogUtils.d("wechat get bitmap faild");
                        Message msg = new Message();
                        msg.what = MSG_SHARE_DEFAULT_IMAGE;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    LogUtils.e(e);
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = MSG_SHARE_DEFAULT_IMAGE;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * new Handler() with no Looper binds to the Looper of the thread that constructs the sharer.
     * sendWebpage and the toast therefore run there, not on the download thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHARE_BITMAP:
                    sendWebpage((Bitmap) msg.obj);
                    break;
                case MSG_SHARE_DEFAULT_IMAGE:
                    // The failure toast is shown first, and then the share goes ahead with the
                    // bundled share_image drawable as its thumbnail.
                    Toast.makeText(context, R.string.share_faild, Toast.LENGTH_SHORT).show();
                    sendWebpage(BitmapFactory.decodeResource(context.getResources(), R.drawable.share_image));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
