package com.dalnolor.library.billing;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.a_2;

/**
 * Observes a lifecycle owner's create and destroy events through annotated callbacks.
 */
class BillingComponent implements LifecycleObserver {
   private a_2 billingClient;

   @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
   public void onCreate() {
       if (billingClient != null) {
           throw null;
       }
   }

   @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
   public void onDestroy() {
       throw null;
   }
}
