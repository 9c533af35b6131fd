/*
 * STAND-IN for the old Google Analytics SDK for Android (GoogleAnalyticsTracker), which no
 * registry serves; an analytics service is not rebuilt: page views go to the log only.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();
    private String accountId;

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    /** Starts counting for accountId; dispatchPeriod (seconds) is kept by the real SDK only. */
    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
        this.accountId = accountId;
    }

    public void trackPageView(String page) {
        Log.d("GoogleAnalyticsTracker", accountId + " " + page);
    }
}
