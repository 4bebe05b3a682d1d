// Stand-in for the Weibo SDK (not served): answers as a phone without the Weibo app would.
// The token of an authorisation answer.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";
    private long expiresTime;

    /** No Weibo app signs in here, so no answer carries a token. */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        // Ignores values, which the SDK reads for the uid, token and expiry.
        return new Oauth2AccessToken();
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
