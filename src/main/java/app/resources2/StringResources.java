/*
 * Maps names to fixed int identifiers and holds no behaviour: no methods are declared, and every
 * field is public static final, so callers only read values such as StringResources.DzCommon_save.
 * Every field except DzNetData_user_agent gets its value in its own declaration, which makes it a
 * compile-time constant that javac copies into each class that reads it; changing one of those
 * values therefore takes effect only after every reading class is recompiled. The values are
 * grouped by name prefix, not sorted: the opening abc_ and unprefixed block runs from 0x7f1001f7
 * to 0x7f100473, the DzCommon_ block starts again at 0x7f100000, and the weida_ block comes last
 * and highest at 0x7f10051b to 0x7f100528.
 */
package app.resources2;

/**
 * Declared final, so it cannot be subclassed; every member is static, so callers use the class
 * name and never need an instance to read a value.
 */
public final class StringResources {
	/**
	 * First and lowest value of the opening block, 2131755511 in decimal. Every value in the class
	 * starts with 0x7f and so is below 0x80000000, which means each one is a positive int and
	 * keeps its sign when compared or widened to long.
	 */
	public final static int abc_action_bar_home_description = 0x7f1001f7;

	public final static int abc_action_bar_up_description = 0x7f1001f8;

	public final static int abc_action_menu_overflow_description = 0x7f1001f9;

	public final static int abc_action_mode_done = 0x7f1001fa;

	public final static int abc_activity_chooser_view_see_all = 0x7f1001fb;

	public final static int abc_activitychooserview_choose_application = 0x7f1001fc;

	public final static int abc_capital_off = 0x7f1001fd;

	public final static int abc_capital_on = 0x7f1001fe;

	public final static int abc_menu_alt_shortcut_label = 0x7f1001ff;

	public final static int abc_menu_ctrl_shortcut_label = 0x7f100200;

	public final static int abc_menu_delete_shortcut_label = 0x7f100201;

	public final static int abc_menu_enter_shortcut_label = 0x7f100202;

	public final static int abc_menu_function_shortcut_label = 0x7f100203;

	public final static int abc_menu_meta_shortcut_label = 0x7f100204;

	public final static int abc_menu_shift_shortcut_label = 0x7f100205;

	public final static int abc_menu_space_shortcut_label = 0x7f100206;

	public final static int abc_menu_sym_shortcut_label = 0x7f100207;

	public final static int abc_prepend_shortcut_label = 0x7f100208;

	/**
	 * Part of a run of consecutive values: abc_menu_sym_shortcut_label is 0x7f100207,
	 * abc_prepend_shortcut_label 0x7f100208, and this one 0x7f100209, each one above the constant
	 * declared before it.
	 */
	public final static int abc_search_hint = 0x7f100209;

	public final static int abc_searchview_description_clear = 0x7f10020a;

	public final static int abc_searchview_description_query = 0x7f10020b;

	public final static int abc_searchview_description_search = 0x7f10020c;

	public final static int abc_searchview_description_submit = 0x7f10020d;

	public final static int abc_searchview_description_voice = 0x7f10020e;

	public final static int abc_shareactionprovider_share_with = 0x7f10020f;

	public final static int abc_shareactionprovider_share_with_application = 0x7f100210;

	/**
	 * Closes the abc_ run of 27 names, from 0x7f1001f7 to 0x7f100211 with no gaps, since 0x211 -
	 * 0x1f7 = 26 and the count includes both ends.
	 */
	public final static int abc_toolbar_collapse_description = 0x7f100211;

	/**
	 * Continues straight on from the abc_ run, at 0x7f100212 right after 0x7f100211, so the prefix
	 * change does not show up in the numbering.
	 */
	public final static int about_us_web_page_url = 0x7f100212;

	public final static int agreement_register_web_page_url = 0x7f100213;

	public final static int agreement_web_page_url = 0x7f100214;

	public final static int agreement_web_page_url_en = 0x7f100215;

	public final static int agreement_web_privacy_page_url = 0x7f100216;

	/**
	 * The numbering jumps here, from 0x7f100216 on the line above to 0x7f100228, a step of 18.
	 * Declaration order therefore says nothing about the distance between two values, and no id
	 * can be found by adding an offset to its neighbour.
	 */
	public final static int app_name = 0x7f100228;

	public final static int app_name_upload = 0x7f100229;

	public final static int app_no = 0x7f10022a;

	public final static int contact_us_web_page_url = 0x7f100259;

