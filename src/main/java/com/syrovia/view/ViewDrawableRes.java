package com.syrovia.view;

/**
 * Drawable id of the app icon shown in the main page title bar. The values are taken from R.
 */
public final class ViewDrawableRes {
    public static final int app_icon = R.drawable.app_icon;
}
