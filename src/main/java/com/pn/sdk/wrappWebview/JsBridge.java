/*
 * Hands Runnables to one Handler on the main Looper, so work from other threads reaches views in
 * posting order.
 */
package com.pn.sdk.wrappWebview;

import android.os.Handler;
import android.os.Looper;

/**
 * Pages call the bridge on WebView's own thread; whatever touches views goes through here.
 */
public class JsBridge {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Runs the task on the main thread. */
    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
