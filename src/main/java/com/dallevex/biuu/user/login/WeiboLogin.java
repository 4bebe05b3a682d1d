/*
 * Runs Weibo SSO login and reports under PLATFORM_SINA. login builds AuthInfo from the app key,
 * redirect address and scope, then starts authorize with a fresh WeiboLoginListener. That listener
 * parses the returned Bundle into an Oauth2AccessToken and calls onSuccess with the uid as openId,
 * or calls onError.
 */
package com.dallevex.biuu.user.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.apkfuns.logutils.LogUtils;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboLogin extends ThirdPartyLogin {

    /**
     * Static and public, and replaced on every login call, so it always refers to the most recent
     * authorization.
     */
    public static SsoHandler ssoHandler;
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

    public void login(Context context) {
        WeiboLoginListener weiboLoginListener = new WeiboLoginListener();
        AuthInfo authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", REDIRECT_URL, SCOPE);
        // The context must be an Activity, or this cast throws.
        ssoHandler = new SsoHandler((Activity) context, authInfo);
        ssoHandler.authorize(weiboLoginListener);
    }

    class WeiboLoginListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            LogUtils.e(values.toString());
            Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
            // An invalid token counts as an error; the "code" entry is only logged.
            if (token.isSessionValid()) {
                String openId = token.getUid();
                String accessToken = token.getToken();
                if (callback != null) {
                    callback.onSuccess(PLATFORM_SINA, openId, accessToken);
                }
            } else {
                String code = values.getString("code");
                LogUtils.e(code);
                if (callback != null) {
                    callback.onError(PLATFORM_SINA);
                }
            }
        }

        /**
         * Callers therefore never receive onCancel for Weibo.
         */
        @Override
        public void onCancel() {
            // 取消时不做处理
        }

        @Override
        public void onWeiboException(WeiboException e) {
            if (callback != null) {
                callback.onError(PLATFORM_SINA);
            }
        }
    }

}
