/*
 * Starts one new thread per payment. The blocking payV2 call runs there, and its result status is
 * relayed to the request's payCallback through JsBridge.post.
 */
package app.sdk.core.alipay;

import android.app.Activity;

import app.sdk.core.pay.PayRequest;
import app.util.Logger;

import com.alipay.sdk.app.PayTask;
import com.pn.sdk.wrappWebview.JsBridge;

import java.util.Map;

/**
 * Runs Alipay's PayTask on a worker thread, as it blocks, and reports on the main thread.
 */
public class AlipayLauncher {
    public static void pay(final Activity activity, final String orderInfo, final PayRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request must come from the PayCallback constructor; otherwise payCallback is
                // null and the posted runnable would throw.
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                // The status is null when the map lacks the key, and null is handled below as a
                // failure.
                final String status = result.get("resultStatus");
                Logger.debug("PnSDK AlipayLauncher", "alipay resultStatus: " + status);
                JsBridge.post(new Runnable() {
                    @Override
                    public void run() {
                        // 9000 is Alipay's "paid"; every other status is a failure
                        if ("9000".equals(status)) {
                            request.payCallback.onSuccess();
                        } else {
                            request.payCallback.onFail();
                        }
                    }
                });
            }
        }).start();
    }
}
