/*
 * Checks WebViewActivity opened with url and title extras: the title it shows, the URL loaded into
 * the inner WebView of its X5WebView, the host filter in that WebView's client, and the share
 * sheet. setUp initialises AppUtils with the application and marks the network online before each
 * test. One test switches the network off after the page is already open.
 */
package com.dallevex.biuu.browse;

import static com.dallevex.biuu.TestSupport.allowHosts;
import static com.dallevex.biuu.TestSupport.idle;
import static com.dallevex.biuu.TestSupport.setOnline;
import static com.dallevex.biuu.TestSupport.text;
import static com.dallevex.biuu.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dallevex.biuu.R;
import com.dallevex.biuu.activity.WebViewActivity;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.view.X5WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** WebViewActivity: shows a result page, only from allowed hosts, and offers sharing. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        setOnline(true);
    }

    /**
     * Because setup runs onCreate, a finish caused by bad extras is already visible to the caller.
     */
    private WebViewActivity open(String url, String title) {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", url).putExtra("title", title);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheUrlBlocksOtherHostsAndShares() {
        // Only the listed hosts may be fetched. img.jokes.example passes below, so a subdomain of
        // an allowed host counts as allowed.
        allowHosts("jokes.example,news.example");

        WebViewActivity activity = open("http://jokes.example/j/1.html", "笑话");
        assertEquals("笑话", text(activity, R.id.tv_title));
        WebView page = (WebView) ((X5WebView) activity.findViewById(R.id.web_content)).getView();
        assertEquals("http://jokes.example/j/1.html", shadowOf(page).getLastLoadedUrl());

        WebViewClient client = shadowOf(page).getWebViewClient();
        // A null answer lets the WebView fetch the resource itself, and a non-null answer replaces
        // it, which is how the tracker host is blocked.
        assertNull(client.shouldInterceptRequest(page, "http://img.jokes.example/a.png"));
        assertNotNull(client.shouldInterceptRequest(page, "http://tracker.example/t.js"));

        activity.findViewById(R.id.btn_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // WeChat is not installed here, so the share button only leads to a toast. That toast
        // exists only after idle has run the pending main-looper work.
        share.findViewById(R.id.btn_weixin).performClick();
        idle();
        assertEquals("未安装微信", toast());
    }

    @Test
    public void anEmptyTitleClosesThePage() {
        // An empty title alone makes the activity finish during setup, even with a valid URL.
        assertTrue(open("http://jokes.example/j/1.html", "").isFinishing());
    }

    @Test
    public void offlineSharingOnlySaysSo() {
        WebViewActivity activity = open("http://jokes.example/j/1.html", "笑话");
        // The network goes down after the page has loaded, so only the share path sees it, and it
        // answers with the offline toast.
        setOnline(false);
        activity.findViewById(R.id.btn_share).performClick();
        assertEquals("网络不可用", toast());
    }
}
