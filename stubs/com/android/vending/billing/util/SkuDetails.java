/*
 * STAND-IN for Google's in-app billing v3 helper (com.android.vending.billing.util), which is
 * neither in the tree nor served; the billing service is not rebuilt. It answers unpaid: setup
 * succeeds, nothing is owned and a purchase does not complete. Only a test's own call to
 * IabHelper.setOwnedForTest makes a licence owned.
 */
package com.android.vending.billing.util;

public class SkuDetails {

    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
