/*
 * Startup screen that checks whether the license SKU is already owned. PurchaseActivity's onCreate
 * starts billing setup. When setup succeeds, dealWithIabSetupSuccess marks billing as available
 * and queries the inventory for KVP_LICENSE_SKU, recording an owned license before it opens
 * LicenseStatusActivity and closes itself. If setup fails, the availability flag stays false, the
 * external upgrade page opens instead and this activity finishes.
 */
package com.dalnolor.kidsvideoplayer.inapp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.dalnolor.kidsvideoplayer.UpgradeActivity;
import com.dalnolor.kidsvideoplayer.Utility;

import java.util.ArrayList;
import java.util.List;

public class InAppStartUpActivity extends PurchaseActivity implements IabHelper.OnIabSetupFinishedListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Availability starts false here and becomes true only in dealWithIabSetupSuccess.
		Utility.setInAppGooglePlayAvailable(false);
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		if (result.isSuccess()) {
			Utility.logMsg("In-app Billing set up" + result.getMessage(), TAG);
			dealWithIabSetupSuccess();
		} else {
			Utility.logMsg("Problem setting up In-app Billing: "
					+ result.getMessage(), TAG);
			dealWithIabSetupFailure();
		}
	}
	@Override
	protected void dealWithIabSetupSuccess() {
		Utility.setInAppGooglePlayAvailable(true);
		List <String> skuList = new ArrayList<String> ();
	      
	      skuList.add(InappSKU.KVP_LICENSE_SKU);
		IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result,
					Inventory inventory) {
				// A null inventory skips the ownership check, but the status screen still opens.
				Utility.logMsg("onQueryInventoryFinished::"  + result.getMessage(),TAG);
				Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_LONG);

				// Do we have the premium upgrade?
				if (inventory != null) {
					if (inventory.hasPurchase(InappSKU.KVP_LICENSE_SKU)) {
						Utility.logMsg("already own it::", TAG);
						Utility.setLicencedVersion(getApplicationContext(),true);
					} else {
						Utility.logMsg("do not already own it::", TAG);
			
						inventory.getSkuDetails(InappSKU.KVP_LICENSE_SKU).getPrice();
						
					}
					 
				}
				showLicenseStatusActivitay();				
			}
		};
		 // The true argument asks for SKU details as well as purchases, for the single SKU in
		 // skuList.
		 billingHelper.queryInventoryAsync(true, skuList,
		   mGotInventoryListener);
	}

	protected void showLicenseStatusActivitay() {
		Intent intent = new Intent(this, LicenseStatusActivity.class);
		startActivity(intent);
		// Finishing removes this screen from the back stack, so pressing back does not return to
		// it.
		InAppStartUpActivity.this.finish();
	}


	@Override
	protected void dealWithIabSetupFailure() {
		Utility.setInAppGooglePlayAvailable(false);		
		buyLicenseApk();
		finish();
	}
	private void buyLicenseApk() {
		UpgradeActivity.openUpgradePage(this);
	}

}
