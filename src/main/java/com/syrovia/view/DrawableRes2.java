package com.syrovia.view;

/**
 * Drawable ids of the stepper row buttons. The values are taken from R.
 */
public final class DrawableRes2 {
    public static final int edit_add_max = R.drawable.edit_add_max;
    public static final int edit_minus_min = R.drawable.edit_minus_min;
}
