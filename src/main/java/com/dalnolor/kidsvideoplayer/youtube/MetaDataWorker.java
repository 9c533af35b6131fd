package com.dalnolor.kidsvideoplayer.youtube;

import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dalnolor.kidsvideoplayer.Utility;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import media.MediaDatabase;
import q1.i_2;

public class MetaDataWorker extends Worker {

    private MediaDatabase updater;

    public MetaDataWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        updater=new MediaDatabase(context);
    }


    public static void scheduleWork(Context context){
        boolean isWorkScheduled=false;
        WorkManager workManager= WorkManager.getInstance(context);
        try {
            List<WorkInfo> worksStatuses=workManager.f("MetaDataUpdater.MetaDataWorker").get();
            for (WorkInfo workInfo: worksStatuses) {
                WorkInfo.State state=workInfo.getState();
                // The flag is overwritten on each pass, so only the last WorkInfo's state decides.
                isWorkScheduled = (state == WorkInfo.State.RUNNING | state == WorkInfo.State.ENQUEUED);
            }
        } catch (ExecutionException | InterruptedException e) {

        }
        // A failed status query counts as nothing scheduled, so the work is enqueued again.
        if(!isWorkScheduled) {
            workManager.a("MetaDataUpdater.MetaDataWorker");
            (new MediaDatabase(context)).updateMetaData();
            Log.d("MetaDataWorker", "requested worker: " + new Date().toString());
            q1.a_2 constraints = new q1.a_2.a_3()
                    .b(NetworkType.CONNECTED)
                    .a();

            // Repeats every 28 days under the same tag the status query looks up, and runs only
            // with a connected network.
            i_2 request = new i_2.a_2(MetaDataWorker.class, 28, TimeUnit.DAYS)
                    .a("MetaDataUpdater.MetaDataWorker")
                    .i(constraints)
                    .b();

            workManager.enqueue(request);
        }else{
            Utility.logDebug("MetaData worker scheduled","MetaDataWorker");
        }
    }

    @Override
    public ListenableWorker.Result doWork() {
        // Updates only if the last metadata update predates the last app start. The same result is
        // returned whether or not an update ran.
        if(Utility.getLastMetaDataUpdateTime(getApplicationContext())<Utility.getLastStartTime(getApplicationContext()))
            updater.updateMetaData();
        return ListenableWorker.Result.c();
    }
}
