/*
 * Builds the GET request that lists every license of one account, at path
 * account/{firebaseId}/licenses under the base URL, with the client headers.
 */
package com.dalnolor.library.licenses;

import androidx.annotation.NonNull;

import okhttp3.HttpUrl;
import okhttp3.Request;

class AllAccountLicensesRequestBuilder extends RequestBuilder {

    @NonNull
    String firebaseId;

    AllAccountLicensesRequestBuilder(@NonNull ServerConfig serverConfig, @NonNull String firebaseId) {
        super(serverConfig);
        this.firebaseId = firebaseId;
    }

    @Override
    Request build() {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverConfig.baseURL).newBuilder();
        // Encoded segments keep any percent escapes already in firebaseId as given instead of
        // encoding them again.
        urlBuilder
                .addEncodedPathSegment("account")
                .addEncodedPathSegment(firebaseId)
                .addEncodedPathSegment("licenses");

        return new Request.Builder()
                .url(urlBuilder.build())
                .headers(getHeaders())
                .build();
    }
}
