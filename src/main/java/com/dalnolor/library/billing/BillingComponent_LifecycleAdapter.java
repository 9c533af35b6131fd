/*
 * Forwards lifecycle events from an observed owner to one BillingComponent. ON_CREATE calls its
 * onCreate and ON_DESTROY calls its onDestroy. Every other event, and every call flagged onAny,
 * returns without doing anything.
 */
package com.dalnolor.library.billing;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Lifecycle adapter for BillingComponent: it calls the receiver passed to the constructor.
 */
public class BillingComponent_LifecycleAdapter implements GeneratedAdapter {
    final BillingComponent mReceiver;

    BillingComponent_LifecycleAdapter(BillingComponent receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger l) {
        boolean hasLogger = l != null;
        // The receiver has no any-event handler, so calls flagged onAny stop here.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            // With a logger present, approveCall decides whether onCreate may run, and a refusal
            // skips the call. Without a logger, the call always runs.
            if (!hasLogger || l.approveCall("onCreate", 1)) {
                mReceiver.onCreate();
                return;
            }
            else {
                return;
            }
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || l.approveCall("onDestroy", 1)) {
                mReceiver.onDestroy();
                return;
            }
            else {
                return;
            }
        }
    }
}
