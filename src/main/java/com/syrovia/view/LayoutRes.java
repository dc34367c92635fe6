package com.syrovia.view;

/**
 * Layout ids of the app information row and the permission check dialog. The values are taken from R.
 */
public final class LayoutRes {
    public static final int dialog_check_permission = R.layout.dialog_check_permission;
    public static final int layout_item_app_info = R.layout.layout_item_app_info;
}
