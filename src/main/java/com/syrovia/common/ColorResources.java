/*
 * Holds a flat table of named int constants and nothing else: no code here reads, checks or
 * changes them, and callers pick a value by its name. Each field is static final with a literal
 * initializer, so Java treats it as a compile-time constant and copies the number into every class
 * that refers to it. Changing a value here therefore needs those classes rebuilt as well. The
 * constants are grouped by name prefix, and within each group the values rise in the order
 * written.
 */
package com.syrovia.common;

/**
 * All values in the table are distinct, so code can switch on them with one case per constant; a
 * duplicate value would make such a switch fail to compile.
 */
public final class ColorResources {
    /**
     * The 25 abc_ constants take every value from 2131099686 through 2131099710 with no gap.
     * Wherever a name ends in _dark and has a _light twin, as here, the _light value is the _dark
     * value plus one and the _dark line comes first.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131099686;
    public static final int abc_background_cache_hint_selector_material_light = 2131099687;
    public static final int abc_btn_colored_borderless_text_material = 2131099688;
    public static final int abc_btn_colored_text_material = 2131099689;
    public static final int abc_color_highlight_material = 2131099690;
    /**
     * abc_decor_view_status_guard has no _dark suffix, yet its _light twin still sits one above
     * it, at 2131099692.
     */
    public static final int abc_decor_view_status_guard = 2131099691;
    public static final int abc_decor_view_status_guard_light = 2131099692;
    public static final int abc_hint_foreground_material_dark = 2131099693;
    public static final int abc_hint_foreground_material_light = 2131099694;
    public static final int abc_primary_text_disable_only_material_dark = 2131099695;
    public static final int abc_primary_text_disable_only_material_light = 2131099696;
    public static final int abc_primary_text_material_dark = 2131099697;
    public static final int abc_primary_text_material_light = 2131099698;
    public static final int abc_search_url_text = 2131099699;
    public static final int abc_search_url_text_normal = 2131099700;
    public static final int abc_search_url_text_pressed = 2131099701;
    public static final int abc_search_url_text_selected = 2131099702;
    public static final int abc_secondary_text_material_dark = 2131099703;
    public static final int abc_secondary_text_material_light = 2131099704;
    public static final int abc_tint_btn_checkable = 2131099705;
    public static final int abc_tint_default = 2131099706;
    public static final int abc_tint_edittext = 2131099707;
    public static final int abc_tint_seek_thumb = 2131099708;
    public static final int abc_tint_spinner = 2131099709;
    public static final int abc_tint_switch_track = 2131099710;
    /**
     * The value 2131099711 is skipped between abc_tint_switch_track and accent_material_dark, so
     * this group does not continue the abc_ run.
     */
    public static final int accent_material_dark = 2131099712;
    public static final int accent_material_light = 2131099713;
    public static final int androidx_core_ripple_material_light = 2131099714;
    public static final int androidx_core_secondary_text_default_material_light = 2131099715;
    public static final int background_floating_material_dark = 2131099716;
    public static final int background_floating_material_light = 2131099717;
    public static final int background_material_dark = 2131099718;
    public static final int background_material_light = 2131099719;
    /**
     * background_titlebar ends this run at 2131099720; the next line jumps to 2131099752, leaving
     * 31 numbers that no constant here uses.
     */
    public static final int background_titlebar = 2131099720;

    public static final int bright_foreground_disabled_material_dark = 2131099752;
    public static final int bright_foreground_disabled_material_light = 2131099753;
    public static final int bright_foreground_inverse_material_dark = 2131099754;
    public static final int bright_foreground_inverse_material_light = 2131099755;
    public static final int bright_foreground_material_dark = 2131099756;
    public static final int bright_foreground_material_light = 2131099757;
    public static final int button_material_dark = 2131099758;
    public static final int button_material_light = 2131099759;
    public static final int course_confirm_color = 2131099774;

    /**
     * The DZ_ group is written in the middle of the file but holds the lowest values in the whole
     * table, 2131099648 through 2131099665 with no gap, so source order says nothing about numeric
     * order.
     */
    public static final int DZ_BACKGROUND_COLOR = 2131099648;
    public static final int DZ_BASE_COLOR = 2131099649;
    public static final int DZ_BLACK_COLOR = 2131099650;
    public static final int DZ_CLEAR_COLOR = 2131099651;
    public static final int DZ_DARK_COLOR = 2131099652;
    public static final int DZ_DARK_GRAY_COLOR = 2131099653;
    public static final int DZ_DISMISS_BLACK_COLOR = 2131099654;
    public static final int DZ_DISMISS_WHITE_COLOR = 2131099655;
    public static final int DZ_GRAY_COLOR = 2131099656;
    public static final int DZ_GREEN_COLOR = 2131099657;
    public static final int DZ_HIGH_COLOR = 2131099658;
    public static final int DZ_LOW_COLOR = 2131099659;
    public static final int DZ_ORANGE_COLOR = 2131099660;
    public static final int DZ_RED_COLOR = 2131099661;
    public static final int DZ_SYSTEM_ACTION_COLOR = 2131099662;
    /**
     * DZ_SYSTEM_ACTION_COLOR2 is a separate constant one above DZ_SYSTEM_ACTION_COLOR, not an
     * alias of it.
     */
    public static final int DZ_SYSTEM_ACTION_COLOR2 = 2131099663;
    public static final int DZ_SYSTEM_LINE_COLOR = 2131099664;
    public static final int DZ_WHITE_COLOR = 2131099665;