	/**
	 * Holds an int identifier like each of its neighbours, not a boolean or a stored flag; code
	 * that needs a true/false value cannot take it from this field.
	 */
	public final static int isFirstStart = 0x7f10032c;

	public final static int noMapApplication = 0x7f1003a3;

	public final static int no_qq_app = 0x7f1003a4;

	public final static int no_wechat_app = 0x7f1003a5;

	public final static int open_qq_failed = 0x7f1003a9;

	public final static int open_wechat_failed = 0x7f1003aa;

	/**
	 * From here the opening block rises in larger steps again: 0x7f1003aa above, then 0x7f10044a,
	 * then 0x7f100464 for the next name.
	 */
	public final static int search_menu_title = 0x7f10044a;

	public final static int status_bar_notification_info_overflow = 0x7f100464;

	public final static int str_close = 0x7f100465;

	public final static int str_empty = 0x7f100466;

	public final static int str_enquirement = 0x7f100467;

	public final static int str_m = 0x7f100468;

	public final static int str_mm = 0x7f100469;

	public final static int str_name = 0x7f10046a;

	public final static int str_no = 0x7f10046b;

	public final static int str_normal = 0x7f10046c;

	public final static int str_search = 0x7f10046d;

	public final static int str_stop = 0x7f10046e;

	public final static int str_usb = 0x7f10046f;

	/**
	 * Steps by 3 from str_usb (0x7f10046f) rather than by 1, and str_yes then follows at
	 * 0x7f100473, the highest value of the opening block.
	 */
	public final static int str_value = 0x7f100472;

	public final static int str_yes = 0x7f100473;

	/**
	 * Starts the DzCommon_ block at 0x7f100000, the lowest value in the class, even though it is
	 * declared after constants that are higher, so sorting these fields by value does not keep
	 * their declaration order.
	 */
	public final static int DzCommmon_text_for_support_verification_code = 0x7f100000;

	public final static int DzCommon_about_us = 0x7f100001;

	public final static int DzCommon_actual_language = 0x7f100002;

	public final static int DzCommon_address = 0x7f100003;

	public final static int DzCommon_album = 0x7f100004;

	public final static int DzCommon_app_path = 0x7f100005;

	public final static int DzCommon_attributes = 0x7f100006;

	public final static int DzCommon_autoCommit_format = 0x7f100007;

	public final static int DzCommon_available = 0x7f100008;

	public final static int DzCommon_back = 0x7f100009;

	public final static int DzCommon_cancel = 0x7f10000a;

	public final static int DzCommon_cancel_cancel = 0x7f10000b;

	public final static int DzCommon_changeLanguage_restartApp = 0x7f10000c;

	public final static int DzCommon_company_address = 0x7f10000d;

	public final static int DzCommon_confirm = 0x7f10000e;

	public final static int DzCommon_connected = 0x7f10000f;

	public final static int DzCommon_contact_us = 0x7f100010;

	public final static int DzCommon_custom = 0x7f100011;

	public final static int DzCommon_data_not_found_data_column = 0x7f100012;

	public final static int DzCommon_dateOffset = 0x7f100013;

	public final static int DzCommon_debuggable = 0x7f100014;

	public final static int DzCommon_delete = 0x7f100015;

	public final static int DzCommon_edit = 0x7f100016;

	public final static int DzCommon_email = 0x7f100017;

	public final static int DzCommon_enable = 0x7f100018;

	public final static int DzCommon_enter = 0x7f100019;

	public final static int DzCommon_evaluation_feedback = 0x7f10001a;

	public final static int DzCommon_finish_all_activiyt_exit_process = 0x7f10001b;

	public final static int DzCommon_fix = 0x7f10001c;

	public final static int DzCommon_goto_update = 0x7f10001d;

	public final static int DzCommon_help = 0x7f10001e;

	public final static int DzCommon_home = 0x7f10001f;

	public final static int DzCommon_hour = 0x7f100020;

	public final static int DzCommon_hourOffset = 0x7f100021;

	public final static int DzCommon_i_know = 0x7f100022;

	public final static int DzCommon_image_save_success = 0x7f100023;

	public final static int DzCommon_image_save_wrong = 0x7f100024;

	public final static int DzCommon_item_connect_time = 0x7f100025;

	/**
	 * Begins 14 consecutive language constants, ENGLISH at 0x7f100026 through VIETNAM at
	 * 0x7f100033, and DzCommon_language_auto follows them at 0x7f100034.
	 */
	public final static int DzCommon_language_ENGLISH = 0x7f100026;

	public final static int DzCommon_language_FRANCE = 0x7f100027;

