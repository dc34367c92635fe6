package com.syrovia.view;

/**
 * Layout id of the permission check dialog. The values are taken from R.
 */
public final class LayoutRes2 {
    public static final int dialog_check_permission = R.layout.dialog_check_permission;
}
