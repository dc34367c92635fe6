/*
 * Stands in for com.yanzhenjie.nohttp (NoHttp), which the package registry does not serve: only the
 * members the app calls, with okhttp3 doing the network work.
 */
package com.yanzhenjie.nohttp;

import android.util.Log;

/**
 * NoHttp's debug log: when on, every request and its outcome is written to the Android log.
 */
public class Logger {
    private static volatile boolean debug = false;
    private static volatile String tag = "NoHttp";

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void setTag(String logTag) {
        if (logTag != null && !logTag.isEmpty()) tag = logTag;
    }

    static void d(String message) {
        if (debug) Log.d(tag, message);
    }
}
