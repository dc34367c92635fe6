/*
 * Holds a flat table of named int identifiers, one public static final int per text entry, with no
 * methods, instances or mutable state. Callers read a field by name and pass the number wherever
 * an int identifier is expected; nothing here turns the number into text. Fields are ordered by
 * name in ASCII order, uppercase before lowercase, and their values rise strictly with that order:
 * consecutive within runs, with jumps between some runs. Each field is a compile-time constant, so
 * Java copies its value into every class that reads it, and a changed value only reaches those
 * callers once they are recompiled.
 */
package com.syrovia.excel;

/**
 * Declared final, so no subclass can add or shadow entries. Every value below is strictly larger
 * than the one before it, so no two names share an identifier. Because each initializer is a
 * literal, every field is a constant expression and can serve as a switch case label without
 * duplicate-case errors.
 */
public final class StringResources{ 
		 /**
		  * The name is spelled with a triple m and must be referenced exactly so. It sorts ahead
		  * of every DzCommon entry because 'm' precedes 'o' in "DzCommm" versus "DzCommo". That is
		  * why it opens the table with the lowest value, 2131755008, from which the next run
		  * counts up by one per field.
		  */
		 public static final int DzCommmon_text_for_support_verification_code = 2131755008; 
		 public static final int DzCommon_about_us = 2131755009; 
		 public static final int DzCommon_actual_language = 2131755010; 
		 public static final int DzCommon_address = 2131755011; 
		 public static final int DzCommon_album = 2131755012; 
		 public static final int DzCommon_app_path = 2131755013; 
		 public static final int DzCommon_attributes = 2131755014; 
		 public static final int DzCommon_autoCommit_format = 2131755015; 
		 public static final int DzCommon_available = 2131755016; 
		 public static final int DzCommon_back = 2131755017; 
		 public static final int DzCommon_cancel = 2131755018; 
		 public static final int DzCommon_cancel_cancel = 2131755019; 
		 public static final int DzCommon_changeLanguage_restartApp = 2131755020; 
		 public static final int DzCommon_company_address = 2131755021; 
		 public static final int DzCommon_confirm = 2131755022; 
		 public static final int DzCommon_connected = 2131755023; 
		 public static final int DzCommon_contact_us = 2131755024; 
		 public static final int DzCommon_custom = 2131755025; 
		 public static final int DzCommon_data_not_found_data_column = 2131755026; 
		 public static final int DzCommon_dateOffset = 2131755027; 
		 public static final int DzCommon_debuggable = 2131755028; 
		 public static final int DzCommon_delete = 2131755029; 
		 public static final int DzCommon_edit = 2131755030; 
		 public static final int DzCommon_email = 2131755031; 
		 public static final int DzCommon_enable = 2131755032; 
		 public static final int DzCommon_enter = 2131755033; 
		 public static final int DzCommon_evaluation_feedback = 2131755034; 
		 public static final int DzCommon_finish_all_activiyt_exit_process = 2131755035; 
		 public static final int DzCommon_fix = 2131755036; 
		 public static final int DzCommon_goto_update = 2131755037; 
		 public static final int DzCommon_help = 2131755038; 
		 public static final int DzCommon_home = 2131755039; 
		 public static final int DzCommon_hour = 2131755040; 
		 public static final int DzCommon_hourOffset = 2131755041; 
		 public static final int DzCommon_i_know = 2131755042; 
		 public static final int DzCommon_image_save_success = 2131755043; 
		 public static final int DzCommon_image_save_wrong = 2131755044; 
		 public static final int DzCommon_item_connect_time = 2131755045; 
		 public static final int DzCommon_language_ENGLISH = 2131755046; 
		 public static final int DzCommon_language_FRANCE = 2131755047; 
		 public static final int DzCommon_language_GERMAN = 2131755048; 
		 public static final int DzCommon_language_ITALIAN = 2131755049; 
		 public static final int DzCommon_language_JAPANESE = 2131755050; 
		 public static final int DzCommon_language_KOREAN = 2131755051; 
		 public static final int DzCommon_language_NEDERLANDS = 2131755052; 
		 public static final int DzCommon_language_NORWAY = 2131755053; 
		 public static final int DzCommon_language_PORTUGAL = 2131755054; 
		 public static final int DzCommon_language_RUSSIA = 2131755055; 
		 public static final int DzCommon_language_SIMPLIFIED_CHINESE = 2131755056; 
		 public static final int DzCommon_language_SPANISH = 2131755057; 
		 public static final int DzCommon_language_TRADITIONAL_CHINESE = 2131755058; 
		 public static final int DzCommon_language_VIETNAM = 2131755059; 
		 /**
		  * Sits directly after the uppercase language names, with value 2131755060, because
		  * lowercase 'a' in "auto" follows every uppercase letter in ASCII. It is therefore
		  * outside the fourteen-entry run that pairs with the weida_ group.
		  */
		 public static final int DzCommon_language_auto = 2131755060; 
		 public static final int DzCommon_message = 2131755061; 
		 public static final int DzCommon_message_no_permission_call_phone = 2131755062; 
		 public static final int DzCommon_message_no_permission_internet = 2131755063; 
		 public static final int DzCommon_message_no_permission_write_read = 2131755064; 
		 public static final int DzCommon_message_not_enable_location = 2131755065; 
		 public static final int DzCommon_minute = 2131755066; 
		 public static final int DzCommon_minuteOffset = 2131755067; 
		 public static final int DzCommon_modify = 2131755068; 
		 public static final int DzCommon_more = 2131755069; 
		 public static final int DzCommon_move = 2131755070; 
		 public static final int DzCommon_new = 2131755071; 
		 public static final int DzCommon_new_create = 2131755072; 
		 public static final int DzCommon_next = 2131755073; 
		 public static final int DzCommon_nick_name = 2131755074; 
		 public static final int DzCommon_no_found = 2131755075; 
		 public static final int DzCommon_no_network = 2131755076; 
		 public static final int DzCommon_none = 2131755077; 
		 public static final int DzCommon_not_disturb = 2131755078; 
		 public static final int DzCommon_not_enabled = 2131755079; 
		 public static final int DzCommon_not_recognized_enter_manually = 2131755080; 
		 public static final int DzCommon_not_save = 2131755081; 
		 public static final int DzCommon_offical_website = 2131755082; 
		 public static final int DzCommon_old_path1 = 2131755084; 
		 public static final int DzCommon_old_path2 = 2131755085; 
		 public static final int DzCommon_old_path3 = 2131755086; 
		 public static final int DzCommon_open = 2131755087; 
		 public static final int DzCommon_optimization = 2131755088; 
		 public static final int DzCommon_other = 2131755089; 
		 public static final int DzCommon_page = 2131755090; 
		 public static final int DzCommon_parsed_nothing = 2131755091; 
		 public static final int DzCommon_permission_call_phone = 2131755092; 
		 public static final int DzCommon_permission_external_storage = 2131755093; 
		 public static final int DzCommon_permission_nearby_device = 2131755094; 
		 public static final int DzCommon_permission_network_state = 2131755095; 
		 public static final int DzCommon_permission_tip_bluetooth_scan = 2131755096; 
		 public static final int DzCommon_permission_tip_blutooth = 2131755097; 
		 public static final int DzCommon_permission_tip_call_phone = 2131755098; 
		 public static final int DzCommon_permission_tip_camera = 2131755099; 
		 public static final int DzCommon_permission_tip_location = 2131755100; 
		 public static final int DzCommon_permission_tip_read_external_storage = 2131755101; 
		 public static final int DzCommon_permission_tip_record_audio = 2131755102; 
		 public static final int DzCommon_permission_tip_title = 2131755103; 
		 public static final int DzCommon_permission_wake_lock = 2131755104; 
		 public static final int DzCommon_phone = 2131755105; 
		 public static final int DzCommon_photo = 2131755106; 
		 public static final int DzCommon_pleaseInputSomething = 2131755107; 
		 public static final int DzCommon_position = 2131755108; 
		 public static final int DzCommon_previous = 2131755109; 
		 public static final int DzCommon_print = 2131755110; 
		 public static final int DzCommon_printer_btn_search_again = 2131755111; 
		 /**
		  * The printer default entries, like every field here, hold only an identifier. No dpi or
		  * width number is stored in this class, so reading this constant does not give a default
		  * size.
		  */
		 public static final int DzCommon_printer_default_dpi = 2131755112; 
		 public static final int DzCommon_printer_default_width = 2131755113; 
		 public static final int DzCommon_printer_disconnect = 2131755114; 
		 public static final int DzCommon_printer_empty_no_printer = 2131755115; 
		 public static final int DzCommon_printer_more_information = 2131755116; 
		 public static final int DzCommon_printer_signal = 2131755117; 
		 public static final int DzCommon_printer_signal_good = 2131755118; 
		 public static final int DzCommon_printer_signal_jiaoruo = 2131755119; 
		 public static final int DzCommon_printer_signal_yiban = 2131755120; 
		 public static final int DzCommon_privacy_app_permission = 2131755121; 
		 public static final int DzCommon_privacy_bluetooth = 2131755122; 
		 public static final int DzCommon_privacy_btn_open_bluetooth_function = 2131755123; 
		 public static final int DzCommon_privacy_btn_open_bluetooth_permission = 2131755124; 
		 public static final int DzCommon_privacy_btn_open_bluetooth_scan_permission = 2131755125; 
		 public static final int DzCommon_privacy_btn_open_location_function = 2131755126; 
		 public static final int DzCommon_privacy_btn_open_location_permission = 2131755127; 
		 public static final int DzCommon_privacy_camera = 2131755128; 
		 public static final int DzCommon_privacy_device_not_have_bluetooth = 2131755129; 
		 public static final int DzCommon_privacy_location = 2131755130; 
		 public static final int DzCommon_privacy_microphone = 2131755131; 
		 public static final int DzCommon_privacy_network = 2131755132; 
		 public static final int DzCommon_privacy_not_album_permission_for_photo = 2131755133; 
		 public static final int DzCommon_privacy_not_asr_permission_for_asr = 2131755134; 
		 public static final int DzCommon_privacy_not_bluetooth_permission_for_use_priter = 2131755135; 
		 public static final int DzCommon_privacy_not_camera_permission_for_camera = 2131755136; 
		 public static final int DzCommon_privacy_not_camera_permission_for_ocr = 2131755137; 
		 public static final int DzCommon_privacy_not_camera_permission_for_scan_code = 2131755138; 
		 public static final int DzCommon_privacy_not_enable_bluetooth_for_use_printer = 2131755139; 
		 public static final int DzCommon_privacy_not_enable_location_for_local_area_network2 = 2131755140; 
		 public static final int DzCommon_privacy_not_enable_location_for_location = 2131755141; 
		 public static final int DzCommon_privacy_not_enable_location_for_search_printer = 2131755142; 
		 public static final int DzCommon_privacy_not_local_area_network_for_local_area_network = 2131755143; 
		 public static final int DzCommon_privacy_not_location_permission_for_local_area_network = 2131755144; 
		 public static final int DzCommon_privacy_not_location_permission_for_location = 2131755145; 
		 public static final int DzCommon_privacy_not_location_permission_for_search_printer = 2131755146; 
		 public static final int DzCommon_privacy_not_microphone_permission_for_asr = 2131755147; 
		 public static final int DzCommon_privacy_not_nearby_device_permission_for_use_priter = 2131755148; 
		 public static final int DzCommon_privacy_photo = 2131755149; 
		 public static final int DzCommon_privacy_policy = 2131755150; 
		 public static final int DzCommon_privacy_policy_1 = 2131755151; 
		 public static final int DzCommon_privacy_voice_recognition = 2131755152; 
		 public static final int DzCommon_readWriteExternalStorage = 2131755153; 
		 public static final int DzCommon_refresh = 2131755154; 
		 public static final int DzCommon_replace = 2131755155; 
		 public static final int DzCommon_restore_the_tutorial_status = 2131755156; 
		 public static final int DzCommon_save = 2131755157; 
		 public static final int DzCommon_save_as = 2131755158; 
		 public static final int DzCommon_scan = 2131755159; 
		 public static final int DzCommon_secondOffset = 2131755160; 
		 public static final int DzCommon_select_all = 2131755161; 
		 public static final int DzCommon_setTagKey_content = 2131755162; 
		 public static final int DzCommon_setting = 2131755163; 
		 public static final int DzCommon_share = 2131755164; 
		 /**
		  * The name is kept in camelCase, unlike most neighbours. It still sorts by plain ASCII:
		  * "sh" follows "se", so it comes after setting and share and before the splash entries.
		  */
		 public static final int DzCommon_shouldShowRequestPermissionRationale = 2131755165; 
		 public static final int DzCommon_splash_agreement_content1 = 2131755166; 
		 public static final int DzCommon_splash_agreement_content2 = 2131755167; 
		 public static final int DzCommon_splash_agreement_content3 = 2131755168; 
		 public static final int DzCommon_splash_agreement_content_custom = 2131755169; 
		 public static final int DzCommon_start = 2131755170; 
		 public static final int DzCommon_str_agree = 2131755171; 
		 public static final int DzCommon_str_continue = 2131755172; 
		 public static final int DzCommon_str_disagree = 2131755173; 
		 public static final int DzCommon_str_index = 2131755174; 
		 /**
		  * These two supportlocale entries are separate identifiers with consecutive values,
		  * 2131755175 and 2131755176. Nothing in this class links them to the language entries
		  * above or to each other beyond their shared prefix.
		  */
		 public static final int DzCommon_supportlocale_equalstype = 2131755175; 
		 public static final int DzCommon_supportlocale_names = 2131755176; 
		 public static final int DzCommon_touch_light_off = 2131755177; 
		 public static final int DzCommon_touch_light_up = 2131755178; 
		 public static final int DzCommon_tutorial = 2131755179; 
		 public static final int DzCommon_unavailable = 2131755180; 
		 public static final int DzCommon_uncaughtExceptionDetail = 2131755181; 
		 public static final int DzCommon_uncaughtExceptionMessage = 2131755182; 
		 public static final int DzCommon_update = 2131755183; 
		 public static final int DzCommon_update_content = 2131755184; 
		 public static final int DzCommon_update_tip_content = 2131755185; 
		 public static final int DzCommon_upload = 2131755186; 
		 public static final int DzCommon_user_agreement = 2131755187; 
		 public static final int DzCommon_user_agreement_1 = 2131755188; 
		 public static final int DzCommon_view = 2131755189; 
		 /**
		  * This is the last DzCommon entry at 2131755190. The numbering resumes at 2131755511 on
		  * the next line, leaving 2131755191 through 2131755510 unused by any field here.
		  */
		 public static final int DzCommon_welcome = 2131755190; 
		 /**
		  * The abc_ group follows the DzCommon group because lowercase 'a' sorts after uppercase
		  * 'D'. Its 27 entries run consecutively from 2131755511 to 2131755537, and
		  * about_us_web_page_url continues that run at 2131755538.
		  */
		 public static final int abc_action_bar_home_description = 2131755511; 
		 public static final int abc_action_bar_up_description = 2131755512; 
		 public static final int abc_action_menu_overflow_description = 2131755513; 
		 public static final int abc_action_mode_done = 2131755514; 
		 public static final int abc_activity_chooser_view_see_all = 2131755515; 
		 public static final int abc_activitychooserview_choose_application = 2131755516; 
		 public static final int abc_capital_off = 2131755517; 
		 public static final int abc_capital_on = 2131755518; 
		 public static final int abc_menu_alt_shortcut_label = 2131755519; 
		 public static final int abc_menu_ctrl_shortcut_label = 2131755520; 
		 public static final int abc_menu_delete_shortcut_label = 2131755521; 
		 public static final int abc_menu_enter_shortcut_label = 2131755522; 
		 public static final int abc_menu_function_shortcut_label = 2131755523; 
		 public static final int abc_menu_meta_shortcut_label = 2131755524; 
		 public static final int abc_menu_shift_shortcut_label = 2131755525; 
		 public static final int abc_menu_space_shortcut_label = 2131755526; 
		 public static final int abc_menu_sym_shortcut_label = 2131755527; 
		 public static final int abc_prepend_shortcut_label = 2131755528; 
		 public static final int abc_search_hint = 2131755529; 
		 public static final int abc_searchview_description_clear = 2131755530; 
		 public static final int abc_searchview_description_query = 2131755531; 
		 public static final int abc_searchview_description_search = 2131755532; 
		 public static final int abc_searchview_description_submit = 2131755533; 
		 public static final int abc_searchview_description_voice = 2131755534; 
		 public static final int abc_shareactionprovider_share_with = 2131755535; 
		 public static final int abc_shareactionprovider_share_with_application = 2131755536; 
		 public static final int abc_toolbar_collapse_description = 2131755537; 
		 /**
		  * These url-named fields hold only int identifiers like their neighbours; the link text
		  * itself is not in this class. The run ends at 2131755542, and the next field jumps to
		  * 2131755560.
		  */
		 public static final int about_us_web_page_url = 2131755538; 
		 public static final int agreement_register_web_page_url = 2131755539; 
		 public static final int agreement_web_page_url = 2131755540; 
		 public static final int agreement_web_page_url_en = 2131755541; 
		 public static final int agreement_web_privacy_page_url = 2131755542; 
		 /**
		  * Begins a three-entry run, 2131755560 to 2131755562, after 17 unused values (2131755543
		  * to 2131755559). Names compare character by character, so app_name sorts after
		  * agreement_web_privacy_page_url ('p' after 'g').
		  */
		 public static final int app_name = 2131755560; 
		 public static final int app_name_upload = 2131755561; 
		 public static final int app_no = 2131755562; 
		 /**
		  * This one stands alone at 2131755609. The value jumps 47 from app_no and then 211 to
		  * isFirstStart, so neither neighbour can be reached by adding a fixed step.
		  */
		 public static final int contact_us_web_page_url = 2131755609; 
		 /**
		  * Despite its flag-like name, this is an int identifier like every other field, not a
		  * boolean. It sorts between contact_us_web_page_url and noMapApplication on its leading
		  * lowercase 'i'; the later uppercase letters only matter against names sharing the same
		  * prefix.
		  */
		 public static final int isFirstStart = 2131755820; 
		 /**
		  * noMapApplication precedes no_qq_app because uppercase 'M' (77) sorts before underscore
		  * (95) in ASCII. These three values, 2131755939 to 2131755941, run consecutively; the
		  * next run starts at 2131755945 after a gap of three.
		  */
		 public static final int noMapApplication = 2131755939; 
		 public static final int no_qq_app = 2131755940; 
		 public static final int no_wechat_app = 2131755941; 
		 public static final int open_qq_failed = 2131755945; 
		 public static final int open_wechat_failed = 2131755946; 
		 /**
		  * After open_wechat_failed at 2131755946 the numbering jumps to 2131756106, leaving 159
		  * values unused. Then status_bar_notification_info_overflow continues at 2131756132.
		  */
		 public static final int search_menu_title = 2131756106; 
		 public static final int status_bar_notification_info_overflow = 2131756132; 
		 public static final int str_close = 2131756133; 
		 public static final int str_empty = 2131756134; 
		 public static final int str_enquirement = 2131756135; 
		 /**
		  * str_m and str_mm are distinct identifiers with consecutive values, 2131756136 and
		  * 2131756137. The shorter name sorts first because it is a prefix of the longer one.
		  */
		 public static final int str_m = 2131756136; 
		 public static final int str_mm = 2131756137; 
		 public static final int str_name = 2131756138; 
		 public static final int str_no = 2131756139; 
		 public static final int str_normal = 2131756140; 
		 public static final int str_search = 2131756141; 
		 public static final int str_stop = 2131756142; 
		 public static final int str_usb = 2131756143; 
		 /**
		  * The value skips 2131756144 and 2131756145, so str_value is not str_usb plus one. Only
		  * str_yes follows at 2131756147 before the weida_ group.
		  */
		 public static final int str_value = 2131756146; 
		 public static final int str_yes = 2131756147; 
		 /**
		  * The weida_ group is the last run, from 2131756315 to 2131756328, and sorts last because
		  * 'w' is the highest leading letter here. Each entry pairs with the same-position
		  * DzCommon_language_ entry, offset by exactly 1269.
		  */
		 public static final int weida_dzcommon_international_language_english = 2131756315; 
		 public static final int weida_dzcommon_international_language_french = 2131756316; 
		 public static final int weida_dzcommon_international_language_german = 2131756317; 
		 public static final int weida_dzcommon_international_language_italian = 2131756318; 
		 public static final int weida_dzcommon_international_language_japanese = 2131756319; 
		 public static final int weida_dzcommon_international_language_korean = 2131756320; 
		 public static final int weida_dzcommon_international_language_nederlands = 2131756321; 
		 public static final int weida_dzcommon_international_language_norway = 2131756322; 
		 public static final int weida_dzcommon_international_language_portuguese = 2131756323; 
		 public static final int weida_dzcommon_international_language_russian = 2131756324; 
		 public static final int weida_dzcommon_international_language_simplified_chinese = 2131756325; 
		 public static final int weida_dzcommon_international_language_spanish = 2131756326; 
		 public static final int weida_dzcommon_international_language_traditional_chinese = 2131756327; 
		 /**
		  * This is the largest value here, 2131756328, which is below Integer.MAX_VALUE of
		  * 2147483647 with 19727319 to spare. So every literal is a valid positive int, and each
		  * value is nonzero.
		  */
		 public static final int weida_dzcommon_international_language_vietnamese = 2131756328; 
	}
