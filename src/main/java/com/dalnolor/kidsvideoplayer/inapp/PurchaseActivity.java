/*
 * Base activity for Google Play in-app billing through IabHelper. onCreate defaults the result to
 * RESULT_CANCELED, builds the helper from the three key pieces and starts asynchronous setup. The
 * setup outcome arrives in onIabSetupFinished, which routes it to the subclass hooks. A purchase
 * started with purchaseItem returns through onActivityResult, which forwards it to the helper so
 * the helper can call onIabPurchaseFinished. That method dispatches to the failure or success hook
 * and then finishes the activity.
 */
package com.dalnolor.kidsvideoplayer.inapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.dalnolor.kidsvideoplayer.R;
import com.dalnolor.kidsvideoplayer.Utility;

public abstract class PurchaseActivity extends Activity implements IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener{

	protected static final String TAG = "PurchaseActivity";
	protected IabHelper billingHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);
		// Leaving without a completed purchase therefore reports RESULT_CANCELED to the caller.
		setResult(RESULT_CANCELED);
		// Create the helper, passing it our context and the public key to
		// verify signatures with
		billingHelper = new IabHelper(this, InAppPurchaseProperties.piece1
				+ InAppPurchaseProperties.piece2 + InAppPurchaseProperties.piece3);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		 billingHelper.startSetup(this);
	}

	@Override
	public void onIabSetupFinished(IabResult result) {

		if (result.isSuccess()) {
			Utility.logMsg("In-app Billing set up:" + result.getMessage(), TAG);
			dealWithIabSetupSuccess();
		} else {
			Utility.logMsg("Problem setting up In-app Billing:"
					+ result.getMessage(), TAG);
			dealWithIabSetupFailure();
		}
	}

	/**
	 * The helper tags the purchase activity with request code 123 and recognises that code when
	 * handleActivityResult receives it.
	 */
	protected void purchaseItem(String item) {
		// launch the purchase UI flow.
		// We will be notified of completion via onIabPurchaseFinished
		 billingHelper.launchPurchaseFlow(this, item, 123, this);
	}

	protected abstract void dealWithIabSetupSuccess();
	protected abstract void dealWithIabSetupFailure();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		billingHelper.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		
		if (result.isFailure()) {
			dealWithPurchaseFailed(result);
		} else {
			 // A successful purchase of any other SKU reaches no hook, but the activity still
			 // finishes below.
			 if (InappSKU.KVP_LICENSE_SKU.equals(info.getSku())) {
				
					dealWithPurchaseSuccess(result, info);
				}
		}
		finish();
	}
	protected void dealWithPurchaseFailed(IabResult result) {

		Utility.logMsg("Error purchasing:" + result.getMessage(), TAG);
	}

	protected void dealWithPurchaseSuccess(IabResult result, Purchase info) {
		 Utility.logMsg("Item Purchased:" + result.getMessage(), TAG);
	}

	protected void dealWithConsumablePurchaseSuccess(IabResult result, Purchase info) {
		// Consuming lets the same item be bought again; because the listener is null, the outcome
		// is not reported.
		billingHelper.consumeAsync(info, null);
	}

	@Override
	protected void onDestroy() {
		disposeBillingHelper();
		super.onDestroy();
	}

	private void disposeBillingHelper() {
		if (billingHelper != null)
			billingHelper.dispose();
		// Set to null so that nothing uses the disposed helper.
		billingHelper = null;
	}

}
