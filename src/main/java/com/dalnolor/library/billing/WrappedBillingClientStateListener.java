package com.dalnolor.library.billing;

import com.android.billingclient.api.a_2;

/**
 * Holds and implements the same listener type; the held reference becomes null on ON_DESTROY.
 */
class WrappedBillingClientStateListener extends LifecycleWrappedListener<a_2> implements a_2 {
}
