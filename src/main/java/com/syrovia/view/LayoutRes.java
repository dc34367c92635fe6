package com.syrovia.view;

/**
 * Layout id of the app information row. The values are taken from R.
 */
public final class LayoutRes {
    public static final int layout_item_app_info = R.layout.layout_item_app_info;
}
