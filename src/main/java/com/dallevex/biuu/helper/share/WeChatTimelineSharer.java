/*
 * Shares a titled web link, or a local image file, to the WeChat timeline through the WeChat open
 * SDK. Both shareContent and shareImage stop with a toast when the client is missing or reports a
 * support level below MIN_API_VERSION. shareContent stores the text in fields and sends at once
 * when given a Bitmap. When given a URL string, it downloads the image on a new thread, which
 * posts a message to a Handler. The Handler calls sendWebpage with the fetched bitmap or with the
 * bundled share_image drawable, and sendWebpage sends nothing when that bitmap is null.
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
 * 微信朋友圈分享
 */
public class WeChatTimelineSharer implements  ShareHandler {
    /**
     * Used for toasts, string and drawable resources, and to create the SDK client.
     */
    private Context context;
    /**
     * Set by shareContent and read by sendWebpage, possibly later on the handler after a download.
     * A new shareContent before that download completes replaces the text of the pending share.
     */
    private String title;
    private String description;
    private String url;

    /**
     * Codes the download thread uses to tell the handler whether obj carries a fetched bitmap or
     * the bundled image should be used.
     */
    private static final int MSG_SHARE_BITMAP = 10010;
    private static final int MSG_SHARE_DEFAULT_IMAGE = 10011;
    /**
     * Both share methods here compare getWXAppSupportAPI() against this value before sending
     * anything.
     */
    private static final int MIN_API_VERSION = 0x21020001;

    public WeChatTimelineSharer(Context context){
        this.context = context;
        // The same app id is used to create the client and to register it, once per sharer.
        wxApi = WXAPIFactory.createWXAPI(this.context, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * share模式调用接口
     * @param title 推荐内容标题
     * @param desc  推荐内容描述
     * @param shareImage 分享的图片 String 图片路径 , Bitmap
     * @param shareUrl 分享的URL
     */
    @Override
    public void shareContent(String title, String desc, Object shareImage, String shareUrl) {
        this.title = title;
        this.description = desc;
        this.url = shareUrl;
        // The install check comes first, so a missing client never reaches the version check.
        if(!wxApi.isWXAppInstalled()){
            Toast.makeText(context, context.getString(R.string.wx_no_install), Toast.LENGTH_LONG).show();
        } else if(wxApi.getWXAppSupportAPI() < MIN_API_VERSION){
            Toast.makeText(context, context.getString(R.string.wx_version_low), Toast.LENGTH_LONG).show();
        } else {
            // A Bitmap is sent synchronously. Anything else is cast to String and fetched as a
            // URL, so a non-String object throws ClassCastException.
            if (shareImage instanceof Bitmap) {
                sendWebpage((Bitmap) shareImage);
            } else {
                sendImageFromUrl((String) shareImage);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /**
     * 分享图片
     */
    @Override
    public void shareImage(String bitmapPath) {
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(context, context.getString(R.string.wx_no_install), Toast.LENGTH_LONG).show();
        } else if (wxApi.getWXAppSupportAPI() < MIN_API_VERSION) {
            Toast.makeText(context, context.getString(R.string.wx_version_low), Toast.LENGTH_LONG).show();
        } else {
            // WeChat receives the full image by file path; only the thumbnail is decoded in memory
            // below.
            WXImageObject imageObject = new WXImageObject();
            imageObject.setImagePath(bitmapPath);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;

            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels, so the
            // sample size can be chosen before the real decode.
            bitmapOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(bitmapPath, bitmapOptions);
            bitmapOptions.inSampleSize = calculateSampleSize(bitmapOptions.outWidth, bitmapOptions.outHeight,
                    150,
                    150);
            // The real decode uses the power-of-two inSampleSize picked above.
            bitmapOptions.inJustDecodeBounds = false;
            Bitmap secondBitmap = BitmapFactory.decodeFile(bitmapPath, bitmapOptions);

            msg.title = context.getString(R.string.app_name);
            msg.thumbData = AppUtils.compressBitmap(secondBitmap, 32.0F, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction(context.getString(R.string.share_weixin_circle));
            req.message = msg;
            // WXSceneTimeline posts to the timeline rather than to a single chat.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(req);
        }
    }

    /**
     * Picks the largest power of two not above the smaller of the two size ratios. For 1000x800
     * against 150x150 the ratios are about 6.67 and 5.33, so the minimum is 5.33. powerSample goes
     * 1, 2, 4 and stops because 8 > 5.33, so 4 is returned and the decode is 250x200. A ratio
     * under 2, or negative sizes from a failed bounds decode, gives 1.
     */
    private int calculateSampleSize(int originalWidth, int originalHeight, int targetWidth, int targetHeight) {
        double sampleSize = Math.min(originalWidth / (double) targetWidth, originalHeight / (double) targetHeight);
        float powerSample = 1;
        while((powerSample * 2) <= sampleSize){
            powerSample *= 2;
        }
        return (int) powerSample;
    }


    /**
     * Created and registered in the constructor and used for every check and send.
     */
    private IWXAPI wxApi;

    private void sendWebpage(Bitmap bitmap){
        // Null arrives when the bundled drawable cannot be decoded or a caller passes null.
        // Nothing is sent in that case, and only a debug line is logged.
        if(bitmap == null){
            LogUtils.d("sendShareRequest bitmap == null");
        } else {
            LogUtils.d("sendShareRequest");
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage mediaMessage = new WXMediaMessage(webpage);

            mediaMessage.title = title;
            mediaMessage.description = description;

            mediaMessage.thumbData = AppUtils.compressBitmap(bitmap, 32.0F, true);

            // compressBitmap must return a non-null array here, because its length is read for
            // this log line.
            LogUtils.d("msg.thumbData: " + mediaMessage.thumbData.length);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The label is share_weixin_circle plus the current millisecond count. With a null
            // label the tag is only the millisecond count.
            req.transaction = buildTransaction(context.getString(R.string.share_weixin_circle));
            req.message = mediaMessage;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(req);
            LogUtils.d("api.sendReq");
        }
    }

    /**
     * Returns the label followed by System.currentTimeMillis(), or the millisecond string alone
     * when the label is null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * 拉取bitmap并回调调用分享接口
     */
    private void sendImageFromUrl(final String imageUrl) {
        LogUtils.d("fetchBitMap: " + imageUrl);
        // The fetch runs on its own thread, and its outcome reaches the handler as a message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // There is no null check before connecting. A malformed URL leaves fileUrl null,
                // openConnection throws NullPointerException, and the catch below posts the
                // default-image message.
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
                        bitmap = AppUtils.compressImage(BitmapFactory.decodeStream(is), 45);
                    } finally {
                        conn.disconnect();
                    }
                    // A null result from decoding and compressing falls back to the bundled image.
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
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = MSG_SHARE_DEFAULT_IMAGE;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructed the sharer, so
     * sendWebpage runs there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHARE_BITMAP:
                    sendWebpage((Bitmap) msg.obj);
                    break;
                case MSG_SHARE_DEFAULT_IMAGE:
                    // No toast is shown here, so a failed fetch goes silently to the bundled
                    // share_image drawable.
                    sendWebpage(BitmapFactory.decodeResource(context.getResources(), R.drawable.share_image));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
