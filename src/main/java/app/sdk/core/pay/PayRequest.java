/*
 * Order record with final fields and two public constructors. One is for Alipay and carries a
 * PayCallback; the other is for WeChat and carries a price and a WeChatInstallCallback. The unused
 * callback is null in each.
 */
package app.sdk.core.pay;

import app.sdk.core.alipay.PayCallback;
import app.sdk.core.wechat.WeChatInstallCallback;

/**
 * One order handed to a payment provider, with the callback that hears how it ended.
 */
public class PayRequest {
    public final String productId;
    public final String orderId;
    public final int price;
    public final PayCallback payCallback;
    public final WeChatInstallCallback installCallback;

    public PayRequest(String productId, String orderId, PayCallback payCallback) {
        // Requests built this way have a price of -1 and a null installCallback.
        this(productId, orderId, -1, payCallback, null);
    }

    public PayRequest(String productId, String orderId, int price, WeChatInstallCallback installCallback) {
        // payCallback is null here, so a request built this way cannot go to AlipayLauncher.
        this(productId, orderId, price, null, installCallback);
    }

    private PayRequest(String productId, String orderId, int price, PayCallback payCallback,
                       WeChatInstallCallback installCallback) {
        this.productId = productId;
        this.orderId = orderId;
        this.price = price;
        this.payCallback = payCallback;
        this.installCallback = installCallback;
    }
}
