package com.syrovia.common;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.syrovia.view.HandlerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows android Toasts. Every toast shown here is remembered until cancelAll(), so leaving the
 * app can take all of them off the screen at once.
 */
public class ToastUtils {
    protected static final List<Toast> toasts = new ArrayList<>();

    /**
     * Shows text briefly through the application context. May be called from any thread; the
     * toast itself is made on the main thread. Empty text shows nothing.
     */
    public static void show(final String text) {
        if (StringUtils.isEmpty(text)) return;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Context context = DzApplication.getContext();
                if (context == null) return;
                showToast(makeToast(context, text, Toast.LENGTH_SHORT), context);
            }
        });
    }

    /**
     * Shows the string resource resId briefly, as show(String) does.
     */
    public static void show(int resId) {
        Context context = DzApplication.getContext();
        if (context == null) return;
        show(context.getString(resId));
    }

    /**
     * A toast of text for duration (Toast.LENGTH_SHORT or LENGTH_LONG), not shown yet. Must be
     * called on a thread with a Looper.
     */
    public static Toast makeToast(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    /**
     * Shows toast and remembers it for cancelAll(). A finishing activity as context shows
     * nothing.
     */
    public static void showToast(final Toast toast, final Context context) {
        if (toast == null) return;
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (toasts) {
                    toasts.add(toast);
                }
                toast.show();
            }
        });
    }

    /**
     * Cancels every toast shown through this class, showing or queued, and forgets them.
     */
    public static void cancelAll() {
        final List<Toast> shown;
        synchronized (toasts) {
            shown = new ArrayList<>(toasts);
            toasts.clear();
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (Toast toast : shown) {
                    toast.cancel();
                }
            }
        });
    }

    protected static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HandlerUtils.getMainHandler().post(runnable);
        }
    }
}
