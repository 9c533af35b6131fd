/*
 * Acknowledgement callback that only logs the outcome for the one purchase it was built with.
 */
package com.dalnolor.library.billing;

import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

class EmptyAcknowledgeListener implements AcknowledgePurchaseResponseListener {
    private static final String TAG = "AcknowledgeListener";

    @NonNull
    private final Purchase purchase;

    EmptyAcknowledgeListener(@NonNull Purchase purchase) {
        this.purchase = purchase;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Writes the purchase, response code and debug message at debug level and takes no further
        // action.
        Log.d(TAG, "billing result for " + purchase + " " + billingResult.getResponseCode() +
                " " + billingResult.getDebugMessage());
    }
}
