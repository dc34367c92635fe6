/*
 * Gathers the colour resource ids of the base and iOS-style views, the about screen and the data
 * grid, each field copying the matching R.color id. An id is not a colour: it must go through
 * Context.getColor or Resources.getColor, which also picks configuration-specific variants such as
 * night-mode resources. The fields are grouped by prefix only; nothing in the class links one
 * group to another.
 */
package com.syrovia.view;

/**
 * Colour ids of the base and iOS-style views, the about screen and the data grid. The values are taken from R.
 */
public final class ColorRes {
    /**
     * These ints are ids, not ARGB values. Passing one straight to a method such as
     * setBackgroundColor or setTextColor paints whatever colour the id's bits happen to form
     * rather than the resource's colour.
     */
    public static final int DZ_BACKGROUND_COLOR = R.color.DZ_BACKGROUND_COLOR;
    public static final int DZ_BASE_COLOR = R.color.DZ_BASE_COLOR;
    public static final int DZ_BLACK_COLOR = R.color.DZ_BLACK_COLOR;
    public static final int DZ_GRAY_COLOR = R.color.DZ_GRAY_COLOR;
    public static final int DZ_GREEN_COLOR = R.color.DZ_GREEN_COLOR;
    public static final int DZ_WHITE_COLOR = R.color.DZ_WHITE_COLOR;
    public static final int iOS_background_color = R.color.iOS_background_color;
    public static final int iOS_dark_color = R.color.iOS_dark_color;
    public static final int iOS_darkGary_color = R.color.iOS_darkGary_color;
    public static final int iOS_foregroundColor = R.color.iOS_foregroundColor;
    public static final int iOS_gray_color = R.color.iOS_gray_color;
    public static final int iOS_hintTextColor = R.color.iOS_hintTextColor;
    public static final int iOS_image_red = R.color.iOS_image_red;
    public static final int iOS_lightingColorDisabled = R.color.iOS_lightingColorDisabled;
    /**
     * The five lightingColor ids are separate resources. Changing one state's colour does not
     * touch the others, so each has to be changed on its own.
     */
    public static final int iOS_lightingColorFocused = R.color.iOS_lightingColorFocused;
    public static final int iOS_lightingColorNormal = R.color.iOS_lightingColorNormal;
    public static final int iOS_lightingColorPressed = R.color.iOS_lightingColorPressed;
    public static final int iOS_lightingColorSelected = R.color.iOS_lightingColorSelected;
    public static final int iOS_list_back = R.color.iOS_list_back;
    public static final int iOS_listValueColor = R.color.iOS_listValueColor;
    public static final int iOS_negativeButtonColor = R.color.iOS_negativeButtonColor;
    public static final int iOS_positiveButtonColor = R.color.iOS_positiveButtonColor;
    public static final int iOS_segmentBackgroundNormal = R.color.iOS_segmentBackgroundNormal;
    public static final int iOS_segmentBackgroundPressed = R.color.iOS_segmentBackgroundPressed;
    public static final int iOS_segmentBackgroundSelected = R.color.iOS_segmentBackgroundSelected;
    public static final int iOS_segmentForegroundDisabled = R.color.iOS_segmentForegroundDisabled;
    public static final int iOS_segmentForegroundNormal = R.color.iOS_segmentForegroundNormal;
    public static final int iOS_segmentForegroundSelected = R.color.iOS_segmentForegroundSelected;
    public static final int iOS_separateBackgroundNormal = R.color.iOS_separateBackgroundNormal;
    public static final int iOS_separateBackgroundSelected = R.color.iOS_separateBackgroundSelected;
    public static final int iOS_separateForegroundNormal = R.color.iOS_separateForegroundNormal;
    public static final int iOS_separateForegroundSelected = R.color.iOS_separateForegroundSelected;
    /**
     * The MY_ ids are separate resources from the DZ_ ones; changing a colour in one group leaves
     * the matching colour in the other untouched.
     */
    public static final int MY_BACKGROUND_COLOR = R.color.MY_BACKGROUND_COLOR;
    public static final int MY_BASE_COLOR = R.color.MY_BASE_COLOR;
    public static final int MY_DARKGRAY_COLOR = R.color.MY_DARKGRAY_COLOR;
    public static final int MY_HIG_BACKGROUND_COLOR = R.color.MY_HIG_BACKGROUND_COLOR;
}
