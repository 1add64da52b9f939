// Stand-in support for Google Play Billing: the in-memory "Play Store" that every BillingClient
// stand-in in this process talks to, with static hooks for tests. Defaults to an unpaid user.
package com.android.billingclient.api;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayStoreStandIn {
    private static int setupResponse = 0;
    private static int queryResponse = 0;
    private static boolean nextPurchaseCompleted = false;
    private static int orderCounter = 0;
    private static final List<SkuDetails> PRODUCTS = new ArrayList<>();
    /** Owned purchases by token, each with its product type ("inapp"/"subs"). */
    private static final Map<String, Purchase> OWNED = new LinkedHashMap<>();
    private static final Map<String, String> OWNED_TYPES = new LinkedHashMap<>();
    private static final List<String> CONSUMED = new ArrayList<>();

    private PlayStoreStandIn() {
    }

    /** Code that startConnection reports: 0 (default) = OK and ready; any other code = not ready. */
    public static synchronized void setSetupResponse(int code) {
        setupResponse = code;
    }

    /** Code that a product query on a ready client reports: 0 (default) = OK; any other code = a service error, no list. */
    public static synchronized void setQueryResponse(int code) {
        queryResponse = code;
    }

    public static synchronized void addProduct(SkuDetails product) {
        PRODUCTS.add(product);
    }

    /** A purchase the user already holds, of product type skuType. */
    public static synchronized void addOwnedPurchase(Purchase purchase, String skuType) {
        OWNED.put(purchase.getPurchaseToken(), purchase);
        OWNED_TYPES.put(purchase.getPurchaseToken(), skuType);
    }

    /** When true, the next launched billing flow completes with a purchase (used once). */
    public static synchronized void setNextPurchaseCompleted(boolean completed) {
        nextPurchaseCompleted = completed;
    }

    public static synchronized void reset() {
        setupResponse = 0;
        queryResponse = 0;
        nextPurchaseCompleted = false;
        orderCounter = 0;
        PRODUCTS.clear();
        OWNED.clear();
        OWNED_TYPES.clear();
        CONSUMED.clear();
    }

    public static synchronized List<String> getConsumedTokens() {
        return new ArrayList<>(CONSUMED);
    }

    public static synchronized List<Purchase> getOwnedPurchases() {
        return new ArrayList<>(OWNED.values());
    }

    // ---- used by BillingClient ----

    static synchronized int setupResponse() {
        return setupResponse;
    }

    static synchronized int queryResponse() {
        return queryResponse;
    }

    static synchronized List<SkuDetails> findProducts(String type, List<String> skus) {
        List<SkuDetails> found = new ArrayList<>();
        if (skus == null) {
            return found;
        }
        for (SkuDetails product : PRODUCTS) {
            if (product.getType().equals(type) && skus.contains(product.getSku())) {
                found.add(product);
            }
        }
        return found;
    }

    /** Returns the new purchase, or null when the user cancels (the default). */
    static synchronized Purchase completeFlow(SkuDetails product) {
        // An item already owned is bought again here; Play answers 7 (item already owned) for an
        // in-app product that has not been consumed.
        if (!nextPurchaseCompleted) {
            return null;
        }
        nextPurchaseCompleted = false;
        orderCounter++;
        String orderId = "GPA.0000-" + orderCounter;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("productId", product.getSku());
            json.put("purchaseToken", "token-" + orderCounter + "-" + product.getSku());
            // Every completed flow is purchased (1) here, never pending (2) as Play can report for
            // slow payment methods.
            json.put("purchaseState", 1);
            json.put("acknowledged", false);
            String text = json.toString();
            Purchase purchase = new Purchase(text, sign(text));
            OWNED.put(purchase.getPurchaseToken(), purchase);
            OWNED_TYPES.put(purchase.getPurchaseToken(), product.getType());
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized boolean acknowledge(String token) {
        Purchase purchase = token == null ? null : OWNED.get(token);
        if (purchase == null) {
            return false;
        }
        purchase.markAcknowledged();
        return true;
    }

    static synchronized boolean consume(String token) {
        if (token == null || OWNED.remove(token) == null) {
            return false;
        }
        OWNED_TYPES.remove(token);
        CONSUMED.add(token);
        return true;
    }

    static synchronized List<Purchase> ownedOfType(String type) {
        List<Purchase> found = new ArrayList<>();
        for (Map.Entry<String, Purchase> entry : OWNED.entrySet()) {
            if (OWNED_TYPES.get(entry.getKey()).equals(type)) {
                found.add(entry.getValue());
            }
        }
        return found;
    }

    /** A stand-in signature: hex SHA-256 of the purchase JSON. */
    private static String sign(String text) {
        try {
            // A plain digest, not the RSA signature Google Play supplies, so it cannot be checked
            // with the app's Play public key.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
