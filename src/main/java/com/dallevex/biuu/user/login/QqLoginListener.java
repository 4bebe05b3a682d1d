/*
 * Standalone version of QqLogin's result listener that takes its LoginCallback in the constructor.
 * It turns the SDK result into onSuccess, onError or onCancel under PLATFORM_QQ.
 */
package com.dallevex.biuu.user.login;

import com.apkfuns.logutils.LogUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QqLoginListener implements IUiListener {
    protected ThirdPartyLogin.LoginCallback callback;

    public QqLoginListener(ThirdPartyLogin.LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel() {
        LogUtils.e("");
        if (callback != null) {
            callback.onCancel(ThirdPartyLogin.PLATFORM_QQ);
        }
    }

    @Override
    public void onComplete(Object object) {
        JSONObject jobj = (JSONObject) object;
        // A null result produces no callback at all, unlike QqLogin's listener, which reports
        // onError.
        if (jobj != null) {
            try {
                String accessToken = jobj.getString("access_token");
                // The value is unused, but getString throws when the key is absent, so a result
                // that has a token but no "expires_in" still ends in onError.
                jobj.getString("expires_in");
                String openId = jobj.getString("openid");
                if (callback != null) {
                    callback.onSuccess(ThirdPartyLogin.PLATFORM_QQ, openId, accessToken);
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError(ThirdPartyLogin.PLATFORM_QQ);
                }
            }
        }
    }

    @Override
    public void onError(UiError error) {
        LogUtils.e(error);
        if (callback != null) {
            callback.onError(ThirdPartyLogin.PLATFORM_QQ);
        }
    }
}
