package com.syrovia.view;

import android.os.Handler;
import android.os.Looper;

/**
 * Handlers on the main looper. They work from any thread, also from static initializers that run
 * before any looper is prepared on the calling thread.
 */
public class HandlerUtils {
    private static volatile Handler mainHandler = null;

    /**
     * A new main-looper Handler that passes each message to the callback.
     */
    public static Handler createHandler(Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback);
    }

    /**
     * The shared main-looper Handler, for posting runnables to the main thread.
     */
    public static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (HandlerUtils.class) {
                if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        return mainHandler;
    }
}
