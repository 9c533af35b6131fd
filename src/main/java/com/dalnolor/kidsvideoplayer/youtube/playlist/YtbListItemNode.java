package com.dalnolor.kidsvideoplayer.youtube.playlist;

import java.util.ArrayList;

/**
 * One node of the YouTube category tree (Utility.loadCategoryHierarchy): a category at level 0
 * (no playlist id) with its playlists as successors at the next level.
 */
public class YtbListItemNode {

    private final String id;
    private final String title;
    private final String videoId;
    private final int level;
    private final ArrayList<YtbListItemNode> successorItemNodes = new ArrayList<>();

    public YtbListItemNode(String id, String title, String videoId, int level) {
        this.id = id;
        this.title = title;
        this.videoId = videoId == null ? "" : videoId;
        this.level = level;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoId() {
        return videoId;
    }

    public int getLevel() {
        return level;
    }

    public boolean hasSuccessor() {
        return !successorItemNodes.isEmpty();
    }

    public ArrayList<YtbListItemNode> getSuccessorItemNodes() {
        return successorItemNodes;
    }

    @Override
    public String toString() {
        return title;
    }
}
