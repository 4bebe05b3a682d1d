// Stand-in for the Weibo SDK (not served): answers as a phone without the Weibo app would.
// Posting needs the Weibo service, so an upload ends in onWeiboException.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {
    public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
    }

    public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
        // The listener is called before upload returns, unlike the SDK's background request.
        listener.onWeiboException(new WeiboException("Weibo is not available"));
    }
}
