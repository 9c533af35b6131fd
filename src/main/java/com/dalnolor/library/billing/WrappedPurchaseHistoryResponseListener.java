/*
 * Lifecycle-cleared wrapper with an untyped listener and no forwarding methods.
 */
package com.dalnolor.library.billing;

class WrappedPurchaseHistoryResponseListener extends LifecycleWrappedListener<Object> {
}
