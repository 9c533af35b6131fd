/*
 * Wraps a Play Billing client for one FragmentActivity. The client is built with pending purchases
 * enabled and with one shared purchases-updated listener. Connection state reaches the caller's
 * listener through a wrapper registered with the activity's lifecycle, which drops that listener
 * on destroy. The query methods pass straight through to the asynchronous client calls, and
 * purchaseSku registers a per-purchase listener before launching the flow.
 */
package com.dalnolor.library.billing;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;

/**
 * Observes a lifecycle owner's create and destroy events through annotated callbacks: the Play
 * Billing client connects on create and disconnects on destroy.
 */
class BillingComponent implements LifecycleObserver {
   private BillingClient billingClient;
   private final FragmentActivity activity;
   private final BillingPurchasesUpdatedListener purchasesUpdatedListener = new BillingPurchasesUpdatedListener();
   private final WrappedBillingClientStateListener stateListener = new WrappedBillingClientStateListener();

   BillingComponent(@NonNull FragmentActivity activity, @NonNull BillingClientStateListener listener) {
       this.activity = activity;
       // The wrapper is set up before the client exists and is registered as an observer, so its
       // destroy handler can clear the caller's listener and stop later connection callbacks from
       // reaching it.
       stateListener.listener = listener;
       activity.getLifecycle().addObserver(stateListener);
       billingClient = BillingClient.newBuilder(activity).setListener(purchasesUpdatedListener)
               .enablePendingPurchases().build();
   }

   @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
   public void onCreate() {
       if (billingClient != null) {
           // The wrapper, not the raw listener, is handed to the client, so callbacks after
           // destroy are dropped.
           billingClient.startConnection(stateListener);
       }
   }

   @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
   public void onDestroy() {
       billingClient.endConnection();
   }

   BillingClient getBillingClient() {
       return billingClient;
   }

   void queryPurchaseHistory(String skuType, PurchaseHistoryResponseListener listener) {
       billingClient.queryPurchaseHistoryAsync(skuType, listener);
   }

   /**
    * The varargs become the SKU list, e.g. "a", "b" queries two ids; no ids gives an empty list.
    */
   void querySkus(String skuType, SkuDetailsResponseListener listener, String... skus) {
       billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType(skuType)
               .setSkusList(Arrays.asList(skus)).build(), listener);
   }

   /**
    * The listener is registered before the flow starts so it is in place when results arrive; the
    * returned result only reports whether the flow launched, and the purchase outcome comes
    * through the listener.
    */
   BillingResult purchaseSku(SkuDetails skuDetails, PurchasesUpdatedListener listener) {
       purchasesUpdatedListener.add(listener);
       return billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
   }
}
