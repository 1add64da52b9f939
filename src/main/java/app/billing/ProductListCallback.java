/*
 * Package-private callback that hands one product query's results to code in the billing package.
 */
package app.billing;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Receives the products of a query, or null when the query failed.
 */
interface ProductListCallback {
    void onResult(List<SkuDetails> skuDetailsList);
}
