/*
 * Pairs a WebView with a javascript: URL, so the script can be posted to the main thread and run
 * later through loadUrl.
 */
package com.pn.sdk.wrappWebview;

import android.webkit.WebView;

/**
 * Runs one piece of JavaScript in a page by loading it as a javascript: URL.
 */
public class JsCall implements Runnable {
    private final WebView webView;
    private final String script;

    public JsCall(WebView webView, String script) {
        this.webView = webView;
        this.script = script;
    }

    @Override
    public void run() {
        webView.loadUrl(script);
    }
}
