/*
 * Starts the shortcut-permission guide directly and checks three things: the page it loads, which
 * subresource hosts its web client lets through, and that back closes it. Hosts are allowed
 * through TestSupport.allowHosts before the activity is built.
 */
package com.dallevex.biuu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dallevex.biuu.R;
import com.dallevex.biuu.TestSupport;
import com.dallevex.biuu.view.X5WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Nothing in the app opens this guide; it is started directly. */
@RunWith(RobolectricTestRunner.class)
public class ShortCutPermissionGuideActivityTest {

    @Test
    public void loadsTheGuidePageAndBlocksHostsOffTheList() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the activity is built, so its web client is created with this host on the
        // allow list.
        TestSupport.allowHosts("guide.example");

        ShortCutPermissionGuideActivity activity = Robolectric.buildActivity(ShortCutPermissionGuideActivity.class,
                new Intent(app, ShortCutPermissionGuideActivity.class)).setup().get();
        X5WebView x5 = (X5WebView) activity.findViewById(R.id.web_content);
        WebView web = (WebView) x5.getView();
        // The guide address ends with the device maker from Build.MANUFACTURER, so the expected
        // value follows the test device.
        assertEquals("https://guide.example/web/guide.do?os=" + Build.MANUFACTURER, shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A null result lets the WebView load the request itself, and a subdomain of an allowed
        // host passes.
        assertNull(client.shouldInterceptRequest(web, "https://m.guide.example/a.js"));
        assertNotNull("blocked with an empty reply", client.shouldInterceptRequest(web, "http://other.example/x.js"));
        // A name that only ends in the same letters is still blocked, so the match has to stop at
        // a dot boundary.
        assertNotNull("a name that only ends alike", client.shouldInterceptRequest(web, "http://myguide.example/x.js"));

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
