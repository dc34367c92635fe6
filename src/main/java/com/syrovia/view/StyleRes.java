package com.syrovia.view;

/**
 * Style ids of the view library dialogs. The values are taken from R.
 */
public final class StyleRes {
    public static final int AlertActivity_AlertStyle = R.style.AlertActivity_AlertStyle;
    public static final int loading_dialog = R.style.loading_dialog;
}
