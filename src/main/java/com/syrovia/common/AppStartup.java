package com.syrovia.common;

import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * Work done once per process start, after the preferences are ready.
 */
public class AppStartup {
    public static final DzLog LOG = DzLog.getLogger("DzStartup");

    /**
     * Logs which app, version and device this process runs, so every log begins with it.
     */
    public static void run() {
        PackageInfo packageInfo = DzApplication.getCurrentPackageInfo();
        String app = packageInfo == null ? "?" : packageInfo.packageName + " " + DzApplication.getVersionName(true);
        LOG.info("Start " + app + " on " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + (DzApplication.isDebugMode() ? ", debug" : ""));
    }
}
