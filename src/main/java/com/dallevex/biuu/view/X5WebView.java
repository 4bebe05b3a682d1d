/*
 * Subclasses the Tencent X5 WebView only to add one settings helper; the constructor applies no
 * settings of its own.
 */
package com.dallevex.biuu.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * The app's X5 WebView; initSettings prepares it for H5 games.
 */
public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initSettings() {
        // Call this before loading a page; in the shown code, scripts and DOM storage are switched
        // on only here.
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
