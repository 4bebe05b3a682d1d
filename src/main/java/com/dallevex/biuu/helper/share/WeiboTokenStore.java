/*
 * Persists a Weibo access token in private SharedPreferences as one comma-joined string and
 * rebuilds it on load; load returns null when nothing was saved.
 */
package com.dallevex.biuu.helper.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 用于保存和获取 weibo 的授权信息
 */
public class WeiboTokenStore {
    /**
     * Serves both as the preferences file name and as the key inside that file.
     */
    private static final String PREF_KEY = "wb_openid";

    public static void save(Oauth2AccessToken token, Context context) {
        write(token, context);
    }

    public static Oauth2AccessToken load(Context context) {
        Oauth2AccessToken token = null;
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        if (pref != null) {
            String values = pref.getString(PREF_KEY, null);
            if (values != null) {
                token = parse(values);
            }
        }
        return token;
    }

    private static void write(Oauth2AccessToken token, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_KEY, serialize(token));
        // commit writes synchronously on the calling thread, and its success flag is ignored.
        editor.commit();
    }

    private static String serialize(Oauth2AccessToken token) {
        return token.getToken() + "," + token.getUid() + "," + token.getExpiresTime();
    }

    private static Oauth2AccessToken parse(String values) {
        // Expects exactly the token,uid,expiresTime layout that serialize writes: for example,
        // tok,42,5000 gives token tok, uid 42 and expiry 5000. Fewer than three parts throws
        // ArrayIndexOutOfBoundsException, and a non-numeric third part throws
        // NumberFormatException.
        String[] array = values.split(",");
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setToken(array[0]);
        token.setUid(array[1]);
        token.setExpiresTime(Long.parseLong(array[2]));
        return token;
    }
}
