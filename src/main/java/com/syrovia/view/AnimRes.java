/*
 * Holds int animation resource ids, one public static final field per name, and has no methods.
 * DialogUtils passes dialog_loading_anim to AnimationUtils.loadAnimation, so these ids are used
 * wherever an animation resource id is expected. Most fields get their value in the declaration.
 * Seven are blank finals assigned once in the static block, and every value, in declaration order,
 * is greater than the one before it.
 */
package com.syrovia.view;

public final class AnimRes {
    /**
     * Fields are read only as plain ints, and no two fields share a value.
     */
    public static final int abc_fade_in = 2130771968;
    public static final int abc_fade_out = 2130771969;
    public static final int abc_grow_fade_in_from_bottom = 2130771970;
    public static final int abc_popup_enter = 2130771971;
    public static final int abc_popup_exit = 2130771972;
    public static final int abc_shrink_fade_out_from_bottom = 2130771973;
    public static final int abc_slide_in_bottom = 2130771974;
    public static final int abc_slide_in_top = 2130771975;
    public static final int abc_slide_out_bottom = 2130771976;
    public static final int abc_slide_out_top = 2130771977;
    public static final int abc_tooltip_enter = 2130771978;
    public static final int abc_tooltip_exit = 2130771979;
    public static final int activity_close_enter = 2130771980;
    public static final int activity_close_exit = 2130771981;
    public static final int activity_open_enter = 2130771982;
    public static final int activity_open_exit = 2130771983;
    public static final int app_close_enter = 2130771984;
    public static final int app_close_exit = 2130771985;
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 2130771986;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 2130771987;
    public static final int btn_checkbox_to_checked_icon_null_animation = 2130771988;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 2130771989;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 2130771990;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 2130771991;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 2130771992;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 2130771993;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 2130771994;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 2130771995;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 2130771996;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 2130771997;
    public static final int design_bottom_sheet_slide_in = 2130771998;
    public static final int design_bottom_sheet_slide_out = 2130771999;
    public static final int design_snackbar_in = 2130772000;
    public static final int design_snackbar_out = 2130772001;
    /**
     * These three have no initializer, so they are not constant variables in the Java sense. They
     * cannot serve as switch case labels, and other classes read their values when AnimRes is
     * initialized rather than copying the numbers in.
     */
    public static final int dialog_loading_anim;
    public static final int fade_in_center;
    public static final int fade_out_center;
    public static final int fragment_fast_out_extra_slow_in = 2130772007;
    public static final int layout_fall_down = 2130772008;
    public static final int layout_fall_down_item = 2130772009;
    public static final int layout_from_bottom = 2130772010;
    public static final int layout_from_bottom_item = 2130772011;
    public static final int layout_from_right = 2130772012;
    public static final int layout_from_right_item = 2130772013;
    public static final int mtrl_bottom_sheet_slide_in = 2130772014;
    public static final int mtrl_bottom_sheet_slide_out = 2130772015;
    public static final int mtrl_card_lowers_interpolator = 2130772016;
    public static final int pickerview_dialog_scale_in = 2130772017;
    public static final int pickerview_dialog_scale_out = 2130772018;
    /**
     * Also blank finals, filled in the static block with values that fall between
     * pickerview_dialog_scale_out and popup_view_close_back.
     */
    public static final int pickerview_slide_in_bottom;
    public static final int pickerview_slide_out_bottom;
    public static final int popup_view_close_back = 2130772021;
    public static final int popup_view_close_view = 2130772022;
    public static final int popup_view_open_back = 2130772023;
    public static final int popup_view_open_busy = 2130772024;
    public static final int popup_view_open_view = 2130772025;
    public static final int push_bottom_in = 2130772026;
    public static final int push_bottom_out = 2130772027;
    /**
     * Blank finals as well; their static-block values sit between push_bottom_out and
     * window_bottom_in.
     */
    public static final int slide_in_bottom;
    public static final int slide_out_bottom;
    public static final int window_bottom_in = 2130772030;
    public static final int window_bottom_out = 2130772031;
    public static final int window_ios_in = 2130772032;
    public static final int window_ios_out = 2130772033;
    public static final int window_left_in = 2130772034;
    public static final int window_left_out = 2130772035;
    public static final int window_right_in = 2130772036;
    public static final int window_right_out = 2130772037;
    public static final int window_scale_in = 2130772038;
    public static final int window_scale_out = 2130772039;
    public static final int window_top_in = 2130772040;
    public static final int window_top_out = 2130772041;

    static {
        // Runs once, when AnimRes is first initialized; each blank final must be assigned exactly
        // once here for the class to compile.
        dialog_loading_anim = 2130772002;
        fade_in_center = 2130772004;
        fade_out_center = 2130772006;
        pickerview_slide_in_bottom = 2130772019;
        pickerview_slide_out_bottom = 2130772020;
        slide_in_bottom = 2130772028;
        slide_out_bottom = 2130772029;
    }
}
