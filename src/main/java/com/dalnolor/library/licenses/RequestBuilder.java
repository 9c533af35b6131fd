/*
 * Base of the license request builders: it keeps the ServerConfig and supplies the two client
 * credential headers that each subclass attaches in build.
 */
package com.dalnolor.library.licenses;

import androidx.annotation.NonNull;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;

abstract class RequestBuilder {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @NonNull
    protected ServerConfig serverConfig;

    RequestBuilder(@NonNull ServerConfig serverConfig) {
        this.serverConfig = serverConfig;
    }

    /**
     * A null clientId or clientSecret makes Headers.Builder.add throw, so a bad config fails when
     * the request is built.
     */
    Headers getHeaders() {
        return new Headers.Builder()
                .add("x-kwl-client-id", serverConfig.clientId)
                .add("x-kwl-client-secret", serverConfig.clientSecret)
                .build();
    }

    abstract Request build();
}
