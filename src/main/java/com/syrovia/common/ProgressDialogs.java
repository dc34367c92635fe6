/*
 * Keeps one shared progress dialog tied to one Context, usually an Activity, and shows it only
 * while that context is marked resumed. Every show call ends in showInternal, which attaches the
 * context and builds the dialog. It then shows the dialog at once, or sets pendingShow so
 * onResumeChanged shows it later. Lifecycle callbacks drive the resumed flag: start and resume
 * events set it, stop events clear it and dismiss the dialog, and destroy events detach the
 * context and drop the dialog. From API 29 the callbacks are registered on the attached Activity
 * alone; below that they are registered once on the application object and filtered by context.
 */
package com.syrovia.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.syrovia.view.ProgressDialog;

public class ProgressDialogs {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    protected static volatile ProgressDialogs instance;
    protected ProgressDialog dialog = null;
    protected Context context = null;
    /**
     * Set by start and resume callbacks and cleared by stop callbacks, so it tracks visibility
     * rather than the Activity's resumed state alone.
     */
    protected boolean resumed = false;
    /**
     * Records whether this class showed the dialog; dismissDialog reads this flag, not the
     * dialog's own isShowing.
     */
    protected boolean dialogShowing = false;
    /**
     * Set when a show is requested while the context is not resumed; any dismiss and any detach
     * clear it, and onResumeChanged consumes it.
     */
    protected boolean pendingShow = false;
    protected final Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    protected ProgressDialogs() {
        // Activity.registerActivityLifecycleCallbacks exists from API 29, so newer versions get
        // per-activity callbacks, and the pre and post variants feed the same start, stop, resume
        // and release handling.
        if (Build.VERSION.SDK_INT >= 29) {
            this.lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityCreated(
                        @androidx.annotation.NonNull
                        Activity activity,
                        @androidx.annotation.Nullable
                        Bundle savedInstanceState) {
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityDestroyed(
                        @androidx.annotation.NonNull
                        Activity activity) {
                    ProgressDialogs.this.releaseContext(activity);
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityPaused(
                        @androidx.annotation.NonNull
                        Activity activity) {
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityPostCreated(
                        @androidx.annotation.NonNull
                        Activity activity,
                        @androidx.annotation.Nullable
                        Bundle savedInstanceState) {
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityPostDestroyed(
                        @androidx.annotation.NonNull
                        Activity activity) {
                    ProgressDialogs.this.releaseContext(activity);
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityPostPaused(
                        @androidx.annotation.NonNull
                        Activity activity) {
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityPostResumed(
                        @androidx.annotation.NonNull
                        Activity activity) {
                    ProgressDialogs.this.onResumeChanged(true, activity);
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityPostSaveInstanceState(
                        @androidx.annotation.NonNull
                        Activity activity,
                        @androidx.annotation.NonNull
                        Bundle outState) {
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityPostStarted(
                        @androidx.annotation.NonNull
                        Activity activity) {
                    ProgressDialogs.this.onResumeChanged(true, activity);
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityPostStopped(
                        @androidx.annotation.NonNull
                        Activity activity) {
                    ProgressDialogs.this.onActivityStopped2(activity);
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityPreCreated(
                        @androidx.annotation.NonNull
                        Activity activity,
                        @androidx.annotation.Nullable
                        Bundle savedInstanceState) {
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityPreDestroyed(
                        @androidx.annotation.NonNull
                        Activity activity) {
                    ProgressDialogs.this.releaseContext(activity);
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityPrePaused(
                        @androidx.annotation.NonNull
                        Activity activity) {
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityPreResumed(
                        @androidx.annotation.NonNull
                        Activity activity) {
                    ProgressDialogs.this.onResumeChanged(true, activity);
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityPreSaveInstanceState(
                        @androidx.annotation.NonNull
                        Activity activity,
                        @androidx.annotation.NonNull
                        Bundle outState) {
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityPreStarted(
                        @androidx.annotation.NonNull
                        Activity activity) {
                    ProgressDialogs.this.onActivityStarted2(activity);
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityPreStopped(
                        @androidx.annotation.NonNull
                        Activity activity) {
                    ProgressDialogs.this.onActivityStopped2(activity);
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityResumed(
                        @androidx.annotation.NonNull
                        Activity activity) {
                    ProgressDialogs.this.onResumeChanged(true, activity);
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivitySaveInstanceState(
                        @androidx.annotation.NonNull
                        Activity activity,
                        @androidx.annotation.NonNull
                        Bundle outState) {
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityStarted(
                        @androidx.annotation.NonNull
                        Activity activity) {
                    ProgressDialogs.this.onResumeChanged(true, activity);
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityStopped(
                        @androidx.annotation.NonNull
                        Activity activity) {
                    ProgressDialogs.this.onActivityStopped2(activity);
                }
            };
        } else {
            // Older versions receive every activity's events through the application.
            // onResumeChanged changes the flag only for the attached context, and dismissFor and
            // releaseContext likewise act only on it.
            this.lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityCreated(
                        @androidx.annotation.NonNull
                        Activity activity,
                        @androidx.annotation.Nullable
                        Bundle savedInstanceState) {
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityDestroyed(
                        @androidx.annotation.NonNull
                        Activity activity) {
                    ProgressDialogs.this.releaseContext(activity);
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityPaused(
                        @androidx.annotation.NonNull
                        Activity activity) {
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityResumed(
                        @androidx.annotation.NonNull
                        Activity activity) {
                    ProgressDialogs.this.onResumeChanged(true, activity);
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivitySaveInstanceState(
                        @androidx.annotation.NonNull
                        Activity activity,
                        @androidx.annotation.NonNull
                        Bundle outState) {
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityStarted(
                        @androidx.annotation.NonNull
                        Activity activity) {
                    ProgressDialogs.this.onActivityStarted2(activity);
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityStopped(
                        @androidx.annotation.NonNull
                        Activity activity) {
                    ProgressDialogs.this.onActivityStopped2(activity);
                }
            };
            // Registered once for the singleton's lifetime; below API 29,
            // registerLifecycleCallbacks and unregisterLifecycleCallbacks do nothing.
            DzApplication.getApplication().registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
        }
    }

    /**
     * The unsynchronized read is the fast path, and the second check inside the lock stops two
     * threads from each building an instance.
     */
    public static ProgressDialogs getInstance() {
        if (instance == null) {
            synchronized (ProgressDialogs.class) {
                if (instance == null) {
                    instance = new ProgressDialogs();
                }
            }
        }
        return instance;
    }

    /**
     * Detaches first, then dismisses and drops the dialog, so the next show builds a new one for
     * whatever context it gets.
     */
    protected void releaseContext(Context context) {
        if (detachContext(context)) {
            releaseDialog();
        }
    }

    /**
     * Returns false and changes nothing for any context but the attached one. Passing the attached
     * context, or null when none is attached, clears the resumed flag, the pending show and the
     * context, and unregisters the per-activity callbacks.
     */
    protected boolean detachContext(Context context) {
        if (this.context != context) {
            return false;
        }
        unregisterLifecycleCallbacks();
        // Runs while this.context still equals the argument, so onResumeChanged accepts it and
        // clears the flag.
        onResumeChanged(false, this.context);
        this.pendingShow = false;
        this.context = null;
        return true;
    }

    protected void releaseDialog() {
        dismiss();
        this.dialog = null;
    }

    /**
     * Also cancels any pending show, so a dialog hidden by a stop does not come back on the next
     * start unless show is called again.
     */
    public void dismiss() {
        dismissDialog(true);
    }

    protected void dismissFor(Context context) {
        if (this.context == context) {
            dismiss();
        }
    }

    /**
     * Does nothing when no dialog exists or it is not marked showing; errors thrown while
     * dismissing are printed and swallowed.
     */
    public void dismissDialog(boolean clearPendingShow) {
        if (clearPendingShow) {
            this.pendingShow = false;
        }
        if (this.dialog == null) {
            return;
        }
        try {
            if (isDialogShowing()) {
                this.dialog.dismiss();
                setDialogShowing(false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected boolean isResumed() {
        return this.resumed;
    }

    protected boolean isDialogShowing() {
        return this.dialogShowing;
    }

    /**
     * Unregisters before registering so the callbacks object is never registered twice on the same
     * activity.
     */
    protected void registerLifecycleCallbacks() {
        if (this.context == null || Build.VERSION.SDK_INT < 29) {
            return;
        }
        try {
            if (this.context instanceof Activity) {
                ((Activity) this.context).unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
                ((Activity) this.context).registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    /**
     * The flag changes only when the call comes from the attached context, though a false with no
     * context attached also resets it. Afterwards a pending show runs if the flag is set. It calls
     * show on the attached context, which reuses the dialog already built for it with its original
     * message and cancel setting.
     */
    protected void onResumeChanged(boolean resumed, Context context) {
        Context context2 = this.context;
        if (context2 == context) {
            if (context2 != null) {
                setResumed(resumed);
            } else if (!resumed) {
                setResumed(false);
            }
        }
        if (this.pendingShow && isResumed()) {
            this.pendingShow = false;
            show(this.context);
        }
    }

    /**
     * Does nothing for null or for the context already attached. For an Activity, the initial flag
     * comes from DzApplication.hasActivityState with the listed codes; any other Context counts as
     * resumed at once.
     */
    protected void attachContext(Context context) {
        if (context != null && this.context != context) {
            detachContext(this.context);
            this.context = context;
            // The detach just above has cleared pendingShow, so this call only sets the flag and
            // never triggers a show.
            onResumeChanged(context instanceof Activity ? DzApplication.hasActivityState((Activity) context, new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}) : true, context);
            registerLifecycleCallbacks();
        }
    }

    protected void setDialogShowing(boolean dialogShowing) {
        this.dialogShowing = dialogShowing;
    }

    public void show(Context context) {
        showWithOptions(context, null, false);
    }

    /**
     * Makes the dialog cancellable, while show passes false.
     */
    public void showWithMessage(Context context, String message) {
        showWithOptions(context, message, true);
    }

    public void showWithOptions(Context context, String message, boolean cancellable) {
        showDialog(context, message, cancellable);
    }

    /**
     * The pendingShow argument says whether to remember a request that cannot be shown yet. A null
     * context falls back to DzApplication.getTopActivity(), and nothing happens when that is null
     * too. Switching to a different context first dismisses and drops the old dialog.
     */
    protected void showInternal(Context context, String message, boolean cancellable, boolean pendingShow) {
        if (context == null) {
            context = DzApplication.getTopActivity();
        }
        if (context == null) {
            return;
        }
        if (this.context != context) {
            releaseDialog();
        }
        try {
            // The dialog is built once per attached context and reused, so a new message or cancel
            // setting takes effect only after the context changes or the dialog is released.
            if (this.dialog == null) {
                attachContext(context);
                if (this.context != null) {
                    ProgressDialog progressDialog = new ProgressDialog(this.context, message, cancellable);
                    this.dialog = progressDialog;
                    progressDialog.setCancelable(cancellable);
                }
            }
            // Shows only while resumed, and leaves an already showing dialog as it is.
            if (this.dialog != null && isResumed()) {
                if (!this.dialog.isShowing()) {
                    this.dialog.show();
                    setDialogShowing(true);
                    return;
                }
                return;
            }
            // When not resumed, the request is stored, and onResumeChanged shows it when a start
            // or resume event arrives for this context.
            if (this.context != null && !isResumed() && pendingShow) {
                this.pendingShow = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void showCancelable(Context context, boolean cancellable) {
        showWithOptions(context, null, cancellable);
    }

    protected void onActivityStarted2(Activity activity) {
        onResumeChanged(true, activity);
    }

    /**
     * Marks the context not resumed, then hides the dialog if this activity is the attached one;
     * the dialog object is kept for a later show.
     */
    protected void onActivityStopped2(Activity activity) {
        onResumeChanged(false, activity);
        dismissFor(activity);
    }

    public void showDialog(Context context, String message, boolean cancellable) {
        showInternal(context, message, cancellable, true);
    }

    /**
     * Only an Activity context on API 29 or later has per-activity callbacks to remove; every
     * other case does nothing.
     */
    protected void unregisterLifecycleCallbacks() {
        if (this.context != null && Build.VERSION.SDK_INT >= 29) {
            try {
                if (this.context instanceof Activity) {
                    ((Activity) this.context).unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
