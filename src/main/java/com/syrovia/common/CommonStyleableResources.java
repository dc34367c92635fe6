/*
 * Holds the AutoScaleTextView attribute array and each attribute's index in it, for reading that
 * view's XML attributes through obtainStyledAttributes.
 */
package com.syrovia.common;

/**
 * Attribute array of AutoScaleTextView and the indices into it. The values are taken from R.
 */
public final class CommonStyleableResources {
    /**
     * Pass this array to obtainStyledAttributes; the index constants below are positions within
     * it, so they are only valid with the resulting TypedArray.
     */
    public static final int[] AutoScaleTextView = R.styleable.AutoScaleTextView;
    public static final int AutoScaleTextView_autoReturn_autoScale = R.styleable.AutoScaleTextView_autoReturn_autoScale;
    public static final int AutoScaleTextView_horAlignment_autoScale = R.styleable.AutoScaleTextView_horAlignment_autoScale;
    public static final int AutoScaleTextView_minTextSize_autoScale = R.styleable.AutoScaleTextView_minTextSize_autoScale;
    public static final int AutoScaleTextView_textColor_autoScale = R.styleable.AutoScaleTextView_textColor_autoScale;
    public static final int AutoScaleTextView_verAlignment_autoScale = R.styleable.AutoScaleTextView_verAlignment_autoScale;
}
