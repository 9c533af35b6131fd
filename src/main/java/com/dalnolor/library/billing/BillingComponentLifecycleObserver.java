/*
 * Empty package-private abstract base whose only role is to mark subclasses as lifecycle
 * observers.
 */
package com.dalnolor.library.billing;

import androidx.lifecycle.LifecycleObserver;

abstract class BillingComponentLifecycleObserver implements LifecycleObserver {
}
