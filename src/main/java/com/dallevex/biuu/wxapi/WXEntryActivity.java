/*
 * Hands the incoming intent to the WeChat SDK with this activity as the event handler, then
 * finishes at once, so the activity shows nothing of its own. Only SendAuth responses are acted
 * on. A success starts a thread that passes the code to the shared WeixinLogin, and any other
 * result goes to the callback that WeixinLogin holds.
 */
package com.dallevex.biuu.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.dallevex.biuu.user.login.ThirdPartyLogin;
import com.dallevex.biuu.user.login.WeixinLogin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The screen WeChat opens with its answer. A sign-in code goes to WeixinLogin.onAuthCode on a
 * worker thread (it asks WeChat's server for the token); cancel and errors go to its callback.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (!(resp instanceof SendAuth.Resp)) {
            return;
        }
        final WeixinLogin login = WeixinLogin.getInstance();
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            final String code = ((SendAuth.Resp) resp).code;
            // The code is copied into a final local for the lambda, and the token exchange runs on
            // its own thread, off the main thread and independent of this finished activity.
            new Thread(() -> login.onAuthCode(code)).start();
        } else if (login.getCallback() != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                login.getCallback().onCancel(ThirdPartyLogin.PLATFORM_WEIXIN);
            } else {
                login.getCallback().onError(ThirdPartyLogin.PLATFORM_WEIXIN);
            }
        }
    }
}
