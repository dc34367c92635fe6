package com.syrovia.common;

/**
 * Drawable ids of the agreement and course dialog windows. The values are taken from R.
 */
public final class DrawableRes {
    public static final int shape_dialog_agreement = R.drawable.shape_dialog_agreement;
    public static final int shape_dialog_course = R.drawable.shape_dialog_course;
}
