/*
 * Turns OkHttp callbacks into results for the license requests that LicenseFetcher enqueues. Each
 * getCallback returns a fresh okhttp3.Callback whose methods run on an OkHttp worker thread, and
 * every onError call is first posted to the main thread through notifyHandler. The outer class
 * parses the body into License objects and delivers the list on the main thread. The nested
 * classes pass the raw Response to onSuccess on the worker thread.
 */
package com.dalnolor.library.licenses;

import android.os.Handler;
import android.os.Looper;

import com.dalnolor.library.utils.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LicenseFetcherResponseCallBack {
    private static final String TAG = "LicenseFetcherResponseCallBack";


    /**
     * A non-2xx status, a failed body read or malformed JSON each end in onError, never in
     * onLicenseFetched.
     */
    Callback getCallback() {

        return new Callback() {
            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {

                try {
                    if (!response.isSuccessful()) {
                        Utility.logMsg("Failed to get license. Unexpected code " + response, TAG);
                        throw new IOException("Unexpected code " + response);
                    }

                    List<License> licenseList = new ArrayList<>();
                    // The body can be consumed only once, so this string serves both the log and
                    // the parse.
                    final String responseBody = response.body().string();
                    Utility.logMsg("License Response Data" + responseBody, TAG);
                    JSONArray jsonArray = null;
                    JSONObject jsonObject = null;
                    // The response is either an array of licenses or a single license object
                    try {
                        // An object body makes the array parse throw, which switches to the
                        // single-object parse. A body that is neither makes that parse throw too,
                        // and the outer catch reports it.
                        jsonArray = new JSONArray(responseBody);

                    } catch (JSONException e) {
                        jsonObject = new JSONObject(responseBody);
                    }
                    // Exactly one of the two is set here, so an empty array [] still delivers an
                    // empty list.
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A required field missing from any element throws out of addJsonData,
                            // so the whole batch fails and no partial list is delivered.
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            License license = addJsonData(jsonObject1);
                            licenseList.add(license);
                        }
                    } else if (jsonObject != null) {
                        License license = addJsonData(jsonObject);
                        licenseList.add(license);
                    }

                    notifyHandler(new Runnable() {
                        @Override
                        public void run() {
                            onLicenseFetched(licenseList);
                        }
                    });


                }catch (Exception e) {
                    notifyHandler(new Runnable() {
                        @Override
                        public void run() {
                            onError(e);
                            Utility.logErrorMsg("Failed to get license", TAG, e);
                        }
                    });

                }
            }

            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {

                // OkHttp calls onFailure for network errors, timeouts and cancellation, when there
                // is no response to read.
                notifyHandler(new Runnable() {
                    @Override
                    public void run() {
                        onError(e);
                        Utility.logErrorMsg("Failed to get license", TAG, e);
                    }
                });

            }
        };
    }

    /**
     * A Handler bound to the main looper is made for each post; the Runnable runs later on the
     * main thread, not inside this call.
     */
    private static final void notifyHandler(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    /**
     * product_id, is_forever, is_subscribed and expire_at are required: a missing one throws
     * JSONException to the caller. getString turns non-string values into text, so a boolean true
     * is stored as true.
     */
    private License addJsonData(JSONObject jsonObject) throws JSONException {
        License license = new License();
        license.setProduct_id(jsonObject.getString("product_id"));
        license.setIs_forever(jsonObject.getString("is_forever"));
        license.setIs_subscribed(jsonObject.getString("is_subscribed"));
        license.setExpire_at(jsonObject.getString("expire_at"));
        // The optional fields share one try, so the first missing one stops the rest. Without id,
        // name is set but id, account_id and the voucher fields stay unset, and the license is
        // still returned.
        try {
            license.setName(jsonObject.getString("name"));
            license.setId(jsonObject.getString("id"));
            license.setAccount_id(jsonObject.getString("account_id"));
            // isNull is true for both a JSON null and an absent key, so either case only logs.
            if(!jsonObject.isNull("license_data")){
                JSONObject data = jsonObject.getJSONObject("license_data");
                license.setVoucherId(data.getString("voucherId"));
                license.setVoucherName(data.getString("voucherName"));
            }else{
                Utility.logMsg("License Data is null", TAG);
            }
        }catch (Exception e) {
            Utility.logErrorMsg("Failed to parse license_data", TAG, e);
        }

        return license;
    }

    public abstract void onError(Exception e);

    public abstract void onLicenseFetched(List<License> licenses);

    /**
     * Used by updateLicenseDetails, applyForeverLicense and extendLicense, whose replies are not
     * parsed here.
     */
    public static abstract class LicenseUpdateResponseCallback {

        Callback getCallback() {
           return new Callback() {
                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {

                    try {
                        if (!response.isSuccessful()) {

                            throw new IOException("Unexpected code " + response);
                        }
                        // onSuccess runs on the OkHttp worker thread with the unread Response. An
                        // exception it throws is caught and reported through onError on the main
                        // thread.
                        onSuccess(response);
                    } catch (Exception e) {
                        notifyHandler(new Runnable() {

                            @Override
                            public void run() {
                                onError(e);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    notifyHandler(new Runnable() {

                        @Override
                        public void run() {
                            onError(e);
                        }
                    });
                }
            };
        }

        public abstract void onError(Exception e);
        public abstract void onSuccess(Response response);
    }

    /**
     * Same flow as LicenseUpdateResponseCallback, used by notifySubscription.
     */
    public static abstract class NotifySubscriptionCallback {
        Callback getCallback() {
            return new Callback() {
                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {

                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("Unexpected code " + response);
                        }
                        onSuccess(response);
                    } catch (Exception e) {
                        notifyHandler(new Runnable() {

                            @Override
                            public void run() {
                                onError(e);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    notifyHandler(new Runnable() {

                        @Override
                        public void run() {
                            onError(e);
                        }
                    });
                }
            };
        }

        public abstract void onError(Exception e);
        public abstract void onSuccess(Response response);
    }
}
