package com.dalnolor.library.utils;

import android.util.Log;

/** The library's logging, as its classes call it. */
public final class Utility {

    private Utility() {
    }

    public static void logMsg(String msg, String tag) {
        Log.i(tag, msg);
    }

    public static void logErrorMsg(String msg, String tag, Throwable e) {
        Log.e(tag, msg, e);
    }
}
