package com.dalnolor.kidsvideoplayer.youtube.v3;

import java.io.Serializable;

/** The OAuth access token of the linked YouTube account. */
public class YtbAccessToken implements Serializable {

    private static final long serialVersionUID = 1L;

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
