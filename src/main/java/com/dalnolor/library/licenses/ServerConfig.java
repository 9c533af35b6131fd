/*
 * Holds the base URL and client credentials that the request builders read; an invalid baseURL
 * fails only when a request is built.
 */
package com.dalnolor.library.licenses;

import androidx.annotation.NonNull;

public class ServerConfig {
    String baseURL;
    String clientId;
    String clientSecret;

    public ServerConfig(@NonNull String baseURL, @NonNull String clientId, @NonNull String clientSecret) {
        this.baseURL = baseURL;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }
}
