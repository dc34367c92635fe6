package com.syrovia.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrovia.common.DzApplication;

import java.util.Locale;

/**
 * Base Activity of the DZ views. It delivers permission and activity results to per-call
 * callbacks, and reports its own lifecycle to the Application when that implements
 * {@link ActivityCallbacks}.
 */
public class CmActivity extends ComponentActivity {

    /** Receives the result of {@link #startActivityWithCallback}. */
    public interface ActivityResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /** Receives the result of {@link #requestPermissionsWithCallback}. */
    public interface PermissionResultCallback {
        void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }

    /** Lifecycle of every CmActivity, reported to an Application that implements this. */
    public interface ActivityCallbacks {
        void onActivityCreated(Activity activity, Bundle savedInstanceState);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivityDestroyed(Activity activity);

        void onActivitySaveInstanceState(Activity activity, Bundle outState);
    }

    /**
     * Request codes stay below 0x10000; the androidx result registry uses larger ones.
     */
    private int nextRequestCode = 1;
    private final SparseArray<ActivityResultCallback> resultCallbacks = new SparseArray<>();
    private final SparseArray<PermissionResultCallback> permissionCallbacks = new SparseArray<>();

    private int newRequestCode() {
        int requestCode = nextRequestCode;
        nextRequestCode = nextRequestCode >= 0xFFFF ? 1 : nextRequestCode + 1;
        return requestCode;
    }

    /**
     * Asks for the permissions; the callback gets the answer once.
     */
    public void requestPermissionsWithCallback(String[] permissions, PermissionResultCallback callback) {
        int requestCode = newRequestCode();
        if (callback != null) permissionCallbacks.put(requestCode, callback);
        requestPermissions(permissions, requestCode);
    }

    /**
     * Starts the Intent for a result; the callback gets the result once.
     */
    public void startActivityWithCallback(Intent intent, ActivityResultCallback callback) {
        int requestCode = newRequestCode();
        if (callback != null) resultCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Whether creating this Activity after the first-start agreement may run the Application's
     * one-time initializer.
     */
    public boolean shouldInitialize() {
        return true;
    }

    /**
     * Called by DzApplication when the app language changes and the app is not restarted. Applies
     * the new app locale to this Activity's resources.
     */
    public void onLanguageChanged() {
        Locale locale = DzApplication.getAppLocale();
        if (locale == null) return;
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionResultCallback callback = permissionCallbacks.get(requestCode);
        if (callback != null) {
            permissionCallbacks.remove(requestCode);
            callback.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultCallback callback = resultCallbacks.get(requestCode);
        if (callback != null) {
            resultCallbacks.remove(requestCode);
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The Application never registers itself for these callbacks, so each CmActivity reports its
     * own lifecycle to it.
     */
    private ActivityCallbacks getApplicationCallbacks() {
        Application application = getApplication();
        return application instanceof ActivityCallbacks ? (ActivityCallbacks) application : null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCallbacks callbacks = getApplicationCallbacks();
        if (callbacks != null) callbacks.onActivityCreated(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityCallbacks callbacks = getApplicationCallbacks();
        if (callbacks != null) callbacks.onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityCallbacks callbacks = getApplicationCallbacks();
        if (callbacks != null) callbacks.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityCallbacks callbacks = getApplicationCallbacks();
        if (callbacks != null) callbacks.onActivityPaused(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityCallbacks callbacks = getApplicationCallbacks();
        if (callbacks != null) callbacks.onActivityStopped(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        ActivityCallbacks callbacks = getApplicationCallbacks();
        if (callbacks != null) callbacks.onActivitySaveInstanceState(this, outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCallbacks callbacks = getApplicationCallbacks();
        if (callbacks != null) callbacks.onActivityDestroyed(this);
    }
}
