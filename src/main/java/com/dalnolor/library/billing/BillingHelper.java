package com.dalnolor.library.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

/**
 * Binds a BillingComponent to the activity's lifecycle. release() detaches it early and destroys
 * it.
 */
public class BillingHelper {

    @NonNull
    private final BillingComponent billingComponent;
    @Nullable
    private FragmentActivity fragmentActivity;

    public BillingHelper(@NonNull FragmentActivity fragmentActivity, @NonNull BillingClientStateListener listener) {
        this.fragmentActivity = fragmentActivity;

        this.billingComponent = new BillingComponent(fragmentActivity, listener);
        // Registering as an observer lets the component receive the activity's lifecycle events.
        this.fragmentActivity.getLifecycle().addObserver(billingComponent);
    }

    /**
     * The observer is removed only once, but the component's onDestroy runs on every call.
     */
    public void release() {
        if(fragmentActivity != null) {
            fragmentActivity.getLifecycle().removeObserver(billingComponent);
            fragmentActivity = null;
        }

        billingComponent.onDestroy();
    }

    /**
     * Calls after release() still reach the destroyed component.
     */
    @NonNull
    public BillingClient getBillingClient() {
        return billingComponent.getBillingClient();
    }

    /**
     * @return an in-memory cache of user's current in-app purchases
     */
    public Purchase.PurchasesResult queryCurrentInAppPurchases() {
        // "inapp" and "subs" are the string values of BillingClient.SkuType.INAPP and SUBS.
        return getBillingClient().queryPurchases("inapp");
    }

    /**
     * @return an in-memory cache of user's current in-app subscriptions
     */
    public Purchase.PurchasesResult queryCurrentSubscriptions() {
        return getBillingClient().queryPurchases("subs");
    }

    /**
     * Query user's in-app purchase history
     *
     * @param listener - Listener to handle the results returned by
     *                 {@link BillingClient#queryPurchaseHistoryAsync(String, PurchaseHistoryResponseListener)}
     * @param skus     - SKU's we're interested in
     */
    public void queryInAppPurchaseHistory(@NonNull PurchaseHistoryResponseListener listener,
                                          @NonNull String... skus) {
        queryPurchaseHistory("inapp", listener);
    }

    /**
     * Query user's subscriptions history
     *
     * @param listener - Listener to handle the results returned by
     *                 {@link BillingClient#queryPurchaseHistoryAsync(String, PurchaseHistoryResponseListener)}
     * @param skus     - SKU's we're interested in
     */
    public void querySubscriptionHistory(@NonNull PurchaseHistoryResponseListener listener,
                                         @NonNull String... skus) {
        queryPurchaseHistory("subs", listener);
    }

    /**
     * Query users purchase history
     *
     * @param listener - Listener to handle the results returned by
     *                 {@link BillingClient#queryPurchaseHistoryAsync(String, PurchaseHistoryResponseListener)}
     * @param skuType  - BillingClient.SkuType.INAPP for one time purchases, BillingClient.SkuType.SUBS for
     *                 subscriptions
     */
    public void queryPurchaseHistory(@NonNull String skuType,
                                     @NonNull PurchaseHistoryResponseListener listener) {
        billingComponent.queryPurchaseHistory(skuType, listener);
    }

    /**
     * Queries the Google Play store and returns the list of {@link SkuDetails}. These skuDetails we
     * queried for should have previously been configured in the Google PLay app store.
     *
     * @param listener - Handles the events once sky details response is received
     * @param skus     - SKU's we're interested in
     */
    public void queryInAppPurchases(@NonNull SkuDetailsResponseListener listener, @NonNull String... skus) {
        // The skus are passed on unchanged with the type fixed to "inapp".
        querySkus("inapp", listener, skus);
    }

    /**
     * Queries the Google Play store and returns the corresponding subscription details.
     *
     * @param listener - Handles the events once sky details response is received
     * @param skus     - SKU's we're interested in
     */
    public void querySubscriptions(@NonNull SkuDetailsResponseListener listener, @NonNull String... skus) {
        // Same as queryInAppPurchases, but with the type fixed to "subs".
        querySkus("subs", listener, skus);
    }

    /**
     * Queries the Google Play store and returns the corresponding {@link SkuDetails}. These skuDetails we
     * queried for should have previously been configured in the Google PLay app store.
     *
     * @param skuType  - A BillingClient.SkuType.INAPP string to query for in app skus, or
     *                 BillingClient.SkuType.SUBS for subscription skus.
     * @param listener - Handles the events once sky details response is received
     * @param skus     - SKU's we're interested in
     */
    public void querySkus(@NonNull String skuType, @NonNull SkuDetailsResponseListener listener,
                          @NonNull String... skus) {
        billingComponent.querySkus(skuType, listener, skus);
    }

    /**
     * Starts the checkout flow to purchase the item.
     *
     * @param skuDetails the details of a product
     */
    public BillingResult purchaseSku(@NonNull SkuDetails skuDetails,
                                     @NonNull PurchasesUpdatedListener purchasesUpdatedListener) {
        // The listener is handed to the component along with this SKU. The returned result reports
        // the launch, while the purchase outcome arrives through the listener.
        return billingComponent.purchaseSku(skuDetails, purchasesUpdatedListener);
    }


}
