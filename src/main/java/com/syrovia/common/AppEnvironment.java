package com.syrovia.common;

import android.content.Context;

/**
 * Prepares the app's environment at start: its data directory on external storage.
 */
public class AppEnvironment {
    public static final DzLog LOG = DzLog.getLogger("DzEnvironment");

    /**
     * Makes sure the app's data directory exists (DzApplication.getAppDataPath(true), which also
     * carries over data from the old path DzCommon_old_path1 when one is configured).
     *
     * @param context not needed: the data directory always belongs to the application, so
     *                DzApplication passes null
     */
    public static void init(Context context) {
        String path = DzApplication.getAppDataPath(true);
        if (LOG.isDebugEnabled()) LOG.debug("App data path: " + path);
    }
}