	public final static int DzCommon_language_GERMAN = 0x7f100028;

	public final static int DzCommon_language_ITALIAN = 0x7f100029;

	public final static int DzCommon_language_JAPANESE = 0x7f10002a;

	public final static int DzCommon_language_KOREAN = 0x7f10002b;

	public final static int DzCommon_language_NEDERLANDS = 0x7f10002c;

	public final static int DzCommon_language_NORWAY = 0x7f10002d;

	public final static int DzCommon_language_PORTUGAL = 0x7f10002e;

	public final static int DzCommon_language_RUSSIA = 0x7f10002f;

	public final static int DzCommon_language_SIMPLIFIED_CHINESE = 0x7f100030;

	public final static int DzCommon_language_SPANISH = 0x7f100031;

	public final static int DzCommon_language_TRADITIONAL_CHINESE = 0x7f100032;

	public final static int DzCommon_language_VIETNAM = 0x7f100033;

	public final static int DzCommon_language_auto = 0x7f100034;

	public final static int DzCommon_message = 0x7f100035;

	public final static int DzCommon_message_no_permission_call_phone = 0x7f100036;

	public final static int DzCommon_message_no_permission_internet = 0x7f100037;

	public final static int DzCommon_message_no_permission_write_read = 0x7f100038;

	public final static int DzCommon_message_not_enable_location = 0x7f100039;

	public final static int DzCommon_minute = 0x7f10003a;

	public final static int DzCommon_minuteOffset = 0x7f10003b;

	public final static int DzCommon_modify = 0x7f10003c;

	public final static int DzCommon_more = 0x7f10003d;

	public final static int DzCommon_move = 0x7f10003e;

	public final static int DzCommon_new = 0x7f10003f;

	public final static int DzCommon_new_create = 0x7f100040;

	public final static int DzCommon_next = 0x7f100041;

	public final static int DzCommon_nick_name = 0x7f100042;

	public final static int DzCommon_no_found = 0x7f100043;

	public final static int DzCommon_no_network = 0x7f100044;

	public final static int DzCommon_none = 0x7f100045;

	public final static int DzCommon_not_disturb = 0x7f100046;

	public final static int DzCommon_not_enabled = 0x7f100047;

	public final static int DzCommon_not_recognized_enter_manually = 0x7f100048;

	public final static int DzCommon_not_save = 0x7f100049;

	public final static int DzCommon_offical_website = 0x7f10004a;

	/**
	 * Steps by 2 from DzCommon_offical_website (0x7f10004a) instead of 1; the three old_path
	 * constants then run on at 0x7f10004c, 0x7f10004d and 0x7f10004e.
	 */
	public final static int DzCommon_old_path1 = 0x7f10004c;

	public final static int DzCommon_old_path2 = 0x7f10004d;

	public final static int DzCommon_old_path3 = 0x7f10004e;

	public final static int DzCommon_open = 0x7f10004f;

	public final static int DzCommon_optimization = 0x7f100050;

	public final static int DzCommon_other = 0x7f100051;

	public final static int DzCommon_page = 0x7f100052;

	public final static int DzCommon_parsed_nothing = 0x7f100053;

	public final static int DzCommon_permission_call_phone = 0x7f100054;

	public final static int DzCommon_permission_external_storage = 0x7f100055;

	public final static int DzCommon_permission_nearby_device = 0x7f100056;

	public final static int DzCommon_permission_network_state = 0x7f100057;

	public final static int DzCommon_permission_tip_bluetooth_scan = 0x7f100058;

	public final static int DzCommon_permission_tip_blutooth = 0x7f100059;

	public final static int DzCommon_permission_tip_call_phone = 0x7f10005a;

	public final static int DzCommon_permission_tip_camera = 0x7f10005b;

	public final static int DzCommon_permission_tip_location = 0x7f10005c;

	public final static int DzCommon_permission_tip_read_external_storage = 0x7f10005d;

	public final static int DzCommon_permission_tip_record_audio = 0x7f10005e;

	public final static int DzCommon_permission_tip_title = 0x7f10005f;

	public final static int DzCommon_permission_wake_lock = 0x7f100060;

	public final static int DzCommon_phone = 0x7f100061;

	public final static int DzCommon_photo = 0x7f100062;

	public final static int DzCommon_pleaseInputSomething = 0x7f100063;

	public final static int DzCommon_position = 0x7f100064;

	public final static int DzCommon_previous = 0x7f100065;

	public final static int DzCommon_print = 0x7f100066;

