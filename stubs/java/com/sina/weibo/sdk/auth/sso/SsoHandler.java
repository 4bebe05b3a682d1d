// Stand-in for the Weibo SDK (not served): answers as a phone without the Weibo app would.
// With no Weibo app (and no web sign-in here) authorising ends in onWeiboException.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("Weibo is not installed"));
    }

    public void authorizeWeb(WeiboAuthListener listener) {
        authorize(listener);
    }

    /**
     * Does nothing, so no result reaches a listener, unlike the SDK's handler.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
