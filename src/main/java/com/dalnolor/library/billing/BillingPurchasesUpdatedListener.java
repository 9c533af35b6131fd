/*
 * Hands each purchase update to the next listener waiting in a FIFO queue, so listeners are
 * answered in the order `add` received them.
 */
package com.dalnolor.library.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class BillingPurchasesUpdatedListener implements PurchasesUpdatedListener {
    private Queue<PurchasesUpdatedListener> listenerQueue = new LinkedList<>();

    void add(@NonNull PurchasesUpdatedListener listener) {
        listenerQueue.add(listener);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // `poll` removes the head, so each listener gets at most one update, and an update
        // arriving with an empty queue is dropped.
        PurchasesUpdatedListener listener = listenerQueue.poll();
        if (listener != null) {
            listener.onPurchasesUpdated(billingResult, purchases);
        }
    }
}
