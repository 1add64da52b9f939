// Stand-in for Google Play Billing's BillingClient; talks to the in-memory PlayStoreStandIn.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;
    private boolean closed;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready && !closed;
    }

    /** Reports the store's setup code; -1 once endConnection has closed this client. */
    public void startConnection(BillingClientStateListener listener) {
        int code = closed ? -1 : PlayStoreStandIn.setupResponse();
        ready = code == 0;
        // Setup finishes before this method returns here; Play Billing reports it asynchronously.
        listener.onBillingSetupFinished(BillingResult.of(code, code == 0 ? "" : "Billing setup failed"));
    }

    public void endConnection() {
        ready = false;
        closed = true;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!isReady()) {
            listener.onSkuDetailsResponse(disconnected(), null);
            return;
        }
        // The listener runs before this method returns; Play Billing queries asynchronously.
        int code = PlayStoreStandIn.queryResponse();
        if (code != 0) {
            listener.onSkuDetailsResponse(BillingResult.of(code, "Service error"), null);
            return;
        }
        List<SkuDetails> found = PlayStoreStandIn.findProducts(params.getSkuType(), params.getSkusList());
        listener.onSkuDetailsResponse(BillingResult.of(0, ""), found);
    }

    /**
     * Returns 0 once the purchase screen has been shown; the outcome goes to the
     * PurchasesUpdatedListener: 1 (user cancelled) unless the store was told to complete it.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result;
        List<Purchase> purchases = null;
        if (!isReady()) {
            result = disconnected();
        } else if (params == null || params.getSkuDetails() == null) {
            result = BillingResult.of(5, "SkuDetails must be set");
        } else {
            // The outcome reaches the listener before launchBillingFlow returns; with Play Billing
            // it arrives after the user leaves the purchase screen.
            Purchase purchase = PlayStoreStandIn.completeFlow(params.getSkuDetails());
            if (purchase == null) {
                purchasesUpdatedListener.onPurchasesUpdated(BillingResult.of(1, "User canceled"), null);
            } else {
                purchases = new ArrayList<>();
                purchases.add(purchase);
                purchasesUpdatedListener.onPurchasesUpdated(BillingResult.of(0, ""), purchases);
            }
            return BillingResult.of(0, "");
        }
        purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (!isReady()) {
            listener.onAcknowledgePurchaseResponse(disconnected());
            return;
        }
        boolean done = PlayStoreStandIn.acknowledge(params.getPurchaseToken());
        listener.onAcknowledgePurchaseResponse(done ? BillingResult.of(0, "") : notOwned());
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        if (!isReady()) {
            listener.onConsumeResponse(disconnected(), params.getPurchaseToken());
            return;
        }
        boolean done = PlayStoreStandIn.consume(params.getPurchaseToken());
        listener.onConsumeResponse(done ? BillingResult.of(0, "") : notOwned(), params.getPurchaseToken());
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!isReady()) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        return new Purchase.PurchasesResult(BillingResult.of(0, ""), PlayStoreStandIn.ownedOfType(skuType));
    }

    private static BillingResult disconnected() {
        return BillingResult.of(-1, "Service disconnected");
    }

    private static BillingResult notOwned() {
        return BillingResult.of(8, "Item not owned");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        /**
         * Ignored here; Play Billing's build throws unless pending purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            // A null listener is accepted here; Play Billing's build throws on it.
            return new BillingClient(listener);
        }
    }
}
