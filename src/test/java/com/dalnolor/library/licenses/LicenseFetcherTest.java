/*
 * Calls each of six static LicenseFetcher operations against a LicenseServerStandIn. Every
 * callback goes through helpers that add "<call>: failed" or "<call>: licensed" to one shared
 * list. The answers arrive asynchronously, so the test polls until six outcomes arrive or ten
 * seconds pass. It stops the server in a finally block, then requires exactly six outcomes, all
 * ending in "failed".
 */
package com.dalnolor.library.licenses;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import okhttp3.Response;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every call against the licence server's stand-in (which refuses) ends in its failure callback. */
@RunWith(RobolectricTestRunner.class)
public class LicenseFetcherTest {

    /**
     * Entries appear in arrival order, not call order, so the assertions check only the count and
     * each suffix.
     */
    private final List<String> outcomes = new ArrayList<>();

    /**
     * Tags each outcome with the call's name, so a failing assertion shows which call it was. For
     * example, fetched("all") records "all: failed" on error.
     */
    private LicenseFetcherResponseCallBack fetched(String call) {
        return new LicenseFetcherResponseCallBack() {
            @Override
            public void onError(Exception e) {
                outcomes.add(call + ": failed");
            }

            @Override
            public void onLicenseFetched(List<License> licenses) {
                outcomes.add(call + ": licensed");
            }
        };
    }

    /**
     * Does the same for the update-style callbacks, which report a raw okhttp Response on success.
     */
    private LicenseFetcherResponseCallBack.LicenseUpdateResponseCallback updated(String call) {
        return new LicenseFetcherResponseCallBack.LicenseUpdateResponseCallback() {
            @Override
            public void onError(Exception e) {
                outcomes.add(call + ": failed");
            }

            @Override
            public void onSuccess(Response response) {
                outcomes.add(call + ": licensed");
            }
        };
    }

    @Test
    public void everyCallFails() throws Exception {
        LicenseServerStandIn server = new LicenseServerStandIn();
        try {
            // Points the config at the running server's base URL, so every request below goes to
            // it.
            ServerConfig config = new ServerConfig(server.getBaseUrl(), "client", "secret");
            LicenseFetcher.fetchAllAccountLicenses(config, "uid", fetched("all"));
            LicenseFetcher.fetchSingleAppLicenses(config, "kidsvideoplayer", "uid", fetched("single"));
            LicenseFetcher.updateLicenseDetails(config, "kidsvideoplayer", "uid", new JSONObject(), updated("update"));
            LicenseFetcher.applyForeverLicense(config, "kidsvideoplayer", "uid", updated("forever"));
            LicenseFetcher.extendLicense(config, "kidsvideoplayer", "uid", 30, updated("extend"));
            LicenseFetcher.notifySubscription(config, "gateway", "recurring", new JSONObject(),
                    new LicenseFetcherResponseCallBack.NotifySubscriptionCallback() {
                        @Override
                        public void onError(Exception e) {
                            outcomes.add("subscription: failed");
                        }

                        @Override
                        public void onSuccess(Response response) {
                            outcomes.add("subscription: licensed");
                        }
                    });
            // Each pass idles the main looper so posted callbacks run, then sleeps 20 ms to let
            // pending work progress. The loop exits as soon as six outcomes exist, or after
            // roughly 10000 ms.
            for (long end = System.currentTimeMillis() + 10000; outcomes.size() < 6 && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            // Stops the server even when a call throws or the wait times out.
            server.stop();
        }
        // A timeout leaves fewer than six entries and fails here, rather than in the loop.
        assertEquals(6, outcomes.size());
        for (String outcome : outcomes) {
            // Each entry ends in either "failed" or "licensed", so checking the suffix is enough
            // to tell them apart.
            assertEquals(true, outcome.endsWith("failed"));
        }
    }
}
