/*
 * License-key constants; PurchaseActivity joins piece1, piece2 and piece3 in that order to form
 * the key IabHelper uses to verify signatures.
 */
package com.dalnolor.kidsvideoplayer.inapp;

public class InAppPurchaseProperties {
    public static final String BASE_64_KEY = "YOUR_BASE64_LICENSE_KEY";
    public static final String piece1 ="YOUR_LICENSE_KEY_PART_1";
    public static final String piece2 ="YOUR_LICENSE_KEY_PART_2";
    public static final String piece3 ="YOUR_LICENSE_KEY_PART_3";


}
