package com.syrovia.view;

/**
 * Drawable ids of the about screen and the data grid. The values are taken from R.
 */
public final class DrawableRes {
    public static final int app_icon = R.drawable.app_icon;
    public static final int button_data_select = R.drawable.button_data_select;
    public static final int button_data_unselect = R.drawable.button_data_unselect;
}
