/*
 * Launches the license purchase as soon as billing setup succeeds. It reports the outcome to the
 * starting activity through its result code: RESULT_OK after a successful license purchase, and
 * RESULT_CANCELED otherwise.
 */
package com.dalnolor.kidsvideoplayer.inapp;

import android.os.Bundle;
import android.widget.Toast;

import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;

public class PurchaseLicenseActivity extends PurchaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
	}
	@Override
	protected void dealWithIabSetupFailure() {
		// Without billing no purchase can start, so the user is told and the screen closes with
		// its default canceled result.
		Toast.makeText(getApplicationContext(),"Sorry buying a license is not available at this current time", Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	protected void dealWithIabSetupSuccess() {
		purchaseItem(InappSKU.KVP_LICENSE_SKU);
	}

	@Override
	protected void dealWithPurchaseSuccess(IabResult result, Purchase info) {
		super.dealWithPurchaseSuccess(result, info);
		setResult(RESULT_OK);
			finish();
	
	}
	@Override
	protected void dealWithPurchaseFailed(IabResult result) {
		super.dealWithPurchaseFailed(result);
		setResult(RESULT_CANCELED);
		Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_LONG).show();
		finish();
	}
	
	
}
