/*
 * Builds the GET request for the licenses of one product and account, at
 * license/{productName}/{firebaseId}; the same path taken with POST updates license details
 * instead.
 */
package com.dalnolor.library.licenses;

import androidx.annotation.NonNull;

import okhttp3.HttpUrl;
import okhttp3.Request;

class SingleAppLicenseRequestBuilder extends RequestBuilder {

    @NonNull
    String productName;
    @NonNull
    String firebaseId;

    SingleAppLicenseRequestBuilder(@NonNull ServerConfig serverConfig, @NonNull String productName, @NonNull String firebaseId) {
        super(serverConfig);
        this.productName = productName;
        this.firebaseId = firebaseId;
    }

    @Override
    Request build() {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverConfig.baseURL).newBuilder();
        // If the baseURL path ends in a slash, the empty last segment is replaced, so base /api/
        // and base /api both give /api/license/{productName}/{firebaseId}.
        urlBuilder
                .addEncodedPathSegment("license")
                .addEncodedPathSegment(productName)
                .addEncodedPathSegment(firebaseId);

        return new Request.Builder()
                .url(urlBuilder.build())
                .headers(getHeaders())
                .build();
    }
}
