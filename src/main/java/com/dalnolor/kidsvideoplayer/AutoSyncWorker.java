/*
 * Schedules a daily background job that, when it runs, asks WorkManager whether any work tagged
 * with YouTubeSyncWorker's class name is queued or running, and calls YouTubeSyncService.enqueue
 * only if none is. scheduleWork registers the periodic job under a unique name, and WorkManager
 * later calls doWork on a worker thread, which reads the queue state through isSyncRunning.
 */
package com.dalnolor.kidsvideoplayer;

import android.app.ActivityManager;
import android.content.Context;

import java.util.concurrent.TimeUnit;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Background job that starts a YouTube sync (YouTubeSyncService) only when none is queued or running.
 */
public class AutoSyncWorker extends Worker {

    private Context context;

    public AutoSyncWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
        context = appContext;
    }

    /**
     * Compares the given class name with every service that ActivityManager.getRunningServices
     * reports, returning true on the first match and false if none matches.
     */
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** A YouTubeSyncWorker run is queued or running (YouTubeSyncService is no Service but queues it). */
    public static boolean isSyncRunning(Context context) throws Exception {
        // get() blocks until WorkManager answers and can throw, which is why this method declares
        // Exception. States other than RUNNING and ENQUEUED, such as SUCCEEDED or BLOCKED, count
        // as not syncing.
        for (WorkInfo work : WorkManager.getInstance(context)
                .getWorkInfosByTag(com.dalnolor.kidsvideoplayer.managevideos.YouTubeSyncWorker.class.getName()).get()) {
            if (work.getState() == WorkInfo.State.RUNNING || work.getState() == WorkInfo.State.ENQUEUED) {
                return true;
            }
        }
        return false;
    }

    /** Runs the sync of the synced playlists and channels once a day, with a network. */
    public static void scheduleWork(Context context) {
        // KEEP leaves an existing periodic job of this name untouched, so calling this on every
        // start does not reset its one-day timer.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("AutoSyncWorker", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(AutoSyncWorker.class, 1, TimeUnit.DAYS)
                        .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                        .build());
    }

    @Override
    public ListenableWorker.Result doWork() {
        try {
            if (!isSyncRunning(context)) {
                com.dalnolor.kidsvideoplayer.managevideos.YouTubeSyncService.enqueue(context);
            }
            Utility.logDebug("doWork", "auto_sync_job");
        } catch (Exception ex) {
            Utility.logException("doWorkAutoSyncWorker", "auto_sync_job", ex);
        }
        // Success is returned even after an exception, so WorkManager does not retry this run and
        // the daily period carries on.
        return ListenableWorker.Result.success();
    }
}
