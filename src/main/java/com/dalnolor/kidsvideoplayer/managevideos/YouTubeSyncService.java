/*
 * Names the broadcast actions used by the YouTube sync worker and enqueues that worker as one-off
 * background work.
 */
package com.dalnolor.kidsvideoplayer.managevideos;

import android.content.Context;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public class YouTubeSyncService {
    /**
     * Both action strings are built from the class name, so renaming the class changes them for
     * every sender and receiver.
     */
    public static final String PLAYLIST_SYNC_ACTION = YouTubeSyncService.class.getName() + ".YouTubePlayListSyncService";
    public static final String PLAYLIST_REFRESH_ACTION = YouTubeSyncService.class.getName() + ".YouTubePlayListRefresh";

    public static void enqueue(Context context) {
        OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(YouTubeSyncWorker.class).build();
        WorkManager.getInstance(context).enqueue(myWorkRequest);

    }
}
