/*
 * Follows the licence flow from Home's Unlock item to InAppStartUpActivity, which finishes and
 * starts LicenseStatusActivity. Its buttons start the purchase or open the licence app's store
 * page. IabHelper.setOwnedForTest sets which SKU the billing helper reports as owned. It is reset
 * to null after each test, so a test that sets nothing sees no owned licence.
 * Utility.isLicencedVersion is checked after each flow to see whether the app counts as licensed.
 */
package com.dalnolor.kidsvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import com.android.vending.billing.util.IabHelper;
import com.dalnolor.kidsplace.KidsPlaceLockProvider;
import com.dalnolor.kidsvideoplayer.inapp.InAppStartUpActivity;
import com.dalnolor.kidsvideoplayer.inapp.InappSKU;
import com.dalnolor.kidsvideoplayer.inapp.LicenseStatusActivity;
import com.dalnolor.kidsvideoplayer.inapp.PurchaseLicenseActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The licence screens stay behind the store's answer, which the stand-in gives as unpaid. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void nothingOwned() {
        // Clears the owned SKU so the next test starts unlicensed.
        IabHelper.setOwnedForTest(null);
    }

    /** Home's Unlock item, as the parent opens it (no PIN is set without Kids Place). */
    private Intent unlockFromHome() {
        Home home = Robolectric.buildActivity(Home.class, new Intent(app, Home.class)).setup().get();
        home.onOptionsItemSelected(new RoboMenuItem(ResourceIds.MENU_UNLOCK));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmation completes on the main looper, so it is idled before reading the started
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    private LicenseStatusActivity statusAfterStartUp(Intent startUp) {
        // The start-up screen finishes right after handing over to the status screen.
        InAppStartUpActivity startUpActivity = Robolectric.buildActivity(InAppStartUpActivity.class, startUp).setup().get();
        assertTrue(startUpActivity.isFinishing());
        Intent status = shadowOf(startUpActivity).getNextStartedActivity();
        assertEquals(LicenseStatusActivity.class.getName(), status.getComponent().getClassName());
        return Robolectric.buildActivity(LicenseStatusActivity.class, status).setup().get();
    }

    @Test
    public void unpaidStoreShowsTheBuyButtonAndAPurchaseDoesNotLicense() {
        Intent startUp = unlockFromHome();
        assertEquals(InAppStartUpActivity.class.getName(), startUp.getComponent().getClassName());
        LicenseStatusActivity status = statusAfterStartUp(startUp);
        // Unpaid: the buy button is visible and the status text is hidden.
        assertEquals(View.VISIBLE, status.findViewById(R.id.purchase_button).getVisibility());
        assertEquals(View.GONE, status.findViewById(R.id.txtView_purchaseStatus).getVisibility());

        status.findViewById(R.id.purchase_button).performClick();
        // Started for result, so the request code identifies the answer when it comes back.
        ShadowActivity.IntentForResult purchase = shadowOf(status).getNextStartedActivityForResult();
        assertEquals(LicenseStatusActivity.REQUEST_PASSPORT_PURCHASE, purchase.requestCode);
        PurchaseLicenseActivity buying = Robolectric.buildActivity(PurchaseLicenseActivity.class, purchase.intent).setup().get();
        assertTrue(buying.isFinishing());
        // In this test the purchase screen finishes at once with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(buying).getResultCode());

        // The cancelled result is delivered back to the status screen by hand, with no data.
        shadowOf(status).receiveResult(purchase.intent, shadowOf(buying).getResultCode(), null);
        assertFalse(Utility.isLicencedVersion());
        // After the cancelled purchase the button for the licence app is shown and the app stays
        // unlicensed.
        assertEquals(View.VISIBLE, status.findViewById(R.id.purchase_license_app_button).getVisibility());
    }

    @Test
    public void anOwnedLicenceShowsTheLicensedStatus() {
        // Set before start-up so the billing query already reports the licence SKU as owned.
        IabHelper.setOwnedForTest(InappSKU.KVP_LICENSE_SKU);
        // Built from a plain intent, skipping Home and its PIN prompt.
        LicenseStatusActivity status = statusAfterStartUp(new Intent(app, InAppStartUpActivity.class));
        assertTrue(Utility.isLicencedVersion());
        assertEquals(View.VISIBLE, status.findViewById(R.id.txtView_purchaseStatus).getVisibility());
        assertEquals(View.GONE, status.findViewById(R.id.purchase_button).getVisibility());
    }

    @Test
    public void upgradeAsksForThePinThenOpensTheLicenceAppsStorePage() {
        Robolectric.setupContentProvider(KidsPlaceLockProvider.class, KidsPlaceLockProvider.AUTHORITY);
        // The PIN is set with no hint bundle.
        app.getContentResolver().call(pin.PinHelper.KIDS_PLACE_LOCK, "setPin", "4321", null);
        Utility.setChildLockSetting(app, true);
        // With the lock on, UpgradeActivity shows the PIN prompt as soon as it is set up.
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) prompt.findViewById(ResourceIds.pin)).setText("4321");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // A market details URI for the licence app's package.
        assertEquals("market://details?id=com.dalnolor.kidsvideoplayer.license", store.getDataString());
        // The upgrade screen closes once the store page is started.
        assertTrue(upgrade.isFinishing());
    }
}
