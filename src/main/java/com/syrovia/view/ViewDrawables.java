package com.syrovia.view;

/**
 * Drawable id of the title bar back icon. The values are taken from R.
 */
public final class ViewDrawables {
    public static final int icon_title_back = R.drawable.icon_title_back;
}
