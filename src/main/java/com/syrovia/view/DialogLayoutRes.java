/*
 * Gathers the layout resource ids of the view library's list rows, dialogs and screens, each
 * copied from R.layout. An Activity passes one to setContentView, or a dialog or adapter passes it
 * to LayoutInflater.inflate. The view ids in DialogViewRes are then looked up inside the inflated
 * tree.
 */
package com.syrovia.view;

/**
 * Layout ids of the list rows, dialogs and screens of the view library. The values are taken from R.
 */
public final class DialogLayoutRes {
    /**
     * Screens built on DzActivity look for their title bar views in whichever layout they set.
     * initTitleBar null-checks each lookup, so a layout without a title bar still works and simply
     * gets no back or option wiring.
     */
    public static final int activity_about_us = R.layout.activity_about_us;
    public static final int activity_agreement = R.layout.activity_agreement;
    public static final int activity_grouplist_ios = R.layout.activity_grouplist_ios;
    public static final int activity_listview_ios = R.layout.activity_listview_ios;
    public static final int image_text_button = R.layout.image_text_button;
    public static final int layout_dialog_loading = R.layout.layout_dialog_loading;
    public static final int layout_item_checkbox = R.layout.layout_item_checkbox;
    public static final int layout_item_common_value = R.layout.layout_item_common_value;
    public static final int layout_item_empty = R.layout.layout_item_empty;
    public static final int layout_item_list_divider_all_ios = R.layout.layout_item_list_divider_all_ios;
    public static final int layout_item_list_divider_ios = R.layout.layout_item_list_divider_ios;
    public static final int layout_item_list_footer_ios = R.layout.layout_item_list_footer_ios;
    public static final int layout_item_list_header_ios = R.layout.layout_item_list_header_ios;
    public static final int layout_item_list_hinter_ios = R.layout.layout_item_list_hinter_ios;
    public static final int layout_item_list_margin_ios = R.layout.layout_item_list_margin_ios;
    public static final int layout_item_namevalue_ios = R.layout.layout_item_namevalue_ios;
    public static final int layout_item_separatevalue = R.layout.layout_item_separatevalue;
    public static final int layout_item_steppervalue_ios = R.layout.layout_item_steppervalue_ios;
    public static final int layout_item_switchervalue_ios = R.layout.layout_item_switchervalue_ios;
    public static final int layout_item_text_button = R.layout.layout_item_text_button;
    public static final int layout_progressbar = R.layout.layout_progressbar;
}
