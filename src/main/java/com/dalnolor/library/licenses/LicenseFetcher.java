package com.dalnolor.library.licenses;

import androidx.annotation.NonNull;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public class LicenseFetcher {

    private LicenseFetcher() {

    }

    /**
     * Fetches all the licenses of the account
     * @param serverConfig Server config
     * @param firebaseId Firebase ID
     * @param responseCallBack Call to initiate callbacks
     * @return LicenseFetcherCall that can be used to cancel the request
     */
    public static LicenseFetcherCall fetchAllAccountLicenses(@NonNull ServerConfig serverConfig, @NonNull String firebaseId, @NonNull LicenseFetcherResponseCallBack responseCallBack) {

        Request request = new AllAccountLicensesRequestBuilder(serverConfig, firebaseId).build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(responseCallBack.getCallback());
        return new LicenseFetcherCall(call);
    }

    public static LicenseFetcherCall fetchSingleAppLicenses(@NonNull ServerConfig serverConfig, @NonNull String productName, @NonNull String firebaseId,
                                                                              @NonNull LicenseFetcherResponseCallBack callback) {
        Request request = new SingleAppLicenseRequestBuilder(serverConfig, productName, firebaseId).build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(callback.getCallback());
        return new LicenseFetcherCall(call);
    }

    /**
     * Sends the given license details to the server
     * @param serverConfig Server config
     * @param productName Product name
     * @param firebaseId Firebase ID
     * @param responseCallback Call to initiate callbacks
     */
    public static LicenseFetcherCall updateLicenseDetails(@NonNull ServerConfig serverConfig, @NonNull String productName, @NonNull String firebaseId, @NonNull JSONObject jsonObject, @NonNull LicenseFetcherResponseCallBack.LicenseUpdateResponseCallback responseCallback) {

        Request request = new UpdateLicenseDetailsRequestBuilder(serverConfig, productName, firebaseId, jsonObject).build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(responseCallback.getCallback());
        return new LicenseFetcherCall(call);

    }

    /**
     * Asks the server to make the license a forever license
     * @param serverConfig Server config
     * @param productName Product name
     * @param firebaseId Firebase ID
     * @param responseCallBack Call to initiate callbacks
     */
    public static LicenseFetcherCall applyForeverLicense(@NonNull ServerConfig serverConfig, @NonNull String productName, @NonNull String firebaseId, @NonNull LicenseFetcherResponseCallBack.LicenseUpdateResponseCallback responseCallBack) {
        Request request = new NotifyForeverLicense(serverConfig, productName, firebaseId).build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(responseCallBack.getCallback());
        return new LicenseFetcherCall(call);
    }

    public static LicenseFetcherCall notifySubscription(@NonNull ServerConfig serverConfig,
                                              @NonNull String paymentGateWayId,
                                              @NonNull String recurringId,
                                              @NonNull JSONObject data,
                                              @NonNull LicenseFetcherResponseCallBack.NotifySubscriptionCallback responseCallback) {
        Request request = new NotifySubscriptionLicense(serverConfig, paymentGateWayId, recurringId, data).build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(responseCallback.getCallback());
        return new LicenseFetcherCall(call);
    }

    /**
     * Extend license by specified number of days
     * @param serverConfig Server config
     * @param productName Product name
     * @param firebaseId Firebase ID
     * @param noOfDays No Of days to extend
     * @param responseCallback Call to initiate callbacks
     * @return LicenseFetcherCall that can be used to cancel the request
     */
    public static LicenseFetcherCall extendLicense(@NonNull ServerConfig serverConfig,
                                         @NonNull String productName,
                                         @NonNull String firebaseId,
                                         @NonNull int noOfDays,
                                         @NonNull LicenseFetcherResponseCallBack.LicenseUpdateResponseCallback responseCallback) {
        Request request = new ExtendLicense(serverConfig, productName, firebaseId, noOfDays).build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(responseCallback.getCallback());
        return new LicenseFetcherCall(call);
    }
}
