package com.dalnolor.kidsvideoplayer;

/**
 * Adds no state of its own; only the type marks a playlist id.
 */
public class PlaylistId extends YouTubeId {

    /**
     * Creates a playlist id.
     */
    public PlaylistId(String playlistId) {
        super(playlistId);

    }
}
