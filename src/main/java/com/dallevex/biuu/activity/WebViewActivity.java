/*
 * Opens a caller-supplied URL under a caller-supplied title in an X5WebView, with a share button
 * and a host restriction on page requests. onCreate needs both the PARAMS_URL and PARAMS_TITLE
 * extras; otherwise it finishes before any view or helper is set up. The share button checks the
 * network and then shows an InviteFriendsDialog with a listener from WebViewCallback.create.
 * shareTo builds the post for one channel through ShareHelper and logs the pick.
 * InterceptingWebViewClient blocks requests to hosts outside the allowed-domain list.
 */
package com.dallevex.biuu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.dallevex.biuu.R;
import com.dallevex.biuu.base.BaseActivity;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.NetworkUtils;
import com.dallevex.biuu.common.ShareHelper;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.common.UiHelper;
import com.dallevex.biuu.report.Analytics;
import com.dallevex.biuu.view.InviteFriendsDialog;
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
 * 活动的WebView公共页面
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys. Both must hold non-empty strings, or the activity closes at once.
     */
    public static final String PARAMS_URL = "url";
    public static final String PARAMS_TITLE = "title";

    private ImageView backButton;
    private ImageView shareButton;
    private X5WebView webView;

    // 允许的域名
    private List<String> allowedDomains;
    private ShareHelper shareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra(PARAMS_URL);
        String title = getIntent().getStringExtra(PARAMS_TITLE);

        // Either value missing or empty, for example a URL sent without a title, ends the activity
        // before setContentView. In that case the view fields, allowedDomains and shareHelper all
        // stay null.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
            // 没有传入对应参数，直接退出
            finish();
        } else {
            setContentView(R.layout.activity_webview);

            backButton = findViewById(R.id.btn_back);
            webView = findViewById(R.id.web_content);
            shareButton = findViewById(R.id.btn_share);
            TextView titleView = findViewById(R.id.tv_title);

            titleView.setText(title);

            // 绑定事件
            backButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);

            // Read before loadUrl, so the client already has the list when the first request
            // arrives.
            allowedDomains = AppUtils.getAllowedDomains();

            // 启动Javascript功能
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new InterceptingWebViewClient());
            webView.setWebChromeClient(new WebChromeClient());
            webView.loadUrl(url);

            // Only this branch creates the helper, so shareTo depends on the activity having
            // passed the extras check above.
            shareHelper = new ShareHelper(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(StatConstants.BIUU_RESULT_RESUME);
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
        } else if (v.equals(shareButton)) {
            // 分享当前的结果
            showSharePanel();
        }
    }

    private void showSharePanel() {
        // Without a network, a toast is shown and no dialog opens, so no channel can be picked.
        if (!NetworkUtils.isNetworkAvailable(AppUtils.getAppContext())) {
            UiHelper.showShortToast(R.string.network_disabled);
            return;
        }

        InviteFriendsDialog dialog = new InviteFriendsDialog(this);
        dialog.setListener(WebViewCallback.create(this));
        dialog.show();
    }

    /**
     * Package-private, so classes in this package can call it. Each handled channel gets the app
     * name, the share text, an image resource and the share page link. A channel not listed here
     * shares nothing and logs no event.
     */
    void shareTo(ShareHelper.ShareChannel shareChannel) {
        if (shareChannel == ShareHelper.ShareChannel.WEIXIN_CIRCLE) {
            String title = AppUtils.getAppContext().getString(R.string.app_internal_name);
            String content = AppUtils.getAppContext().getString(R.string.share_content);
            shareHelper.shareWithImageResource(shareChannel, title, content, R.drawable.share_image, "http://games.example/app/share/index.html");
            Analytics.onEvent(StatConstants.BIUU_RESULT_SHARE_CLICK, "type", "weixin_circle");
        } else if (shareChannel == ShareHelper.ShareChannel.WEIXIN) {
            String title = AppUtils.getAppContext().getString(R.string.app_internal_name);
            String content = AppUtils.getAppContext().getString(R.string.share_content);
            shareHelper.shareWithImageResource(shareChannel, title, content, R.drawable.share_image, "http://games.example/app/share/index.html");
            Analytics.onEvent(StatConstants.BIUU_RESULT_SHARE_CLICK, "type", "weixin");
        } else if (shareChannel == ShareHelper.ShareChannel.SINA) {
            // For SINA the link travels inside the text body, and the title and link arguments are
            // empty strings.
            String content = AppUtils.getAppContext().getString(R.string.share_content) + "http://games.example/app/share/index.html";
            shareHelper.shareWithImageResource(shareChannel, "", content, R.drawable.share_image, "");
            Analytics.onEvent(StatConstants.BIUU_RESULT_SHARE_CLICK, "type", "sina");
        } else if (shareChannel == ShareHelper.ShareChannel.QZONE) {
            String title = AppUtils.getAppContext().getString(R.string.app_internal_name);
            String content = AppUtils.getAppContext().getString(R.string.share_content);
            shareHelper.shareWithImageResource(shareChannel, title, content, R.drawable.share_image, "http://games.example/app/share/index.html");
            Analytics.onEvent(StatConstants.BIUU_RESULT_SHARE_CLICK, "type", "qzone");
        } else if (shareChannel == ShareHelper.ShareChannel.QQ) {
            String title = AppUtils.getAppContext().getString(R.string.app_internal_name);
            String content = AppUtils.getAppContext().getString(R.string.share_content);
            // QQ is the only channel given a separate image resource; the other channels use
            // share_image.
            shareHelper.shareWithImageResource(shareChannel, title, content, R.drawable.share_image_qq, "http://games.example/app/share/index.html");
            Analytics.onEvent(StatConstants.BIUU_RESULT_SHARE_CLICK, "type", "qq");
        }
    }

    // 拦截不在允许域名内的请求
    private class InterceptingWebViewClient extends WebViewClient {
        /**
         * Null lets a request through, and the empty response blocks it. A URL without an http or
         * https host is not filtered, and neither is any request when the allowed list is empty.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // 获得对应的host
            String currentHost = "";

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
                LogUtils.e(url);
                // The blocked URL is passed to LogUtils.e before the empty response is returned.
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
     * An entry matches the host itself or any subdomain, and one leading dot is ignored. For
     * example, cdn.example.com matches example.com and .example.com. notexample.com does not
     * match, because the suffix check needs the dot. Empty entries never match.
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
