/*
 * Wraps an enqueued OkHttp call so callers of LicenseFetcher can cancel it without touching OkHttp
 * types.
 */
package com.dalnolor.library.licenses;

import androidx.annotation.NonNull;

import okhttp3.Call;

public class LicenseFetcherCall {
    Call call;

    LicenseFetcherCall(@NonNull Call call) {
        this.call = call;
    }

    public void cancel() {
        call.cancel();
    }
}
