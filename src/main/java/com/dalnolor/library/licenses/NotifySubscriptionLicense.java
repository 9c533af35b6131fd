/*
 * Builds a POST request that sends subscription data for one recurring payment to the server, at
 * path recurring/{payment_gateway_id}/{recurring_id}, with the JSON object as the body.
 */
package com.dalnolor.library.licenses;

import androidx.annotation.NonNull;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

class NotifySubscriptionLicense extends RequestBuilder {

    @NonNull
    String payment_gateway_id;
    @NonNull
    String recurring_id;

    JSONObject jsonObject;

    NotifySubscriptionLicense(@NonNull ServerConfig serverConfig,
                              @NonNull String payment_gatewayId,
                              @NonNull String recurring_id,
                              @NonNull JSONObject jsonObject) {
        super(serverConfig);
        this.payment_gateway_id = payment_gatewayId;
        this.recurring_id = recurring_id;
        this.jsonObject = jsonObject;
    }

    @Override
    Request build() {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverConfig.baseURL).newBuilder();
        // JSON is the media type inherited from RequestBuilder. The object is serialized here, so
        // changes made to it after build are not sent.
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        urlBuilder
                .addEncodedPathSegment("recurring")
                .addEncodedPathSegment(payment_gateway_id)
                .addEncodedPathSegment(recurring_id);

        return new Request.Builder()
                .url(urlBuilder.build())
                .headers(getHeaders())
                .post(body)
                .build();
    }
}
