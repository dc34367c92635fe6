package com.syrovia.view;

/**
 * Dimension ids of the list rows and the iOS-style segment views. The values are taken from R.
 */
public final class DimenIdResources {
    public static final int iOS_segment_border_width = R.dimen.iOS_segment_border_width;
    public static final int iOS_segment_corner_radius = R.dimen.iOS_segment_corner_radius;
    public static final int iOS_segment_seperator_width = R.dimen.iOS_segment_seperator_width;
    public static final int iOS_segment_text_size = R.dimen.iOS_segment_text_size;
    public static final int text_size_normal = R.dimen.text_size_normal;
    public static final int textsize_smaller = R.dimen.textsize_smaller;
    public static final int view_horizontal_padding4 = R.dimen.view_horizontal_padding4;
}
