package com.syrovia.view;

/**
 * Layout id of the permission screen. The values are taken from R.
 */
public final class ViewLayouts {
    public static final int activity_permission = R.layout.activity_permission;
}
