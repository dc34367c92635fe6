package com.syrovia.common;

import android.app.Activity;

/**
 * Activity 工具类
 */
public class ActivityUtils {
    /**
     * Finishes activity unless it is null or already finishing.
     */
    public static void finishActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        activity.finish();
    }
}
