/*
 * Shows a short crash message and logs the exception. It then hands the exception to the handler
 * that was the default when this object was built.
 */
package com.dalnolor.kidsvideoplayer;

import android.content.Context;
import android.widget.Toast;

public class CrashReportHandler implements Thread.UncaughtExceptionHandler {

    private Context context;
    private Utility utility;


    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashReportHandler(Context context) {
        this.context = context;
        this.utility = Utility.getInstance();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Showing a Toast can throw, for instance on a thread without a Looper. The failure is
        // swallowed so that logging and delegation still run.
        try {
            Toast.makeText(context, StringResources.uncaught_exception_msg, Toast.LENGTH_SHORT)
                    .show();
        } catch (RuntimeException ignored) {
        }
        Utility.logException("UnCaughtException",
                "KidsHomeUnCaughtExceptionHandler", e);
        // Delegating last keeps the earlier default behaviour, which may end the process, after
        // this handler's own work.
        defaultHandler.uncaughtException(t,e);
    }

}
