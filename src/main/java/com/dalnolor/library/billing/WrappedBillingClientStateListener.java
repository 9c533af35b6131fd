/*
 * Forwards billing connection callbacks to the wrapped listener; once the inherited destroy
 * handler nulls it, both callbacks become no-ops, so a destroyed activity's listener is never
 * called again.
 */
package com.dalnolor.library.billing;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

class WrappedBillingClientStateListener extends LifecycleWrappedListener<BillingClientStateListener>
        implements BillingClientStateListener {

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (listener != null) {
            listener.onBillingSetupFinished(billingResult);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        if (listener != null) {
            listener.onBillingServiceDisconnected();
        }
    }
}
