/*
 * Final step after a successful inapp query: it adds the subs details to the inapp list and hands
 * the result to the task's callback. A null subs list, meaning the subs query failed, yields the
 * inapp list alone, and a null inapp list yields the subs list alone.
 */
package app.billing;

import app.util.Logger;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * 消费项查询成功时：把订阅项列表合并到消费项列表后回调
 */
class MergedListCallback implements ProductListCallback {
    final InappQueryCallback inappCallback;
    final List inappList;

    MergedListCallback(InappQueryCallback inappCallback, List inappList) {
        this.inappCallback = inappCallback;
        this.inappList = inappList;
    }

    @Override
    public void onResult(List<SkuDetails> subsDetailsList) {
        if (subsDetailsList != null) {
            Logger.debug("PnSDK BillingManager", "订阅项不为null");

            if (inappList != null) {
                Logger.debug("PnSDK BillingManager", "消费项列表增加订阅项列表");
                // addAll changes in place the same list object that Play delivered for the inapp
                // query.
                inappList.addAll(subsDetailsList);
            } else {
                Logger.debug("PnSDK BillingManager", "消费项列表为null " + "， " + "返回订阅项列表");
                inappCallback.task.callback.onResult(subsDetailsList);
                return;
            }
        }
        Logger.debug("PnSDK BillingManager", "返回消费项列表&订阅项列表");
        inappCallback.task.callback.onResult(inappList);
    }
}
