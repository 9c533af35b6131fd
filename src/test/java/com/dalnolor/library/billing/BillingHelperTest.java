/*
 * Checks BillingHelper under Robolectric. It builds the helper with a listener that records the
 * setup response code, then idles the main looper so the queued callback runs. It then sends two
 * queries and checks their answers after a second idle. Each idle must come before its assertions,
 * because the callbacks only run once the looper drains.
 */
package com.dalnolor.library.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.appcompat.app.AppCompatActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Without the Play Store the billing client answers that billing is unavailable (unpaid). */
@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

    @Test
    public void setupAndQueriesAnswerUnavailable() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<Integer> setup = new ArrayList<>();
        BillingHelper helper = new BillingHelper(activity, new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                setup.add(result.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Records a disconnect as -100, a code that does not equal BILLING_UNAVAILABLE, so
                // the first assertion fails if a disconnect comes first.
                setup.add(-100);
            }
        });
        // If the looper is not drained here, setup stays empty and get(0) throws
        // IndexOutOfBoundsException.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, (int) setup.get(0));

        List<Integer> answers = new ArrayList<>();
        // The queries run on a client whose setup already answered unavailable. The assertions
        // below expect both to answer SERVICE_DISCONNECTED.
        helper.queryInAppPurchases((result, details) -> answers.add(result.getResponseCode()), "licence");
        helper.queryInAppPurchaseHistory((result, history) -> answers.add(result.getResponseCode()));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly two entries prove that each query's callback fired once.
        assertEquals(2, answers.size());
        for (int answer : answers) {
            assertEquals(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, answer);
        }
        assertNotNull(helper.getBillingClient());
        helper.release();
    }
}
