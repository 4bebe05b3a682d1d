/*
 * Shows a fixed agreement page in an X5WebView with JavaScript on, and limits which hosts that
 * page may fetch from. onCreate loads the allowed-domain list before starting the load.
 * ProtocolWebViewClient then checks each intercepted request against that list, using hostOf to
 * normalize the host and matchesDomain to compare it with each entry. The back button only
 * finishes the activity.
 */
package com.dallevex.biuu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dallevex.biuu.R;
import com.dallevex.biuu.base.BaseActivity;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.report.Analytics;
import com.dallevex.biuu.view.X5WebView;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户协议Activity
 */
public class UserProtocolActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 用户协议的URL地址
     */
    private static final String protocolUrl = "http://games.example/app/license/license.html";

    // 允许的域名
    private List<String> allowedDomains;
    private ImageView backButton;
    private X5WebView contentWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_protocol);

        backButton = findViewById(R.id.btn_back);
        contentWebView = findViewById(R.id.web_content);

        // 绑定事件
        backButton.setOnClickListener(this);

        // Read before loadUrl, so the list is set by the time the client sees the first request.
        allowedDomains = AppUtils.getAllowedDomains();

        // 启动Javascript功能
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.setWebViewClient(new ProtocolWebViewClient());
        contentWebView.setWebChromeClient(new WebChromeClient());
        contentWebView.loadUrl(protocolUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(StatConstants.USER_PROTOCOL_RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            // 自己的返回键事件
            this.finish();
        }
    }

    private class ProtocolWebViewClient extends WebViewClient {
        /**
         * Returning null lets a request load normally, while the empty WebResourceResponse
         * replaces a blocked request with no content. A URL that is not http or https, such as
         * data: or about:, yields no host and passes. An empty allowed list lets every host
         * through.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // 获得对应的host
            String currentHost = "";

            // Group 1 is the authority: everything after the scheme up to the first slash,
            // backslash, question mark or hash.
            Pattern pattern = Pattern.compile("^https?://([^/\\\\?#]*)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                currentHost = hostOf(matcher.group(1));
            }

            if (TextUtils.isEmpty(currentHost)) {
                return null;
            }

            // 逐个尝试允许的域名
            if (allowedDomains.size() > 0) {
                for (String domain : allowedDomains) {
                    if (matchesDomain(currentHost, domain)) {
                        // 找到对应的domain
                        return null;
                    }
                }

                // 没有找到对应的
                return new WebResourceResponse(null, null, null);
            }

            return null;
        }
    }

    private static String hostOf(String authority) {
        String host = authority;
        int at = host.lastIndexOf('@');
        if (at >= 0) {
            host = host.substring(at + 1);
        }
        int colon = host.lastIndexOf(':');
        if (colon >= 0 && host.indexOf(']') < colon) {
            host = host.substring(0, colon);
        }
        while (host.endsWith(".")) {
            host = host.substring(0, host.length() - 1);
        }
        return host.toLowerCase(Locale.US);
    }

    /**
     * An entry matches the host itself or any subdomain, and one leading dot is ignored. Empty
     * entries never match.
     */
    private static boolean matchesDomain(String host, String domain) {
        if (TextUtils.isEmpty(domain)) {
            return false;
        }
        String d = domain.toLowerCase(Locale.US);
        if (d.startsWith(".")) {
            d = d.substring(1);
        }
        return host.equals(d) || host.endsWith("." + d);
    }
}
