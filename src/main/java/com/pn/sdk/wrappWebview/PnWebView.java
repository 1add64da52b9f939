/*
 * A WebView that turns on JavaScript and DOM storage when built, so every page it loads can run
 * scripts and keep localStorage.
 */
package com.pn.sdk.wrappWebview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The WebView every SDK page runs in: JavaScript and DOM storage on.
 */
public class PnWebView extends WebView {
    public PnWebView(Context context) {
        // Null attributes; both constructors share the settings.
        this(context, null);
    }

    public PnWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
