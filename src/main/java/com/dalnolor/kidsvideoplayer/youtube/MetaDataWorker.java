/*
 * Keeps a single periodic WorkManager job that refreshes metadata through MetaDataUpdater.
 * scheduleWork looks for existing work under its tag. If none is running or enqueued, it cancels
 * any leftovers, runs one sync at once, and enqueues a 28-day periodic request that needs a
 * network connection. Each periodic run, doWork, compares the stored last-update time with the
 * last app start time and syncs only when the update is older, blocking until the sync finishes.
 */
package com.dalnolor.kidsvideoplayer.youtube;

import android.content.Context;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dalnolor.kidsvideoplayer.Utility;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class MetaDataWorker extends Worker {

    private MetaDataUpdater updater;

    public MetaDataWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        updater=new MetaDataUpdater(context);
    }


    public static void scheduleWork(Context context){
        boolean isWorkScheduled=false;
        WorkManager workManager= WorkManager.getInstance(context);
        try {
            // get() blocks until the query completes. If it fails, the flag stays false and the
            // work is scheduled anew.
            List<WorkInfo> worksStatuses=workManager.getWorkInfosByTag("MetaDataUpdater.MetaDataWorker").get();
            for (WorkInfo workInfo: worksStatuses) {
                WorkInfo.State state=workInfo.getState();
                // The flag stays set once any WorkInfo is running or enqueued.
                isWorkScheduled |= (state == WorkInfo.State.RUNNING | state == WorkInfo.State.ENQUEUED);
            }
        } catch (ExecutionException | InterruptedException e) {

        }
        if(!isWorkScheduled) {
            // Clears finished or cancelled entries under the same tag before the fresh request is
            // enqueued.
            workManager.cancelAllWorkByTag("MetaDataUpdater.MetaDataWorker");
            (new MetaDataUpdater(context)).sync();
            Log.d("MetaDataWorker", "requested worker: " + new Date().toString());
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            // Repeats every 28 days, and each run waits until the device has a connected network.
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(MetaDataWorker.class, 28, TimeUnit.DAYS)
                    .addTag("MetaDataUpdater.MetaDataWorker")
                    .setConstraints(constraints)
                    .build();

            workManager.enqueue(request);
        }else{
            Utility.logDebug("MetaData worker scheduled","MetaDataWorker");
        }
    }

    @Override
    public ListenableWorker.Result doWork() {
        // Updates only if the last metadata update predates the last app start, and waits for it
        // to end. Success is returned whether or not an update ran.
        if(Utility.getLastMetaDataUpdateTime(getApplicationContext())<Utility.getLastStartTime(getApplicationContext())) {
            try {
                updater.sync().get();
            } catch (ExecutionException | InterruptedException e) {
                // An interrupted or failed sync reports failure for this run.
                return ListenableWorker.Result.failure();
            }
        }
        return ListenableWorker.Result.success();
    }
}
