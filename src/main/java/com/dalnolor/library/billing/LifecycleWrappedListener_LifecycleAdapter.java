/*
 * Forwards only the ON_DESTROY lifecycle event to the wrapped listener's onDestroy. Every other
 * event, and every call flagged onAny, is ignored.
 */
package com.dalnolor.library.billing;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Lifecycle adapter for LifecycleWrappedListener. It handles only ON_DESTROY.
 */
public class LifecycleWrappedListener_LifecycleAdapter implements GeneratedAdapter {
    final LifecycleWrappedListener<?> mReceiver;

    LifecycleWrappedListener_LifecycleAdapter(LifecycleWrappedListener<?> receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger l) {
        boolean hasLogger = l != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            // If a logger is present and approveCall refuses, onDestroy is skipped. With no
            // logger, it always runs.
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
