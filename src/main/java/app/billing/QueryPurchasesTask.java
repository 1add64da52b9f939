/*
 * First step of queryInappAndSubsProducts, run by executeServiceRequest once the client is
 * connected. It queries inapp details for the SKU list and hands the result to InappQueryCallback,
 * which keeps this task to reach the manager, the SKUs and the final callback.
 */
package app.billing;

import app.util.Logger;

import com.android.billingclient.api.SkuDetailsParams;

import java.util.List;

//先查询消费项(inapp)，在回调里再查询订阅项
class QueryPurchasesTask implements Runnable {
    final BillingManager billingManager;
    final ProductListCallback callback;
    final List skuIds;

    QueryPurchasesTask(BillingManager billingManager, ProductListCallback callback, List skuIds) {
        this.billingManager = billingManager;
        this.callback = callback;
        this.skuIds = skuIds;
    }

    @Override
    public void run() {

        // A missing client ends the whole chain at once: the callback gets null, and message 11
        // goes out only while isPurchasing is set.
        if (billingManager.billingClient == null) {
            billingManager.showSubFail("11");
            Logger.debug("PnSDK BillingManager",
                    "queryWithProducts(): billingClient was null  -quitting ! showFail(11) ");
            callback.onResult(null);
            return;
        }
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuIds);
        builder.setType("inapp");
        billingManager.billingClient.querySkuDetailsAsync(builder.build(), new InappQueryCallback(this));
    }
}
