package com.dalnolor.kidsvideoplayer;

/**
 * Callback with no arguments; it only signals that retrieval finished.
 */
public interface OnYouTubeInfo {
    /**
     * Call back method to handle the case of when an info is retrieved
     */
    void onYouTubeInfoRetrieve();
}
