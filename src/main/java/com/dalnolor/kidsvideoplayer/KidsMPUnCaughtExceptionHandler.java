/*
 * Handles any exception no other code caught: it tries to show a short toast, logs the throwable,
 * then passes it on to the handler that was the default at construction time.
 */
package com.dalnolor.kidsvideoplayer;

import android.content.Context;
import android.widget.Toast;

/**
 * Class to handle un caught exception.
 */
public class KidsMPUnCaughtExceptionHandler implements java.lang.Thread.UncaughtExceptionHandler {

    private static final String TAG="KidsHomeUnCaughtExceptionHandler";
    private Thread.UncaughtExceptionHandler defaultUEH;
    private Context context;
    private Utility utility;

    public KidsMPUnCaughtExceptionHandler( Context context) {
        this.context = context;
        this.utility = Utility.getInstance();
        // Captured when the object is built, so the forwarding target is whichever handler was
        // default before this one was installed.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    public void uncaughtException(Thread t, Throwable e) {
        try {
            Toast.makeText(context, R.string.uncaught_exception_msg, Toast.LENGTH_SHORT).show();
        } catch (RuntimeException ignored) {
            // Toast needs a thread with a message loop; still log and forward below.
        }
        Utility.logErrorMsg("UnCaughtException", TAG, e);
        // Forwarding lets the default handling for an uncaught exception go on after the toast and
        // log.
        defaultUEH.uncaughtException(t, e);

    }
}
