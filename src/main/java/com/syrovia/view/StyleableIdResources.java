/*
 * Holds the attribute arrays of the custom views and the index constants that go with them. Each
 * int[] is the set passed to obtainStyledAttributes, and each index constant is the position of
 * one attribute in that set, used with the returned TypedArray getters. The fields take their
 * values from R, and each index is meant for use only with the array of the same prefix.
 */
package com.syrovia.view;

/**
 * Attribute arrays of the custom views and the indices into them. The values are taken from R.
 */
public final class StyleableIdResources {
    /**
     * This and the following CornerLabelView constants belong together: the array selects the
     * attributes, and each CornerLabelView_ index reads one of them from the TypedArray. The array
     * field refers to the same array object as R.styleable.CornerLabelView, so a write into it
     * changes R's array as well.
     */
    public static final int[] CornerLabelView = R.styleable.CornerLabelView;
    public static final int CornerLabelView_bg_color = R.styleable.CornerLabelView_bg_color;
    public static final int CornerLabelView_gradient_color = R.styleable.CornerLabelView_gradient_color;
    public static final int CornerLabelView_margin_lean_side = R.styleable.CornerLabelView_margin_lean_side;
    public static final int CornerLabelView_position = R.styleable.CornerLabelView_position;
    public static final int CornerLabelView_side_length = R.styleable.CornerLabelView_side_length;
    public static final int CornerLabelView_text_color = R.styleable.CornerLabelView_text_color;
    public static final int CornerLabelView_text_size = R.styleable.CornerLabelView_text_size;
    public static final int CornerLabelView_value = R.styleable.CornerLabelView_value;
    /**
     * Array for DataItemView; its two indices read shownRowIndex and shownSelectImg from the
     * TypedArray obtained with this array.
     */
    public static final int[] DataItemView = R.styleable.DataItemView;
    public static final int DataItemView_shownRowIndex = R.styleable.DataItemView_shownRowIndex;
    public static final int DataItemView_shownSelectImg = R.styleable.DataItemView_shownSelectImg;
    /**
     * DzCustomLayout has a single attribute, read with DzCustomLayout_customView from the
     * TypedArray obtained with this array.
     */
    public static final int[] DzCustomLayout = R.styleable.DzCustomLayout;
    public static final int DzCustomLayout_customView = R.styleable.DzCustomLayout_customView;
    /**
     * IOSImageView array; the index constants below read the foreground colour and the
     * lightingColor values for the disabled, focused, normal, pressed and selected states.
     */
    public static final int[] IOSImageView = R.styleable.IOSImageView;
    public static final int IOSImageView_foregroundColor = R.styleable.IOSImageView_foregroundColor;
    public static final int IOSImageView_lightingColorDisabled = R.styleable.IOSImageView_lightingColorDisabled;
    public static final int IOSImageView_lightingColorFocused = R.styleable.IOSImageView_lightingColorFocused;
    public static final int IOSImageView_lightingColorNormal = R.styleable.IOSImageView_lightingColorNormal;
    public static final int IOSImageView_lightingColorPressed = R.styleable.IOSImageView_lightingColorPressed;
    public static final int IOSImageView_lightingColorSelected = R.styleable.IOSImageView_lightingColorSelected;
    /**
     * IOSSegmentView array; its index constants read background, foreground, content list,
     * separator width and text size attributes.
     */
    public static final int[] IOSSegmentView = R.styleable.IOSSegmentView;
    public static final int IOSSegmentView_segmentBackgroundNormal = R.styleable.IOSSegmentView_segmentBackgroundNormal;
    public static final int IOSSegmentView_segmentBackgroundPressed = R.styleable.IOSSegmentView_segmentBackgroundPressed;
    public static final int IOSSegmentView_segmentBackgroundSelected = R.styleable.IOSSegmentView_segmentBackgroundSelected;
    public static final int IOSSegmentView_segmentContentList = R.styleable.IOSSegmentView_segmentContentList;
    public static final int IOSSegmentView_segmentForegroundDisabled = R.styleable.IOSSegmentView_segmentForegroundDisabled;
    public static final int IOSSegmentView_segmentForegroundNormal = R.styleable.IOSSegmentView_segmentForegroundNormal;
    public static final int IOSSegmentView_segmentForegroundSelected = R.styleable.IOSSegmentView_segmentForegroundSelected;
    /**
     * The name keeps the attribute's own spelling, segmentSeperatorWidth, because it must match
     * the R field exactly.
     */
    public static final int IOSSegmentView_segmentSeperatorWidth = R.styleable.IOSSegmentView_segmentSeperatorWidth;
    public static final int IOSSegmentView_segmentTextSize = R.styleable.IOSSegmentView_segmentTextSize;
    /**
     * IOSSeparateImageView attributes carry the siv_ prefix in their names; the indices read the
     * background and foreground values for the normal, not supported and selected cases.
     */
    public static final int[] IOSSeparateImageView = R.styleable.IOSSeparateImageView;
    public static final int IOSSeparateImageView_siv_backgroundNormal = R.styleable.IOSSeparateImageView_siv_backgroundNormal;
    public static final int IOSSeparateImageView_siv_backgroundNotSupport = R.styleable.IOSSeparateImageView_siv_backgroundNotSupport;
    public static final int IOSSeparateImageView_siv_backgroundSelected = R.styleable.IOSSeparateImageView_siv_backgroundSelected;
    public static final int IOSSeparateImageView_siv_foregroundNormal = R.styleable.IOSSeparateImageView_siv_foregroundNormal;
    public static final int IOSSeparateImageView_siv_foregroundNotSupport = R.styleable.IOSSeparateImageView_siv_foregroundNotSupport;
    public static final int IOSSeparateImageView_siv_foregroundSelected = R.styleable.IOSSeparateImageView_siv_foregroundSelected;
    /**
     * ImageTextButton array; its index constants read the image drawables, size, padding, tint and
     * position values and the text, text colour, height and bottom values.
     */
    public static final int[] ImageTextButton = R.styleable.ImageTextButton;
    public static final int ImageTextButton_imageBackgroundDrawable = R.styleable.ImageTextButton_imageBackgroundDrawable;
    public static final int ImageTextButton_imageBottom = R.styleable.ImageTextButton_imageBottom;
    public static final int ImageTextButton_imageDrawable = R.styleable.ImageTextButton_imageDrawable;
    public static final int ImageTextButton_imageForegroundDrawable = R.styleable.ImageTextButton_imageForegroundDrawable;
    public static final int ImageTextButton_imageHeight = R.styleable.ImageTextButton_imageHeight;
    public static final int ImageTextButton_imagePadding = R.styleable.ImageTextButton_imagePadding;
    public static final int ImageTextButton_imageTintColor = R.styleable.ImageTextButton_imageTintColor;
    public static final int ImageTextButton_imageTop = R.styleable.ImageTextButton_imageTop;
    public static final int ImageTextButton_text = R.styleable.ImageTextButton_text;
    public static final int ImageTextButton_textBottom = R.styleable.ImageTextButton_textBottom;
    public static final int ImageTextButton_textColor = R.styleable.ImageTextButton_textColor;
    public static final int ImageTextButton_textHeight = R.styleable.ImageTextButton_textHeight;
    /**
     * TimeLineMarker array; the indices below read the begin and end lines, line size, marker,
     * marker size and oritation attributes.
     */
    public static final int[] TimeLineMarker = R.styleable.TimeLineMarker;
    public static final int TimeLineMarker_beginLine = R.styleable.TimeLineMarker_beginLine;
    public static final int TimeLineMarker_endLine = R.styleable.TimeLineMarker_endLine;
    public static final int TimeLineMarker_lineSize = R.styleable.TimeLineMarker_lineSize;
    public static final int TimeLineMarker_marker = R.styleable.TimeLineMarker_marker;
    public static final int TimeLineMarker_markerSize = R.styleable.TimeLineMarker_markerSize;
    /**
     * The spelling oritation matches the R field and must stay as it is.
     */
    public static final int TimeLineMarker_oritation = R.styleable.TimeLineMarker_oritation;
}
