/*
 * Runs QQ login through the Tencent SDK and reports the result to the inherited LoginCallback
 * under PLATFORM_QQ. The constructor creates the SDK instance, and login starts authorization with
 * uiListener as the receiver. The listener turns the SDK's JSON result into onSuccess(openId,
 * accessToken), or into onError when a key is missing. getUiListener exposes that same listener so
 * results can be delivered to it from outside.
 */
package com.dallevex.biuu.user.login;

import android.app.Activity;

import com.apkfuns.logutils.LogUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QqLogin extends ThirdPartyLogin {
    private static final String SCOPE_SIMPLE_USERINFO = "get_simple_userinfo";

    private Activity activity;
    private Tencent tencent;

    /**
     * QQ 登录结果回调
     */
    private IUiListener uiListener = new IUiListener() {
        @Override
        public void onCancel() {
            LogUtils.e("");
            if (callback != null) {
                callback.onCancel(PLATFORM_QQ);
            }
        }

        @Override
        public void onComplete(Object object) {
            if (callback != null) {
                // The cast happens outside the try block. A null result makes getString throw
                // inside the try, which ends in onError; a missing "access_token" or "openid" key
                // does the same.
                JSONObject jobj = (JSONObject) object;
                try {
                    String accessToken = jobj.getString("access_token");
                    String openId = jobj.getString("openid");
                    callback.onSuccess(PLATFORM_QQ, openId, accessToken);
                } catch (Exception e) {
                    callback.onError(PLATFORM_QQ);
                }
            }
        }

        @Override
        public void onError(UiError error) {
            LogUtils.e(error);
            if (callback != null) {
                callback.onError(PLATFORM_QQ);
            }
        }
    };

    public QqLogin(Activity activity) {
        this.activity = activity;

        // The field is always null for a new object, so every QqLogin creates its own Tencent
        // instance.
        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.activity.getApplication());
        }
    }

    public boolean login() {
        boolean ret = false;
        // Returns true only when a login was actually started. It returns false when the session
        // is already valid, and also after logout, because logout nulls tencent for this object.
        if (tencent != null && !tencent.isSessionValid()) {
            ret = true;
            tencent.login(activity, SCOPE_SIMPLE_USERINFO, uiListener);
        }
        return ret;
    }

    public void logout() {
        if (tencent != null) {
            tencent.logout(activity);
            tencent = null;
        }
    }

    public IUiListener getUiListener() {
        return uiListener;
    }
}
