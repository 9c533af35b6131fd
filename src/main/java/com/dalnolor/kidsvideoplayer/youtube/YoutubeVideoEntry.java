/*
 * Immutable, serializable record for a video or playlist that holds a title, an id, a playlist
 * flag and an int kvpId; toString returns only the title.
 */
package com.dalnolor.kidsvideoplayer.youtube;

import java.io.Serializable;

public final class YoutubeVideoEntry implements Serializable {
    private static final long serialVersionUID = -1638216477690538802L;
    public final String title;
    public final String id;
    public final boolean isPlaylist;
    public final int kvpId;

    public YoutubeVideoEntry(String title, String id, boolean isPlaylist, int kvpId) {
        this.title = title;
        this.id = id;
        this.isPlaylist = isPlaylist;
        this.kvpId = kvpId;
    }

    @Override
    public String toString() {
        return title;
    }
}
