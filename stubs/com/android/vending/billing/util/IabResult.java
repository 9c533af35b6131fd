/*
 * STAND-IN for Google's in-app billing v3 helper (com.android.vending.billing.util), which is
 * neither in the tree nor served; the billing service is not rebuilt. It answers unpaid: setup
 * succeeds, nothing is owned and a purchase does not complete. Only a test's own call to
 * IabHelper.setOwnedForTest makes a licence owned.
 */
package com.android.vending.billing.util;

public class IabResult {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }
}