    public static final int dim_foreground_disabled_material_dark = 2131099817;
    public static final int dim_foreground_disabled_material_light = 2131099818;
    public static final int dim_foreground_material_dark = 2131099819;
    public static final int dim_foreground_material_light = 2131099820;
    public static final int error_color_material_dark = 2131099834;
    public static final int error_color_material_light = 2131099835;
    public static final int foreground_high_light = 2131099836;
    public static final int foreground_material_dark = 2131099837;
    public static final int foreground_material_light = 2131099838;
    public static final int foreground_on_light = 2131099839;
    public static final int foreground_titlebar_back = 2131099840;
    public static final int foreground_titlebar_title = 2131099841;
    /**
     * gray sits alone at 2131099843, between the foreground_ run ending at 2131099841 and
     * highlighted_text at 2131099845.
     */
    public static final int gray = 2131099843;

    public static final int highlighted_text_material_dark = 2131099845;
    public static final int highlighted_text_material_light = 2131099846;


    /**
     * iOS_backgroundColor and iOS_background_color differ only in spelling style but hold
     * different values, 2131099848 and 2131099851, so swapping one name for the other changes the
     * value used.
     */
    public static final int iOS_backgroundColor = 2131099848;
    public static final int iOS_background_color = 2131099851;
    public static final int iOS_darkGary_color = 2131099852;
    public static final int iOS_dark_color = 2131099853;
    public static final int iOS_gray_color = 2131099855;
    public static final int iOS_groupBackColor = 2131099856;
    public static final int iOS_hintTextColor = 2131099857;
    public static final int iOS_image_green_light = 2131099858;
    public static final int iOS_image_red = 2131099859;
    /**
     * iOS_inputHintColor_dark has no _light twin in this table, unlike the paired _dark names
     * elsewhere.
     */
    public static final int iOS_inputHintColor_dark = 2131099860;
    public static final int iOS_label_back = 2131099861;

    public static final int iOS_listValueColor = 2131099867;
    public static final int iOS_list_back = 2131099868;
    public static final int iOS_negativeButtonColor = 2131099869;
    public static final int iOS_positiveButtonColor = 2131099870;

    public static final int iOS_separatorDark = 2131099882;


    public static final int material_blue_grey_800 = 2131099885;
    public static final int material_blue_grey_900 = 2131099886;
    public static final int material_blue_grey_950 = 2131099887;

    /**
     * 2131099888 is skipped between material_blue_grey_950 and material_deep_teal_200.
     */
    public static final int material_deep_teal_200 = 2131099889;
    public static final int material_deep_teal_500 = 2131099890;
    /**
     * The grey entries are listed as 100, 300, 50, 600, and their values rise in that listed order
     * rather than by the number in each name.
     */
    public static final int material_grey_100 = 2131099891;
    public static final int material_grey_300 = 2131099892;
    public static final int material_grey_50 = 2131099893;
    public static final int material_grey_600 = 2131099894;
    public static final int material_grey_800 = 2131099895;
    public static final int material_grey_850 = 2131099896;
    public static final int material_grey_900 = 2131099897;

    public static final int notification_action_color_filter = 2131099970;
    public static final int notification_icon_bg_color = 2131099971;
    public static final int primary_dark_material_dark = 2131099985;
    public static final int primary_dark_material_light = 2131099986;
    public static final int primary_material_dark = 2131099987;
    public static final int primary_material_light = 2131099988;
    public static final int primary_text_default_material_dark = 2131099989;
    public static final int primary_text_default_material_light = 2131099990;
    public static final int primary_text_disabled_material_dark = 2131099991;
    public static final int primary_text_disabled_material_light = 2131099992;

    public static final int privacy_agreement_color = 2131099993;
    public static final int ripple_material_dark = 2131100001;
    public static final int ripple_material_light = 2131100002;


    /**
     * All values from here to the end lie above 2131100000 and stay below Integer.MAX_VALUE, which
     * is 2147483647, so every constant in the table fits in an int.
     */
    public static final int secondary_text_default_material_dark = 2131100011;
    public static final int secondary_text_default_material_light = 2131100012;
    public static final int secondary_text_disabled_material_dark = 2131100013;
    public static final int secondary_text_disabled_material_light = 2131100014;
    public static final int switch_thumb_disabled_material_dark = 2131100017;
    public static final int switch_thumb_disabled_material_light = 2131100018;
    public static final int switch_thumb_material_dark = 2131100019;
    public static final int switch_thumb_material_light = 2131100020;
    public static final int switch_thumb_normal_material_dark = 2131100021;
    public static final int switch_thumb_normal_material_light = 2131100022;
    /**
     * The two tooltip_background constants end the table with its two highest values, 2131100034
     * and 2131100035.
     */
    public static final int tooltip_background_dark = 2131100034;
    public static final int tooltip_background_light = 2131100035;
}
