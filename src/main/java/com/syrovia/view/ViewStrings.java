package com.syrovia.view;

/**
 * String ids of the permission screen. The values are taken from R.
 */
public final class ViewStrings {
    public static final int dzview_permission_setting = R.string.dzview_permission_setting;
    public static final int dzview_permission_setting_tip = R.string.dzview_permission_setting_tip;
    public static final int setting_supported_permissions = R.string.setting_supported_permissions;
}
