/*
 * WeChatPayer calls it once per payment, before sending anything.
 */
package app.sdk.core.wechat;

/**
 * Told whether WeChat is installed before a payment is sent to it.
 */
public interface WeChatInstallCallback {
    void onResult(boolean installed);
}
