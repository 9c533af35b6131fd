/*
 * Builds a POST request that sends new license details as a JSON body to
 * license/{productName}/{firebaseId}; the same path without a body is the single-product GET.
 */
package com.dalnolor.library.licenses;

import androidx.annotation.NonNull;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

class UpdateLicenseDetailsRequestBuilder extends RequestBuilder {

    @NonNull
    String productName;
    @NonNull
    String firebaseId;
    JSONObject jsonObject;

    UpdateLicenseDetailsRequestBuilder(@NonNull ServerConfig serverConfig,
                                       @NonNull String productName,
                                       @NonNull String firebaseId, JSONObject object) {
        super(serverConfig);
        this.productName = productName;
        this.firebaseId = firebaseId;
        this.jsonObject = object;
    }

    @Override
    Request build() {
        // The body is built before the URL, so a null object fails before baseURL is parsed.
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverConfig.baseURL).newBuilder();
        urlBuilder
                .addEncodedPathSegment("license")
                .addEncodedPathSegment(productName)
                .addEncodedPathSegment(firebaseId);

        return new Request.Builder()
                .url(urlBuilder.build())
                .headers(getHeaders())
                .post(body)
                .build();
    }
}
