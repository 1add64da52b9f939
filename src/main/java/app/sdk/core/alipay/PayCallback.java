/*
 * AlipayLauncher calls exactly one of these per payment, from the posted runnable.
 */
package app.sdk.core.alipay;

public interface PayCallback {
    void onSuccess();

    void onFail();
}
