package com.dalnolor.kidsvideoplayer;

import android.app.ActivityManager;
import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Background job that starts YouTubeSyncService only when it is not already running.
 */
public class AutoSyncWorker extends Worker {

    private Context context;

    public AutoSyncWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
        context = appContext;
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        // Integer.MAX_VALUE means no cap on the list. Services are matched by exact class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ListenableWorker.Result doWork() {
        try {
            if (!isServiceRunning(com.dalnolor.kidsvideoplayer.managevideos.YouTubeSyncService.class, context)) {
                com.dalnolor.kidsvideoplayer.managevideos.YouTubeSyncService.enqueue(context);
            }
            Utility.logDebug("doWork", "auto_sync_job");
        } catch (Exception ex) {
            Utility.logException("doWorkAutoSyncWorker", "auto_sync_job", ex);
        }
        return ListenableWorker.Result.c();
    }
}
