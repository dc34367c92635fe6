/*
 * Gathers the view ids that code finds inside the view library's layouts, each copied from R.id.
 * An id only matches within a tree that declares it, so findViewById on a tree from another layout
 * returns null rather than failing. The same id name may be declared in several layouts and maps
 * to one int, which lets shared code find it in each of them.
 */
package com.syrovia.view;

/**
 * View ids looked up in the layouts of the list rows, dialogs and screens of the view library. The values are taken from R.
 */
public final class DialogViewRes {
    /**
     * Each field is a plain int. findViewById on a view or Activity returns the first descendant
     * with that id, searching depth-first, so a duplicate id inside one tree hides the later
     * views.
     */
    public static final int app_version = R.id.app_version;
    public static final int dialog_rotate_img = R.id.dialog_rotate_img;
    public static final int dialog_tip_conent = R.id.dialog_tip_conent;
    public static final int dialog_view = R.id.dialog_view;
    public static final int dzview_progressbar = R.id.dzview_progressbar;
    public static final int dzview_progresshint = R.id.dzview_progresshint;
    public static final int emptyImage = R.id.emptyImage;
    public static final int emptyText = R.id.emptyText;
    public static final int fl_layout = R.id.fl_layout;
    public static final int imageLayout = R.id.imageLayout;
    public static final int image_bottom = R.id.image_bottom;
    public static final int image_top = R.id.image_top;
    public static final int imgView = R.id.imgView;
    public static final int img_add = R.id.img_add;
    public static final int img_minus = R.id.img_minus;
    public static final int ioslv_footer_hint = R.id.ioslv_footer_hint;
    public static final int ioslv_footer_sep = R.id.ioslv_footer_sep;
    public static final int ioslv_header_hint = R.id.ioslv_header_hint;
    public static final int ioslv_header_sep = R.id.ioslv_header_sep;
    public static final int iv_checkable = R.id.iv_checkable;
    public static final int list_about_us = R.id.list_about_us;
    public static final int list_item_checkbox = R.id.list_item_checkbox;
    public static final int list_item_name = R.id.list_item_name;
    public static final int listitem_button_1 = R.id.listitem_button_1;
    public static final int listitem_icon_begin = R.id.listitem_icon_begin;
    public static final int listitem_icon_check = R.id.listitem_icon_check;
    public static final int listitem_icon_end = R.id.listitem_icon_end;
    public static final int listitem_icon_value = R.id.listitem_icon_value;
    public static final int listitem_name = R.id.listitem_name;
    public static final int listitem_required = R.id.listitem_required;
    public static final int listitem_separate = R.id.listitem_separate;
    public static final int listitem_switcher = R.id.listitem_switcher;
    public static final int listitem_value = R.id.listitem_value;
    public static final int listview_item_line1 = R.id.listview_item_line1;
    public static final int lv_group = R.id.lv_group;
    public static final int lv_listview = R.id.lv_listview;
    public static final int message = R.id.message;
    public static final int options1 = R.id.options1;
    public static final int options2 = R.id.options2;
    public static final int padding_value_left = R.id.padding_value_left;
    public static final int refreshLayout = R.id.refreshLayout;
    public static final int textView = R.id.textView;
    public static final int text_bottom = R.id.text_bottom;
    public static final int title = R.id.title;
    /**
     * DzActivity uses the R.id forms of title_backicon and title_backtext. initTitleBar hides the
     * back icon on a main page, and otherwise sends clicks on either view to backPressedOrFinish.
     */
    public static final int title_backicon = R.id.title_backicon;
    public static final int title_backtext = R.id.title_backtext;
    /**
     * DzActivity.findTitleView first finds this view and then searches only inside it. The result
     * is null when the current content has no view with this id, whatever the child id asked for.
     */
    public static final int title_main = R.id.title_main;
    public static final int wv_agreement = R.id.wv_agreement;
}
