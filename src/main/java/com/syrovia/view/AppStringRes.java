/*
 * Gathers the string resource ids used by the view library's screens, dialogs and settings, each
 * field copying the matching R.string id. Callers hand these ints to Context.getString or a
 * similar lookup, which picks the text for the current configuration. After a language change
 * applied through CmActivity.onLanguageChanged, the same id therefore yields text in the new
 * locale. The class holds nothing but these constants.
 */
package com.syrovia.view;

/**
 * String ids of the view library screens, dialogs and settings. The values are taken from R.
 */
public final class AppStringRes {
    /**
     * An id names a string but holds no text, so it has to be resolved through Resources each time
     * the words are shown; keeping the resolved text instead would leave it in the old language
     * after a locale change.
     */
    public static final int DzCommon_about_us = R.string.DzCommon_about_us;
    public static final int DzCommon_app_path = R.string.DzCommon_app_path;
    public static final int DzCommon_autoCommit_format = R.string.DzCommon_autoCommit_format;
    public static final int DzCommon_cancel = R.string.DzCommon_cancel;
    public static final int DzCommon_confirm = R.string.DzCommon_confirm;
    public static final int DzCommon_email = R.string.DzCommon_email;
    public static final int DzCommon_enable = R.string.DzCommon_enable;
    public static final int DzCommon_help = R.string.DzCommon_help;
    public static final int DzCommon_not_enabled = R.string.DzCommon_not_enabled;
    public static final int DzCommon_offical_website = R.string.DzCommon_offical_website;
    public static final int DzCommon_phone = R.string.DzCommon_phone;
    public static final int DzCommon_privacy_app_permission = R.string.DzCommon_privacy_app_permission;
    public static final int DzCommon_privacy_policy = R.string.DzCommon_privacy_policy;
    public static final int DzCommon_readWriteExternalStorage = R.string.DzCommon_readWriteExternalStorage;
    public static final int DzCommon_refresh = R.string.DzCommon_refresh;
    public static final int DzCommon_str_index = R.string.DzCommon_str_index;
    public static final int app_name = R.string.app_name;
    public static final int dz_help_url = R.string.dz_help_url;
    public static final int dzview_about_us_copyright = R.string.dzview_about_us_copyright;
    public static final int dzview_about_us_email = R.string.dzview_about_us_email;
    public static final int dzview_about_us_phone = R.string.dzview_about_us_phone;
    public static final int dzview_about_us_site = R.string.dzview_about_us_site;
    public static final int dzview_about_us_version = R.string.dzview_about_us_version;
    public static final int dzview_agreement_user = R.string.dzview_agreement_user;
    public static final int dzview_back_quit_toast = R.string.dzview_back_quit_toast;
    public static final int dzview_beian = R.string.dzview_beian;
    public static final int dzview_check_update_url = R.string.dzview_check_update_url;
    public static final int dzview_msg_check_update = R.string.dzview_msg_check_update;
    public static final int dzview_msg_downloading = R.string.dzview_msg_downloading;
    public static final int dzview_msg_error_requesthttp = R.string.dzview_msg_error_requesthttp;
    public static final int dzview_msg_no_update = R.string.dzview_msg_no_update;
    public static final int dzview_msg_no_wifi_info = R.string.dzview_msg_no_wifi_info;
    public static final int dzview_msg_not_open_network = R.string.dzview_msg_not_open_network;
    public static final int dzview_msg_update_info = R.string.dzview_msg_update_info;
    /**
     * DzActivity.isIosTitle and isIosTitleBar pass this same id, as
     * R.string.dzview_prefer_iosstyle, to DzConfig.getBoolean. The result chooses whether title
     * bars and dialogs take the iOS style, so the id also works as the argument of a setting
     * lookup and not only as display text.
     */
    public static final int dzview_prefer_iosstyle = R.string.dzview_prefer_iosstyle;
    public static final int dzview_str_cancel_check = R.string.dzview_str_cancel_check;
    public static final int dzview_str_cancel_download = R.string.dzview_str_cancel_download;
    public static final int dzview_str_download_new = R.string.dzview_str_download_new;
    public static final int dzview_title_check_update = R.string.dzview_title_check_update;
    public static final int dzview_update_apk_name = R.string.dzview_update_apk_name;
    /**
     * Both permission ids are plain string ids like the rest; nothing in this class ties them to
     * the platform version they mention, so any check of that version is up to whoever reads them.
     */
    public static final int setting_android_12_unsupported_permissions = R.string.setting_android_12_unsupported_permissions;
    public static final int setting_supported_permissions = R.string.setting_supported_permissions;
    public static final int str_close = R.string.str_close;
}
