/*
 * Product IDs for in-app billing. KVP_LICENSE_SKU is the one the purchase and inventory code here
 * buys and checks; the android.test.* IDs are Google Play's reserved static test products.
 */
package com.dalnolor.kidsvideoplayer.inapp;

public class InappSKU {

    public static final String KVP_LICENSE_SKU = "com.dalnolor.kidsvideoplayer.license";
    public static final String TEST_PURCHASE_SKU = "android.test.purchased";
    public static final String TEST_CANCEL_SKU = "android.test.canceled";
    public static final String TEST_REFUND_SKU = "android.test.refunded";
    public static final String TEST_UNAVAILABLE_SKU = "android.test.item_unavailable";

}
