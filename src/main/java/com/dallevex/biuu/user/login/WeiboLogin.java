package com.dallevex.biuu.user.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.a.a.f;

public class WeiboLogin extends ThirdPartyLogin {

    public static com.sina.weibo.sdk.a.a.a_2 ssoHandler;
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

    public void login(Context context) {
        WeiboLoginListener weiboLoginListener = new WeiboLoginListener();
        com.sina.weibo.sdk.a.a_2 authInfo = new com.sina.weibo.sdk.a.a_2(context, "YOUR_WEIBO_APP_KEY", REDIRECT_URL, SCOPE);
        ssoHandler = new com.sina.weibo.sdk.a.a.a_2((Activity) context, authInfo);
        ssoHandler.a(weiboLoginListener);
    }

    class WeiboLoginListener implements com.sina.weibo.sdk.a.c {
        @Override
        public void a(Bundle values) {
            f.e(values.toString());
            com.sina.weibo.sdk.a.b_2 token = com.sina.weibo.sdk.a.b_2.a(values);
            if (token.a()) {
                String openId = token.c();
                String accessToken = token.d();
                if (callback != null) {
                    callback.onSuccess(PLATFORM_SINA, openId, accessToken);
                }
            } else {
                String code = values.getString("code");
                f.e(code);
                if (callback != null) {
                    callback.onError(PLATFORM_SINA);
                }
            }
        }

        @Override
        public void a() {
            // 取消时不做处理
        }

        @Override
        public void a(com.sina.weibo.sdk.f.c e) {
            if (callback != null) {
                callback.onError(PLATFORM_SINA);
            }
        }
    }

}
