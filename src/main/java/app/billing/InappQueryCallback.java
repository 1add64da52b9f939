/*
 * Second step of queryInappAndSubsProducts. It receives the inapp detail result and starts the
 * subs query through BillingManager.queryWithProducts. It uses SubsOnlyCallback when the inapp
 * query failed and MergedListCallback when it succeeded, and either one carries the inapp list
 * forward to the task's final callback.
 */
package app.billing;

import app.util.Logger;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

//消费项查询结束后查询订阅项：失败时只返回订阅项，成功时合并两个列表
class InappQueryCallback implements SkuDetailsResponseListener {
    final QueryPurchasesTask task;

    InappQueryCallback(QueryPurchasesTask task) {
        this.task = task;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.getResponseCode() != 0) {
            Logger.error("PnSDK BillingManager", "查询消费项失败，开始查询订阅项");
            task.billingManager.queryWithProducts(task.skuIds, new SubsOnlyCallback(this, skuDetailsList));
        } else {
            Logger.debug("PnSDK BillingManager", "查询消费项结束，开始查询订阅项");
            task.billingManager.queryWithProducts(task.skuIds, new MergedListCallback(this, skuDetailsList));
        }
    }
}
