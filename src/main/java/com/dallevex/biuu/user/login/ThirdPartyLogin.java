/*
 * Base for the QQ, WeChat and Weibo logins. It holds the platform keys that every result carries,
 * along with one LoginCallback that subclasses call with onSuccess(platform, openId, accessToken),
 * onError or onCancel.
 */
package com.dallevex.biuu.user.login;

public class ThirdPartyLogin {
    public static final String PLATFORM_QQ = "qq";
    public static final String PLATFORM_KK = "kk";

    public static final String PLATFORM_WEIXIN = "weixin";
    public static final String PLATFORM_SINA = "sina";

    /**
     * Subclasses read this field when a result arrives, not when login starts, so setting the
     * callback after login but before the result still takes effect.
     */
    protected LoginCallback callback;

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public interface LoginCallback {
        void onSuccess(String platform, String openId, String accessToken);

        void onError(String platform);

        void onCancel(String platform);
    }
}
