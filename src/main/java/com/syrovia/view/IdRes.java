package com.syrovia.view;

/**
 * View ids of the app information row. The values are taken from R.
 */
public final class IdRes {
    public static final int appIcon = R.id.appIcon;
    public static final int appName = R.id.appName;
    public static final int version = R.id.version;
}
