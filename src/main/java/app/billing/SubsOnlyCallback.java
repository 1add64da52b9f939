/*
 * Final step after a failed inapp query: it returns the subs list when the subs query succeeded,
 * otherwise the list kept from the failed inapp response, which may itself be null.
 */
package app.billing;

import app.util.Logger;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

//消费项查询失败时：有订阅项则返回订阅项列表，否则返回消费项的结果
class SubsOnlyCallback implements ProductListCallback {
    final InappQueryCallback inappCallback;
    final List inappList;

    SubsOnlyCallback(InappQueryCallback inappCallback, List inappList) {
        this.inappCallback = inappCallback;
        this.inappList = inappList;
    }

    @Override
    public void onResult(List<SkuDetails> skuDetailsList) {
        if (skuDetailsList != null) {
            Logger.error("PnSDK BillingManager", "订阅项不为null " + "， " + "返回订阅项列表");
            inappCallback.task.callback.onResult(skuDetailsList);
        } else {
            inappCallback.task.callback.onResult(inappList);
        }
    }
}
