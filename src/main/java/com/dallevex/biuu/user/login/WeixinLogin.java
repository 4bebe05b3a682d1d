/*
 * Runs WeChat login as a lazily created singleton that reports under PLATFORM_WEIXIN. login sends
 * an authorization request through the WeChat SDK, and onAuthCode exchanges the resulting code for
 * an access token with a blocking HTTP GET. The JSON reply goes to parseAccessToken, which calls
 * onSuccess or onError. logout releases the SDK handle and drops the callback and the singleton,
 * so the next getInstance starts from a new object.
 */
package com.dallevex.biuu.user.login;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.apkfuns.logutils.LogUtils;
import com.dallevex.biuu.R;
import com.dallevex.biuu.common.Holder;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.report.Analytics;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinLogin extends ThirdPartyLogin {
    private static final String PARAM_GRANT_TYPE = "grant_type";
    private static final String PARAM_CODE = "code";
    private static final String PARAM_SECRET = "secret";
    private static final String PARAM_APPID = "appid";
    private static final String ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?";

    private IWXAPI api;

    private static WeixinLogin instance;

    public static WeixinLogin getInstance() {
        if (instance == null) {
            instance = new WeixinLogin();
        }
        return instance;
    }

    private WeixinLogin() {
    }

    /**
     * Returns false when WeChat is not installed; then no answer comes back to the callback.
     */
    public boolean login(Context context) {
        final SendAuth.Req req = new SendAuth.Req();
        // A new API object is created on every call, which replaces any earlier one held in api.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, R.string.pls_install_wx, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            api.registerApp("YOUR_WECHAT_APP_ID");
            // The scope requests user info, and the state string is sent with the request
            // unchanged.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_login_info";
            api.sendReq(req);
            LogUtils.e("doLogin");
            return true;
        }
    }

    public void onAuthCode(String code) {
        LogUtils.d("num:" + new Throwable().getStackTrace()[0].getLineNumber() + " code:" + code);
        // Holder receives the response body; it stays null unless httpGet reads a 200 reply.
        Holder<String> result = new Holder<>(null);
        // The request carries appid, secret, code and grant_type=authorization_code as query
        // parameters. This call blocks until the response arrives or an exception occurs.
        int httpcode
                = httpGet(ACCESS_TOKEN_URL + PARAM_APPID + "=" + "YOUR_WECHAT_APP_ID" + "&"
                + PARAM_SECRET + "=" + "YOUR_WECHAT_APP_SECRET" + "&"
                + PARAM_CODE + "=" + code + "&" + PARAM_GRANT_TYPE + "=authorization_code", result);
        // A 200 reply with a body can still hold an error object with no access_token. In that
        // case parseAccessToken's getString throws and the result is onError.
        if (httpcode == 200 && !TextUtils.isEmpty(result.value)) {
            // 响应中含有 access_token，只记录长度
            LogUtils.e("num:" + new Throwable().getStackTrace()[0].getLineNumber() + " result.length:" + result.value.length());
            parseAccessToken(result.value);
        } else if (callback != null) {
            callback.onError(PLATFORM_WEIXIN);
        }
    }

    /**
     * Returns the HTTP status code and, only for 200, stores the body in result. The return value
     * is -1 when an exception occurs before a status is read, such as for a null or malformed URL.
     */
    public static int httpGet(String url, Holder<String> result) {
        int httpcode = -1;
        // 不记录查询参数，其中含有 secret 和 code
        int queryStart = url == null ? -1 : url.indexOf('?');
        LogUtils.e(queryStart < 0 ? url : url.substring(0, queryStart));
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) (new URL(url)).openConnection();
            // The connect timeout is 30 * 1000 = 30000 ms.
            conn.setConnectTimeout(30 * 1000);
            conn.setRequestMethod("GET");
            httpcode = conn.getResponseCode();
            if (httpcode == 200) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                StringBuffer sbRet = new StringBuffer();
                String line = null;
                // readLine strips line breaks, so a body split over several lines is joined into
                // one string without separators.
                while ((line = in.readLine()) != null) {
                    sbRet.append(line);
                }
                result.value = sbRet.toString();
                in.close();
            }
        } catch (Exception e) {
            // Reports the exception to Analytics tagged with the file name and line number taken
            // from the catch block.
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
            Analytics.onEventWithVersion(stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber(), e.toString(), StatConstants.ERROR_USER, "error_user_utils");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        LogUtils.e(result);
        return httpcode;
    }

    //微信获取openid接口
    // https://api.weixin.qq.com/sns/oauth2/access_token?appid=WX_APP_ID&secret=WX_APP_SECRET&code=CODE&grant_type=authorization_code
    private void parseAccessToken(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // getString throws JSONException when a key is missing, so a reply without
            // access_token or openid goes to onError.
            String accessToken = jsonObject.getString("access_token");
            String openId = jsonObject.getString("openid");
            if (callback != null) {
                callback.onSuccess(PLATFORM_WEIXIN, openId, accessToken);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(PLATFORM_WEIXIN);
            }
        }
    }

    /**
     * This clears the callback and the static instance even when api is null; any code still
     * holding the old object will find its callback null.
     */
    public void logout() {
        if (api != null) {
            api.unregisterApp();
            api.detach();
            api = null;
        }
        callback = null;
        instance = null;
    }

    public LoginCallback getCallback() {
        return callback;
    }
}
