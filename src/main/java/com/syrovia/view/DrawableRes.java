package com.syrovia.view;

/**
 * Drawable ids of the about screen, the data grid and the stepper row buttons. The values are taken from R.
 */
public final class DrawableRes {
    public static final int app_icon = R.drawable.app_icon;
    public static final int button_data_select = R.drawable.button_data_select;
    public static final int button_data_unselect = R.drawable.button_data_unselect;
    public static final int edit_add_max = R.drawable.edit_add_max;
    public static final int edit_minus_min = R.drawable.edit_minus_min;
}
