/*
 * Callbacks for billing events: connection changes, purchase and consume results, cancels with
 * their response code, and the start of the purchase flow.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

/**
 * What BillingManager reports to its owner.
 */
public interface BillingListener {
    void onServiceConnectionChanged(boolean connected);

    void onPurchaseResult(Purchase purchase, boolean purchasing);

    void onConsumeResult(String purchaseToken, int responseCode);

    void onPurchaseCanceled(int responseCode);

    void onPurchaseFlowLaunched();
}
