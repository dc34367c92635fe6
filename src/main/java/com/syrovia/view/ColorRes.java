package com.syrovia.view;

/**
 * Colour ids of the about screen and the data grid. The values are taken from R.
 */
public final class ColorRes {
    public static final int iOS_gray_color = R.color.iOS_gray_color;
    public static final int iOS_list_back = R.color.iOS_list_back;
}
