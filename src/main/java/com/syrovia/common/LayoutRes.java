package com.syrovia.common;

/**
 * Layout ids of the agreement, permission and course dialogs. The values are taken from R.
 */
public final class LayoutRes {
    public static final int layout_dialog_agreement = R.layout.layout_dialog_agreement;
    public static final int layout_dialog_course = R.layout.layout_dialog_course;
    public static final int layout_dialog_permission = R.layout.layout_dialog_permission;
    public static final int layout_dialog_web = R.layout.layout_dialog_web;
    public static final int list_item_course = R.layout.list_item_course;
}
