/*
 * Shows a guide web page picked by device ROM or manufacturer, and limits which hosts that page
 * may load from. onCreate wires the back button, reads the allowed host list from AppUtils,
 * enables JavaScript and installs ShortcutWebViewClient, all before loadUrl. The filter is
 * therefore in place for the first request. The client reads each request's host and answers with
 * an empty response unless the host matches the list.
 */
package com.dallevex.biuu.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dallevex.biuu.R;
import com.dallevex.biuu.base.BaseActivity;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.view.X5WebView;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 游戏快捷方式权限指引页面
 */

public class ShortCutPermissionGuideActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;

    private X5WebView webView;
    /**
     * onCreate appends the os name, unencoded, as the value of the trailing query parameter.
     */
    private static final String guideUrl = "https://guide.example/web/guide.do?os=";
    /**
     * Read once in onCreate, before the first load. The request filter reads it for every
     * resource, so it must be set before loadUrl.
     */
    private List<String> allowedHosts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut_permission_guide);
        backButton = findViewById(R.id.btn_back);
        webView = findViewById(R.id.web_content);
        backButton.setOnClickListener(this);
        allowedHosts = AppUtils.getAllowedDomains();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Installed before loadUrl so the first page request already passes through the host
        // filter.
        webView.setWebViewClient(new ShortcutWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // The os value is a fixed name on the ROM that AppUtils flags as special, else the
        // manufacturer, then the model, then "unknown", so the query value is never empty.
        String os;
        if (AppUtils.isSpecialRom()) {
            os = "Xiaomi";
        } else {
            os = Build.MANUFACTURER;
            if (TextUtils.isEmpty(os)) {
                os = Build.MODEL;
            }
            if (TextUtils.isEmpty(os)) {
                os = "unknown";
            }
        }
        webView.loadUrl(guideUrl + os);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        }
    }

    /**
     * Returning null from the filter lets the web view load the resource as usual; returning a
     * response replaces it.
     */
    private class ShortcutWebViewClient extends WebViewClient{

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // The captured host follows any user info and stops before a port, path, query or
                // fragment, e.g. "a.com" from "http://u@a.com:8080/x?y".
                Pattern httpPattern = Pattern.compile("^(http://)(?:[^/?#\\\\]*@)?([^/?#:\\\\]*)", Pattern.CASE_INSENSITIVE);
                Matcher httpMatcher = httpPattern.matcher(url);
                String urlHost = "";
                if (httpMatcher.find()) {
                    urlHost = httpMatcher.group(2);
                }
                if (TextUtils.isEmpty(urlHost)) {
                    Pattern httpsPattern = Pattern.compile("^(https://)(?:[^/?#\\\\]*@)?([^/?#:\\\\]*)", Pattern.CASE_INSENSITIVE);
                    Matcher httpsMatcher = httpsPattern.matcher(url);
                    if (httpsMatcher.find()) {
                        urlHost = httpsMatcher.group(2);
                    }
                    if (TextUtils.isEmpty(urlHost)) {
                        return null;
                    }
                }

                // An entry "b.com" admits "b.com" and its subdomains such as "m.b.com", not
                // "mb.com". An empty list admits every host.
                if (allowedHosts.size() > 0) {
                    for (String host : allowedHosts) {
                        if (urlHost.equals(host) || urlHost.endsWith("." + host)) {
                            return null;
                        }
                    }
                    // The disallowed resource is answered with a response that has no MIME type,
                    // encoding or data, instead of being fetched.
                    return new WebResourceResponse(null, null, null);
                }
                return null;
            }
        }
}
