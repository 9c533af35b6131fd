/*
 * Builds a POST request asking the server to make one product license of one account permanent, at
 * path license/{productName}/{firebaseId}/make-forever with the client headers.
 */
package com.dalnolor.library.licenses;

import androidx.annotation.NonNull;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

class NotifyForeverLicense extends RequestBuilder {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @NonNull
    String productName;
    @NonNull
    String firebaseId;

    NotifyForeverLicense(@NonNull ServerConfig serverConfig, @NonNull String productName, @NonNull String firebaseId) {
        super(serverConfig);
        this.productName = productName;
        this.firebaseId = firebaseId;
    }

    @Override
    Request build() {
        // If baseURL is not a valid http or https URL, HttpUrl.parse returns null and this line
        // throws NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverConfig.baseURL).newBuilder();

        // The body is empty because OkHttp rejects a POST without a request body; all data for
        // this request is in the path.
        RequestBody body = RequestBody.create(JSON, "");
        urlBuilder
                .addEncodedPathSegment("license")
                .addEncodedPathSegment(productName)
                .addEncodedPathSegment(firebaseId)
                .addEncodedPathSegment("make-forever");

        return new Request.Builder()
                .url(urlBuilder.build())
                .headers(getHeaders())
                .method("POST", body)
                .build();
    }
}