	public final static int DzCommon_printer_btn_search_again = 0x7f100067;

	public final static int DzCommon_printer_default_dpi = 0x7f100068;

	public final static int DzCommon_printer_default_width = 0x7f100069;

	public final static int DzCommon_printer_disconnect = 0x7f10006a;

	public final static int DzCommon_printer_empty_no_printer = 0x7f10006b;

	public final static int DzCommon_printer_more_information = 0x7f10006c;

	public final static int DzCommon_printer_signal = 0x7f10006d;

	public final static int DzCommon_printer_signal_good = 0x7f10006e;

	public final static int DzCommon_printer_signal_jiaoruo = 0x7f10006f;

	public final static int DzCommon_printer_signal_yiban = 0x7f100070;

	/**
	 * Begins the DzCommon_privacy_ names, which run with no gaps from 0x7f100071 to
	 * DzCommon_privacy_voice_recognition at 0x7f100090.
	 */
	public final static int DzCommon_privacy_app_permission = 0x7f100071;

	public final static int DzCommon_privacy_bluetooth = 0x7f100072;

	public final static int DzCommon_privacy_btn_open_bluetooth_function = 0x7f100073;

	public final static int DzCommon_privacy_btn_open_bluetooth_permission = 0x7f100074;

	public final static int DzCommon_privacy_btn_open_bluetooth_scan_permission = 0x7f100075;

	public final static int DzCommon_privacy_btn_open_location_function = 0x7f100076;

	public final static int DzCommon_privacy_btn_open_location_permission = 0x7f100077;

	public final static int DzCommon_privacy_camera = 0x7f100078;

	public final static int DzCommon_privacy_device_not_have_bluetooth = 0x7f100079;

	public final static int DzCommon_privacy_location = 0x7f10007a;

	public final static int DzCommon_privacy_microphone = 0x7f10007b;

	public final static int DzCommon_privacy_network = 0x7f10007c;

	public final static int DzCommon_privacy_not_album_permission_for_photo = 0x7f10007d;

	public final static int DzCommon_privacy_not_asr_permission_for_asr = 0x7f10007e;

	public final static int DzCommon_privacy_not_bluetooth_permission_for_use_priter = 0x7f10007f;

	public final static int DzCommon_privacy_not_camera_permission_for_camera = 0x7f100080;

	public final static int DzCommon_privacy_not_camera_permission_for_ocr = 0x7f100081;

	public final static int DzCommon_privacy_not_camera_permission_for_scan_code = 0x7f100082;

	public final static int DzCommon_privacy_not_enable_bluetooth_for_use_printer = 0x7f100083;

	public final static int DzCommon_privacy_not_enable_location_for_local_area_network2 = 0x7f100084;

	public final static int DzCommon_privacy_not_enable_location_for_location = 0x7f100085;

	public final static int DzCommon_privacy_not_enable_location_for_search_printer = 0x7f100086;

	public final static int DzCommon_privacy_not_local_area_network_for_local_area_network = 0x7f100087;

	public final static int DzCommon_privacy_not_location_permission_for_local_area_network = 0x7f100088;

	public final static int DzCommon_privacy_not_location_permission_for_location = 0x7f100089;

	public final static int DzCommon_privacy_not_location_permission_for_search_printer = 0x7f10008a;

	public final static int DzCommon_privacy_not_microphone_permission_for_asr = 0x7f10008b;

	public final static int DzCommon_privacy_not_nearby_device_permission_for_use_priter = 0x7f10008c;

	public final static int DzCommon_privacy_photo = 0x7f10008d;

	public final static int DzCommon_privacy_policy = 0x7f10008e;

	public final static int DzCommon_privacy_policy_1 = 0x7f10008f;

	public final static int DzCommon_privacy_voice_recognition = 0x7f100090;

	public final static int DzCommon_readWriteExternalStorage = 0x7f100091;

	public final static int DzCommon_refresh = 0x7f100092;

	public final static int DzCommon_replace = 0x7f100093;

	public final static int DzCommon_restore_the_tutorial_status = 0x7f100094;

	public final static int DzCommon_save = 0x7f100095;

	public final static int DzCommon_save_as = 0x7f100096;

	public final static int DzCommon_scan = 0x7f100097;

	public final static int DzCommon_secondOffset = 0x7f100098;

	public final static int DzCommon_select_all = 0x7f100099;

	public final static int DzCommon_setTagKey_content = 0x7f10009a;

	public final static int DzCommon_setting = 0x7f10009b;

