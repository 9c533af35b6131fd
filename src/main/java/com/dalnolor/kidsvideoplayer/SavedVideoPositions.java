/*
 * Static in-memory map from a string key to a resume point (window index and offset); entries last
 * only as long as the process.
 */
package com.dalnolor.kidsvideoplayer;

import java.util.HashMap;

public class SavedVideoPositions {
    public static HashMap<String, ResumePosition> resumePositions = new HashMap<>();
    public static class ResumePosition {
        public int resumeWindow;
        public long resumeOffset;
        public ResumePosition(int resumeWindow, long resumeOffset) {
            this.resumeWindow = resumeWindow;
            this.resumeOffset = resumeOffset;
        }
    }
}
