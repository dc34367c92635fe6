package com.syrovia.view;

/**
 * View ids of the permission screen. The values are taken from R.
 */
public final class ViewIds {
    public static final int recycler_permission = R.id.recycler_permission;
    public static final int tip_view = R.id.tip_view;
    public static final int title_mainname = R.id.title_mainname;
}
