/*
 * STAND-IN for Google's in-app billing v3 helper (com.android.vending.billing.util), which is
 * neither in the tree nor served; the billing service is not rebuilt. It answers unpaid: setup
 * succeeds, nothing is owned and a purchase does not complete. Only a test's own call to
 * IabHelper.setOwnedForTest makes a licence owned.
 */
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, SkuDetails> details = new HashMap<>();
    private final Map<String, Purchase> purchases = new HashMap<>();

    void add(SkuDetails skuDetails) {
        details.put(skuDetails.getSku(), skuDetails);
    }

    void add(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }
}
