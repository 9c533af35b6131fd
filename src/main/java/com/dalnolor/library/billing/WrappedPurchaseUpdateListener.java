/*
 * Lifecycle-cleared wrapper holding an untyped listener; it adds no callbacks.
 */
package com.dalnolor.library.billing;

class WrappedPurchaseUpdateListener extends LifecycleWrappedListener<Object> {
}
