package com.dalnolor.kidsvideoplayer.youtube.v3;

/**
 * Static container class for holding a reference to your YouTube Developer Key.
 */
public class DeveloperKey {

    /**
     * Compile-time constants, so callers inline these values when compiled.
     */
    public static final String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";
    public static final String YOUTUBE_V3_API_KEY = "YOUR_YOUTUBE_V3_API_KEY";

}
