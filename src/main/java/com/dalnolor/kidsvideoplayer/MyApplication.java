package com.dalnolor.kidsvideoplayer;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * The app's Application: hands its context to code that has none of its own, installs the crash
 * handler (it logs to error.log and hands on to the previous handler), and gives
 * WorkManager its configuration (it starts on first use).
 */
public class MyApplication extends Application implements Configuration.Provider {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        Thread.setDefaultUncaughtExceptionHandler(new KidsMPUnCaughtExceptionHandler(appContext));
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
