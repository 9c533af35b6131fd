/*
 * Shows whether the app is licensed and offers two ways to buy: the in-app flow through
 * PurchaseLicenseActivity, or the external upgrade page. onResume re-reads the license flag each
 * time the screen returns. onActivityResult handles the in-app flow's result: on RESULT_OK it
 * marks the app licensed and adds 365 license days, and otherwise it reveals the alternative
 * purchase button. Both click handlers call Utility.stopKidsPlaceService before leaving the
 * screen.
 */
package com.dalnolor.kidsvideoplayer.inapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnolor.kidsvideoplayer.R;
import com.dalnolor.kidsvideoplayer.UpgradeActivity;
import com.dalnolor.kidsvideoplayer.Utility;

public class LicenseStatusActivity extends Activity {

	private static final String TAG = "LicenseStatusActivity";
	private TextView purchaseStatus;
	private Button purchaceButton;
	private Button licenseAppPurchaceButton;
	/**
	 * Request code that onActivityResult matches to recognise the result of
	 * PurchaseLicenseActivity.
	 */
	public final static int REQUEST_PASSPORT_PURCHASE = 2012;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.licence_status);
        
        purchaseStatus = (TextView) findViewById(R.id.txtView_purchaseStatus);
        purchaceButton = (Button) findViewById(R.id.purchase_button);
        licenseAppPurchaceButton = (Button) findViewById(R.id.purchase_license_app_button);
   } 

	@Override
	public void onResume() {
		super.onResume();
		updateLicenseStatus();
		Utility.trackThings("License Status Page", this);
	}

	/**
	 * Only the licensed branch hides buttons. When the app is unlicensed, just the in-app button
	 * is made visible, and the other views keep whatever state the layout or earlier calls gave
	 * them.
	 */
	private void updateLicenseStatus() {
		if (Utility.isLicencedVersion()) {
			purchaceButton.setVisibility(View.GONE);
			purchaseStatus.setVisibility(View.VISIBLE);
			licenseAppPurchaceButton.setVisibility(View.GONE);
		}else
			purchaceButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Any exception from stopping the service or starting the activity is caught, and the click
	 * ends with no further effect.
	 */
	public void onPurchaseItemClick(View v) {
		try {
			Utility.stopKidsPlaceService(getApplicationContext());
			Intent intent = new Intent(this, PurchaseLicenseActivity.class);
		
			startActivityForResult(intent, REQUEST_PASSPORT_PURCHASE);
			Utility.trackThings("In App Clicked", this);
		} catch (Exception ex) {
		}
	}
	public void onPurchaseLicenseAPKClick(View v) {
		try {
			Utility.stopKidsPlaceService(getApplicationContext());
			Utility.trackThings("onPurchaseLicenseAPKClick", this);
			UpgradeActivity.openUpgradePage(this);
			 Utility.logMsg("onPurchaseLicenseAPKClick", TAG);

		} catch (Exception ex) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_PASSPORT_PURCHASE == requestCode) {
			// PurchaseLicenseActivity sets RESULT_OK only after a license purchase succeeds; any
			// other code, including a back press, counts as a failure.
			if (RESULT_OK == resultCode) {
				dealWithSuccessfulPurchase();
					Utility.trackThings("In App Success", this);
					 Utility.logMsg("In App Success", TAG);
				} else {
					dealWithFailedPurchase();
					Utility.trackThings("In App Failure", this);
					 Utility.logMsg("In App Failture", TAG);
				}
		}
	}

	private void dealWithSuccessfulPurchase() {
		try {
		
			Utility.setLicencedVersion(getApplicationContext(),true);
		} catch (Exception e) {
			// If storing the flag throws, the purchase is treated as failed and no days are added.
			dealWithFailedPurchase();
			return;
		}
		Toast.makeText(this, R.string.purchase_success,
				Toast.LENGTH_LONG).show();
		findViewById(R.id.purchase_button)
				.setVisibility(View.INVISIBLE);
		purchaseStatus.setVisibility(View.VISIBLE);
		purchaseStatus.setText(R.string.purchase_success);
		
		// Adds a year to the stored day count; for example, 30 days becomes 395.
		Utility.setLicenseDays(getApplicationContext(), Utility.getLicenseDays(getApplicationContext()) + 365);
		updateLicenseStatus();
	}

	private void dealWithFailedPurchase() {
		Toast.makeText(this, R.string.purchase_failed,
				Toast.LENGTH_LONG).show();
		purchaceButton.setText(R.string.purchase_failed);
		licenseAppPurchaceButton.setVisibility(View.VISIBLE);
	}

}