	public final static int DzCommon_share = 0x7f10009c;

	public final static int DzCommon_shouldShowRequestPermissionRationale = 0x7f10009d;

	/**
	 * The three numbered splash_agreement constants hold consecutive values, 0x7f10009e to
	 * 0x7f1000a0, with the _custom variant right after at 0x7f1000a1.
	 */
	public final static int DzCommon_splash_agreement_content1 = 0x7f10009e;

	public final static int DzCommon_splash_agreement_content2 = 0x7f10009f;

	public final static int DzCommon_splash_agreement_content3 = 0x7f1000a0;

	public final static int DzCommon_splash_agreement_content_custom = 0x7f1000a1;

	public final static int DzCommon_start = 0x7f1000a2;

	public final static int DzCommon_str_agree = 0x7f1000a3;

	public final static int DzCommon_str_continue = 0x7f1000a4;

	public final static int DzCommon_str_disagree = 0x7f1000a5;

	public final static int DzCommon_str_index = 0x7f1000a6;

	public final static int DzCommon_supportlocale_equalstype = 0x7f1000a7;

	public final static int DzCommon_supportlocale_names = 0x7f1000a8;

	public final static int DzCommon_touch_light_off = 0x7f1000a9;

	public final static int DzCommon_touch_light_up = 0x7f1000aa;

	public final static int DzCommon_tutorial = 0x7f1000ab;

	public final static int DzCommon_unavailable = 0x7f1000ac;

	public final static int DzCommon_uncaughtExceptionDetail = 0x7f1000ad;

	public final static int DzCommon_uncaughtExceptionMessage = 0x7f1000ae;

	public final static int DzCommon_update = 0x7f1000af;

	public final static int DzCommon_update_content = 0x7f1000b0;

	public final static int DzCommon_update_tip_content = 0x7f1000b1;

	public final static int DzCommon_upload = 0x7f1000b2;

	public final static int DzCommon_user_agreement = 0x7f1000b3;

	public final static int DzCommon_user_agreement_1 = 0x7f1000b4;

	public final static int DzCommon_view = 0x7f1000b5;

	/**
	 * Last and highest value of the DzCommon_ block, 0x7f1000b6. The block covers 0x7f100000 to
	 * 0x7f1000b6, which is 183 values, and holds 182 names because of the single skipped step
	 * before DzCommon_old_path1.
	 */
	public final static int DzCommon_welcome = 0x7f1000b6;

	/**
	 * A blank final: declared without a value and given one exactly once in the static block
	 * below, which the compiler requires of a static final field. Because it is not a constant
	 * expression, it cannot be a switch case label or an annotation element value, and other
	 * classes read it from this class at run time instead of copying its value in.
	 */
	public final static int DzNetData_user_agent;

	/**
	 * The weida_ block holds 14 consecutive values, 0x7f10051b to 0x7f100528, for the same
	 * languages in the same order as the DzCommon_language_ block. Each pair is therefore 0x4f5
	 * (1269) apart, for example 0x7f10051b - 0x7f100026 for English; this holds only as long as
	 * both blocks stay exactly as written, so matching should go name to name.
	 */
	public final static int weida_dzcommon_international_language_english = 0x7f10051b;

	public final static int weida_dzcommon_international_language_french = 0x7f10051c;

	public final static int weida_dzcommon_international_language_german = 0x7f10051d;

	public final static int weida_dzcommon_international_language_italian = 0x7f10051e;

	public final static int weida_dzcommon_international_language_japanese = 0x7f10051f;

	public final static int weida_dzcommon_international_language_korean = 0x7f100520;

	public final static int weida_dzcommon_international_language_nederlands = 0x7f100521;

	public final static int weida_dzcommon_international_language_norway = 0x7f100522;

	public final static int weida_dzcommon_international_language_portuguese = 0x7f100523;

	public final static int weida_dzcommon_international_language_russian = 0x7f100524;

	public final static int weida_dzcommon_international_language_simplified_chinese = 0x7f100525;

	public final static int weida_dzcommon_international_language_spanish = 0x7f100526;

	public final static int weida_dzcommon_international_language_traditional_chinese = 0x7f100527;

	public final static int weida_dzcommon_international_language_vietnamese = 0x7f100528;

	// Assigned here so that the value is not a compile-time constant
	static {
		// Runs once, while the class is initialized. That happens on the first read of
		// DzNetData_user_agent from another class, but not on reads of the constant fields, which
		// the compiler has already copied into the reading class.
		DzNetData_user_agent = 0x7f1001d1;
	}
}
