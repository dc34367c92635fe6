/*
 * Maps symbolic names to fixed int identifiers, grouped by name prefix, so that other code can
 * refer to an entry by name instead of a raw number. The class holds only static final int fields
 * and one static initializer. It has no methods and no mutable state. Most fields are constant
 * variables given their value where they are declared, while a set of blank finals is assigned in
 * the static block at the end. Declaration order and numeric order agree throughout: once the
 * static-block values are put back in their places, every value is larger than the one declared
 * before it, and no two fields share a value.
 */
package app.resources;

/**
 * The class is final and every member is static, so callers use the fields through the class name.
 * The ints come in two kinds with different language rules. Fields with an inline initializer are
 * constant expressions, which javac copies into each class that reads them. The blank finals set
 * in the static block are read from this class at run time. Moving a field from one kind to the
 * other therefore changes whether dependents must be recompiled to see a new value.
 */
public final class StringResourceIds {
    /**
     * Its prefix is DzCommmon with three m characters, so it does not begin with DzCommon_ and a
     * text search or filter on that prefix will pass over it. Its value, 2131755008, is still the
     * lowest in the run and sits one below DzCommon_about_us.
     */
    public static final int DzCommmon_text_for_support_verification_code = 2131755008;
    public static final int DzCommon_about_us = 2131755009;
    public static final int DzCommon_actual_language = 2131755010;
    public static final int DzCommon_address = 2131755011;
    public static final int DzCommon_album = 2131755012;
    /**
     * This field is declared without an initializer, so it is a blank final rather than a constant
     * variable. The static block assigns it 2131755013, which falls between DzCommon_album at
     * 2131755012 and DzCommon_attributes at 2131755014. Because it is not a constant expression,
     * it cannot be a case label in a switch statement. Classes that read it fetch it at run time,
     * and that read also triggers initialization of this class.
     */
    public static final int DzCommon_app_path;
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
    /**
     * The fourteen uppercase DzCommon_language_ fields run from ENGLISH at 2131755046 to VIETNAM
     * at 2131755059 with no break. DzCommon_language_auto is declared after them and takes the
     * next id, 2131755060, rather than coming first.
     */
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
    /**
     * The run of consecutive ids breaks here. DzCommon_offical_website holds 2131755082 and this
     * field holds 2131755084, and no field in the class holds 2131755083. An id therefore cannot
     * be derived by adding an offset to a neighbour's id; each one must be read from its own
     * field.
     */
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
     * This blank final is set to 2131755112 in the static block, between
     * DzCommon_printer_btn_search_again at 2131755111 and DzCommon_printer_default_width at
     * 2131755113. Like the other static-block fields, it is read at run time rather than inlined,
     * so it is not valid as a switch case label or as an annotation element value.
     */
    public static final int DzCommon_printer_default_dpi;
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
    public static final int DzCommon_welcome = 2131755190;
    /**
     * The DzLabelEditor_ run starts at 2131755292, which is 102 above DzCommon_welcome at
     * 2131755190. A range test that spans one prefix group must take its bounds from that group's
     * first and last fields, not from the previous group's end plus a count.
     */
    public static final int DzLabelEditor_autoHeight_prop_name = 2131755292;
    public static final int DzLabelEditor_autoReturnMode_values = 2131755293;
    public static final int DzLabelEditor_autoReturn_prop_name = 2131755294;
    public static final int DzLabelEditor_auto_return_char = 2131755295;
    public static final int DzLabelEditor_auto_return_word = 2131755296;
    public static final int DzLabelEditor_background_change = 2131755297;
    public static final int DzLabelEditor_background_none = 2131755298;
    public static final int DzLabelEditor_background_select = 2131755299;
    public static final int DzLabelEditor_barcodeType_prop_name = 2131755300;
    /**
     * This blank final gets 2131755301 from the static block, between
     * DzLabelEditor_barcodeType_prop_name at 2131755300 and DzLabelEditor_button_template at
     * 2131755302. Code that reads it causes this class to be initialized, which a read of a
     * constant-initialized neighbour does not.
     */
    public static final int DzLabelEditor_base_directory;
    public static final int DzLabelEditor_button_template = 2131755302;
    public static final int DzLabelEditor_charSpace_prop_name = 2131755303;
    public static final int DzLabelEditor_codeShape_auto = 2131755304;
    public static final int DzLabelEditor_codeShape_prop_name = 2131755305;
    public static final int DzLabelEditor_codeShape_rectangle = 2131755306;
    public static final int DzLabelEditor_codeShape_square = 2131755307;
    public static final int DzLabelEditor_colCount_prop_name = 2131755308;
    public static final int DzLabelEditor_colCount_prop_value = 2131755309;
    public static final int DzLabelEditor_colWidthN_prop_name = 2131755310;
    public static final int DzLabelEditor_colorMode_prop_name = 2131755311;
    public static final int DzLabelEditor_colorMode_values_bw = 2131755312;
    public static final int DzLabelEditor_colorMode_values_gary = 2131755313;
    public static final int DzLabelEditor_colorMode_values_half = 2131755314;
    public static final int DzLabelEditor_column_width = 2131755315;
    public static final int DzLabelEditor_contentType_prop_name = 2131755316;
    public static final int DzLabelEditor_contentType_values_degress = 2131755317;
    public static final int DzLabelEditor_contentType_values_manual = 2131755318;
    public static final int DzLabelEditor_content_prop_id = 2131755319;
    public static final int DzLabelEditor_content_prop_input_type = 2131755320;
    public static final int DzLabelEditor_cornerWidth_prop_name = 2131755321;
    public static final int DzLabelEditor_dashGap_prop_name = 2131755322;
    public static final int DzLabelEditor_dataColumn_advanced_prop_name_tip = 2131755323;
    public static final int DzLabelEditor_dataColumn_prop_name = 2131755324;
    public static final int DzLabelEditor_dataFile_change = 2131755325;
    public static final int DzLabelEditor_dataFile_none = 2131755326;
    public static final int DzLabelEditor_dataFile_prop_name = 2131755327;
    public static final int DzLabelEditor_dataFile_select = 2131755328;
    public static final int DzLabelEditor_dataSheet_prop_name = 2131755329;
    public static final int DzLabelEditor_date = 2131755330;
    public static final int DzLabelEditor_dateOffset_prop_name = 2131755331;
    /**
     * This blank final gets 2131755332 from the static block, between
     * DzLabelEditor_dateOffset_prop_name at 2131755331 and DzLabelEditor_default_label_prefix at
     * 2131755333.
     */
    public static final int DzLabelEditor_date_time;
    public static final int DzLabelEditor_default_label_prefix = 2131755333;
    public static final int DzLabelEditor_degreeOffset_prop_name = 2131755334;
    public static final int DzLabelEditor_eccLevel_prop_name = 2131755335;
    public static final int DzLabelEditor_eccLevel_values_common = 2131755336;
    public static final int DzLabelEditor_eccLevel_values_high = 2131755337;
    public static final int DzLabelEditor_eccLevel_values_higher = 2131755338;
    public static final int DzLabelEditor_eccLevel_values_low = 2131755339;
    /**
     * This field and the next two hint fields are blank finals. The static block gives them
     * 2131755340, 2131755341 and 2131755342, filling the span between
     * DzLabelEditor_eccLevel_values_low at 2131755339 and DzLabelEditor_expandToLabel_buttons at
     * 2131755343. None of the three may appear as a switch case label.
     */
    public static final int DzLabelEditor_empty_barcode_hint;
    public static final int DzLabelEditor_empty_qrcode_hint;
    public static final int DzLabelEditor_empty_text_hint;
    public static final int DzLabelEditor_expandToLabel_buttons = 2131755343;
    public static final int DzLabelEditor_filled_prop_name = 2131755344;
    public static final int DzLabelEditor_flag_label = 2131755345;
    public static final int DzLabelEditor_font = 2131755346;
    public static final int DzLabelEditor_fontName_prop_name = 2131755347;
    public static final int DzLabelEditor_fontSize_prop_name = 2131755348;
    /**
     * The DzLabelEditor_font_pound_ fields are ordered by the characters of their suffixes.
     * Suffixes 10_5 through 54_0 take 2131755349 to 2131755360, then 5_0 takes 2131755361, and 5_5
     * through 9_0 take 2131755362 to 2131755365. 54_0 comes before 5_0 because the character 4
     * sorts before the underscore. Code that needs these in any other order must sort them itself
     * rather than rely on the order of the ids.
     */
    public static final int DzLabelEditor_font_pound_10_5;
    public static final int DzLabelEditor_font_pound_12_0;
    public static final int DzLabelEditor_font_pound_14_0;
    public static final int DzLabelEditor_font_pound_15_0;
    public static final int DzLabelEditor_font_pound_16_0;
    public static final int DzLabelEditor_font_pound_18_0;
    public static final int DzLabelEditor_font_pound_22_0;
    public static final int DzLabelEditor_font_pound_24_0;
    public static final int DzLabelEditor_font_pound_26_0;
    public static final int DzLabelEditor_font_pound_36_0;
    public static final int DzLabelEditor_font_pound_42_0;
    public static final int DzLabelEditor_font_pound_54_0;
    /**
     * This is the only font_pound field with an inline value. 2131755361 is a compile-time
     * constant, unlike its siblings above and below. Switch statements and annotations may
     * therefore use this field but not, for example, 10_5 or 5_5. Changing its value means
     * recompiling every class that reads it.
     */
    public static final int DzLabelEditor_font_pound_5_0 = 2131755361;
    /**
     * With this field, 5_5, 6_5, 7_5 and 9_0 return to being blank finals. They receive 2131755362
     * through 2131755365 from the static block, each one above the field before it.
     */
    public static final int DzLabelEditor_font_pound_5_5;
    public static final int DzLabelEditor_font_pound_6_5;
    public static final int DzLabelEditor_font_pound_7_5;
    public static final int DzLabelEditor_font_pound_9_0;
    public static final int DzLabelEditor_general_hint_mm = 2131755366;
    /**
     * The five numbered halftoneMode fields take 2131755367 to 2131755371 in suffix order.
     * DzLabelEditor_halftoneMode_prop_name follows at 2131755372, so the numbered five form a
     * contiguous block that ends just below the prop_name field.
     */
    public static final int DzLabelEditor_halftoneMode_1 = 2131755367;
    public static final int DzLabelEditor_halftoneMode_2 = 2131755368;
    public static final int DzLabelEditor_halftoneMode_3 = 2131755369;
    public static final int DzLabelEditor_halftoneMode_4 = 2131755370;
    public static final int DzLabelEditor_halftoneMode_5 = 2131755371;
    public static final int DzLabelEditor_halftoneMode_prop_name = 2131755372;
    public static final int DzLabelEditor_horAlignment_prop_nameditor_label_font_style = 2131755373;
    public static final int DzLabelEditor_hour = 2131755374;
    public static final int DzLabelEditor_hourOffset_prop_name = 2131755375;
    public static final int DzLabelEditor_input_value_cant_empty = 2131755376;
    public static final int DzLabelEditor_isFlagLabel_prop_name = 2131755377;
    public static final int DzLabelEditor_isTile_prop_name = 2131755378;
    public static final int DzLabelEditor_label_barcode_bottom = 2131755379;
    public static final int DzLabelEditor_label_barcode_top = 2131755380;
    public static final int DzLabelEditor_label_date_display = 2131755381;
    public static final int DzLabelEditor_label_figure_shape = 2131755382;
    public static final int DzLabelEditor_label_font_style = 2131755383;
    public static final int DzLabelEditor_label_font_style_bold = 2131755384;
    public static final int DzLabelEditor_label_height = 2131755385;
    public static final int DzLabelEditor_label_hide = 2131755386;
    public static final int DzLabelEditor_label_label = 2131755387;
    public static final int DzLabelEditor_label_name = 2131755388;
    public static final int DzLabelEditor_label_original = 2131755389;
    public static final int DzLabelEditor_label_tex_flagt = 2131755390;
    public static final int DzLabelEditor_label_time_display = 2131755391;
    public static final int DzLabelEditor_label_width = 2131755392;
    public static final int DzLabelEditor_length_range_hint = 2131755393;
    public static final int DzLabelEditor_length_range_hint_f = 2131755394;
    public static final int DzLabelEditor_length_range_hint_s = 2131755395;
    public static final int DzLabelEditor_lineSpace_prop_name = 2131755396;
    public static final int DzLabelEditor_lineSpace_values_10 = 2131755397;
    public static final int DzLabelEditor_lineSpace_values_12 = 2131755398;
    public static final int DzLabelEditor_lineSpace_values_15 = 2131755399;
    public static final int DzLabelEditor_lineSpace_values_20 = 2131755400;
    public static final int DzLabelEditor_lineSpace_values_custom = 2131755401;
    public static final int DzLabelEditor_lineType_prop_name = 2131755402;
    public static final int DzLabelEditor_lineWidth_prop_name = 2131755403;
    public static final int DzLabelEditor_lockLabel_prop_name = 2131755404;
    public static final int DzLabelEditor_lockMovement_is_locked = 2131755405;
    public static final int DzLabelEditor_lockMovement_is_locked_object = 2131755406;
    public static final int DzLabelEditor_lockMovement_is_unlocked = 2131755407;
    public static final int DzLabelEditor_lockMovement_prop_name = 2131755408;
    public static final int DzLabelEditor_mean_before_after_current_time = 2131755409;
    public static final int DzLabelEditor_mean_decreasing_increasing = 2131755410;
    /**
     * This blank final gets 2131755411 from the static block, between
     * DzLabelEditor_mean_decreasing_increasing at 2131755410 and DzLabelEditor_minute at
     * 2131755412.
     */
    public static final int DzLabelEditor_min_bar_dots;
    public static final int DzLabelEditor_minute = 2131755412;
    public static final int DzLabelEditor_minuteOffset_prop_name = 2131755413;
    public static final int DzLabelEditor_mirrorMode_prop_name = 2131755414;
    public static final int DzLabelEditor_mirror_mode_values_reverse = 2131755415;
    public static final int DzLabelEditor_mirror_mode_values_syntropy = 2131755416;
    public static final int DzLabelEditor_paint_color = 2131755417;
    public static final int DzLabelEditor_print_direction = 2131755418;
    public static final int DzLabelEditor_printing = 2131755419;
    public static final int DzLabelEditor_printing_cancel = 2131755420;
    public static final int DzLabelEditor_printing_complete = 2131755421;
    public static final int DzLabelEditor_printing_prop_name = 2131755422;
    public static final int DzLabelEditor_propHeaderHint_background = 2131755423;
    public static final int DzLabelEditor_propHeaderHint_barcode = 2131755424;
    public static final int DzLabelEditor_propHeaderHint_border = 2131755425;
    public static final int DzLabelEditor_propHeaderHint_dataFile = 2131755426;
    public static final int DzLabelEditor_propHeaderHint_flagLabel = 2131755427;
    public static final int DzLabelEditor_propHeaderHint_graphics = 2131755428;
    public static final int DzLabelEditor_propHeaderHint_image = 2131755429;
    public static final int DzLabelEditor_propHeaderHint_label = 2131755430;
    public static final int DzLabelEditor_propHeaderHint_line = 2131755431;
    public static final int DzLabelEditor_propHeaderHint_logo = 2131755432;
    public static final int DzLabelEditor_propHeaderHint_others = 2131755433;
    public static final int DzLabelEditor_propHeaderHint_printParam = 2131755434;
    public static final int DzLabelEditor_propHeaderHint_qrcode = 2131755435;
    public static final int DzLabelEditor_propHeaderHint_table = 2131755436;
    public static final int DzLabelEditor_rotate_180 = 2131755437;
    public static final int DzLabelEditor_rotate_90_ccw = 2131755438;
    public static final int DzLabelEditor_rotate_90_cw = 2131755439;
    public static final int DzLabelEditor_rowCount_prop_name = 2131755440;
    public static final int DzLabelEditor_rowCount_prop_namethreshold_prop_name = 2131755441;
    public static final int DzLabelEditor_rowCount_prop_value = 2131755442;
    public static final int DzLabelEditor_row_height = 2131755443;
    public static final int DzLabelEditor_second = 2131755444;
    public static final int DzLabelEditor_secondOffset_prop_name = 2131755445;
    public static final int DzLabelEditor_shape_circle = 2131755446;
    public static final int DzLabelEditor_shape_ellipse = 2131755447;
    public static final int DzLabelEditor_shape_line = 2131755448;
    public static final int DzLabelEditor_shape_rectangle = 2131755449;
    public static final int DzLabelEditor_shape_round_rectangle = 2131755450;
    public static final int DzLabelEditor_shape_tip_content = 2131755451;
    public static final int DzLabelEditor_showStartStop_prop_name = 2131755452;
    public static final int DzLabelEditor_showText_prop_name = 2131755453;
    public static final int DzLabelEditor_shown_label_gap_type = 2131755454;
    public static final int DzLabelEditor_str_arctext = 2131755455;
    public static final int DzLabelEditor_str_close = 2131755456;
    /**
     * This field holds 2131755457 as a compile-time constant. str_mm near the end of the class is
     * a separate blank final with the value 2131756137. The two share a suffix but not a value, so
     * they are not interchangeable.
     */
    public static final int DzLabelEditor_str_mm = 2131755457;
    public static final int DzLabelEditor_str_text = 2131755458;
    public static final int DzLabelEditor_tailDirection_prop_name = 2131755459;
    public static final int DzLabelEditor_tailDirection_values_bottom = 2131755460;
    public static final int DzLabelEditor_tailDirection_values_left = 2131755461;
    public static final int DzLabelEditor_tailDirection_values_right = 2131755462;
    public static final int DzLabelEditor_tailDirection_values_top = 2131755463;
    public static final int DzLabelEditor_tailLength_footerHint = 2131755464;
    public static final int DzLabelEditor_tailLength_prop_name = 2131755465;
    /**
     * This blank final gets 2131755466 from the static block, between
     * DzLabelEditor_tailLength_prop_name at 2131755465 and DzLabelEditor_threshold_prop_name at
     * 2131755467. It is the last blank final in the DzLabelEditor_ group.
     */
    public static final int DzLabelEditor_tail_region_cannot_edit;
    public static final int DzLabelEditor_threshold_prop_name = 2131755467;
    public static final int DzLabelEditor_time = 2131755468;
    public static final int DzLabelEditor_verAlignment_prop_name = 2131755469;
    public static final int DzLabelEditor_vertical_display = 2131755470;
    public static final int DzLabelEditor_zoneSize_prop_name = 2131755471;
    public static final int DzLabelEditor_zoneSize_values = 2131755472;
    /**
     * The DzPrinter_ run begins at 2131755476, four above DzLabelEditor_zoneSize_values at
     * 2131755472. Its fifteen fields stay consecutive up to DzPrinter_trigger_usb_only_visible at
     * 2131755490, the largest value among the fields whose names begin with Dz.
     */
    public static final int DzPrinter_auto_disconnect_delay = 2131755476;
    public static final int DzPrinter_connect_prefer_ble = 2131755477;
    public static final int DzPrinter_discovery_prefer_ble = 2131755478;
    public static final int DzPrinter_dual_ble_mac_prefix = 2131755479;
    public static final int DzPrinter_dual_spp_mac_prefix = 2131755480;
    public static final int DzPrinter_legacy_printer_names = 2131755481;
    public static final int DzPrinter_need_check_permissions = 2131755482;
    public static final int DzPrinter_support_check_locate = 2131755483;
    public static final int DzPrinter_support_min_rssi = 2131755484;
    public static final int DzPrinter_support_old_package = 2131755485;
    public static final int DzPrinter_support_page_key = 2131755486;
    public static final int DzPrinter_support_printer_names = 2131755487;
    public static final int DzPrinter_support_super_bitmap = 2131755488;
    public static final int DzPrinter_support_trade_names = 2131755489;
    public static final int DzPrinter_trigger_usb_only_visible = 2131755490;
    /**
     * From here to the end of the class, every name starts with a lowercase letter and every value
     * is above 2131755490. One comparison against that value therefore separates these fields from
     * all the Dz-prefixed ones. The abc_ fields are consecutive from 2131755511 to 2131755537,
     * twenty-seven fields in all.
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
     * The five fields whose names end in url run from 2131755538 to 2131755542, directly after
     * abc_toolbar_collapse_description at 2131755537. They hold int identifiers like every other
     * field, not the text of any address.
     */
    public static final int about_us_web_page_url = 2131755538;
    public static final int agreement_register_web_page_url = 2131755539;
    public static final int agreement_web_page_url = 2131755540;
    public static final int agreement_web_page_url_en = 2131755541;
    public static final int agreement_web_privacy_page_url = 2131755542;
    /**
     * The values jump from 2131755542 to 2131755560 here. After this point, gaps between the
     * groups below become larger and irregular, for example 2131755562 to 2131755609 and
     * 2131755641 to 2131755820.
     */
    public static final int app_name = 2131755560;
    public static final int app_name_upload = 2131755561;
    public static final int app_no = 2131755562;
    public static final int contact_us_web_page_url = 2131755609;
    public static final int dzp_label_name1 = 2131755641;
    /**
     * Although the name reads like a flag, this is a final int identifier, 2131755820. It holds no
     * state: no field in the class can change after initialization.
     */
    public static final int isFirstStart = 2131755820;
    public static final int noMapApplication = 2131755939;
    public static final int no_qq_app = 2131755940;
    public static final int no_wechat_app = 2131755941;
    public static final int open_qq_failed = 2131755945;
    public static final int open_wechat_failed = 2131755946;
    /**
     * The values jump from open_wechat_failed at 2131755946 to 2131756106 here. The following str_
     * fields resume nearly consecutive numbering from 2131756133.
     */
    public static final int search_menu_title = 2131756106;
    public static final int status_bar_notification_info_overflow = 2131756132;
    public static final int str_close = 2131756133;
    public static final int str_empty = 2131756134;
    public static final int str_enquirement = 2131756135;
    public static final int str_m = 2131756136;
    /**
     * This blank final gets 2131756137 from the static block, between str_m at 2131756136 and
     * str_name at 2131756138. Because it is not a constant variable, classes that read it see a
     * changed value without being recompiled.
     */
    public static final int str_mm;
    public static final int str_name = 2131756138;
    public static final int str_no = 2131756139;
    public static final int str_normal = 2131756140;
    public static final int str_search = 2131756141;
    public static final int str_stop = 2131756142;
    public static final int str_usb = 2131756143;
    /**
     * The values skip from str_usb at 2131756143 to 2131756146 here. No field in the class holds
     * 2131756144 or 2131756145, so the str_ group is not one unbroken range.
     */
    public static final int str_value = 2131756146;
    public static final int str_yes = 2131756147;
    /**
     * These fourteen fields, from 2131756315 to 2131756328, form the last group and hold the
     * highest values in the class. Their suffixes match the DzCommon_language_ fields only
     * loosely, for instance french against FRANCE and vietnamese against VIETNAM. Pairing the two
     * groups by suffix text therefore fails, even though both groups have fourteen members.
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
    public static final int weida_dzcommon_international_language_vietnamese = 2131756328;

    static {
        // This block runs once, when the class is initialized, after every field initializer
        // above, because static initializers execute in textual order. Each blank final must be
        // assigned exactly once here. Dropping a line leaves that field unassigned, which javac
        // rejects, and giving any of these fields an inline value as well is also rejected. Until
        // the block runs, these fields read as 0. No initializer above reads them, so every field
        // holds its final value by the time initialization completes.
        DzCommon_app_path = 2131755013;
        DzCommon_printer_default_dpi = 2131755112;
        DzLabelEditor_base_directory = 2131755301;
        DzLabelEditor_date_time = 2131755332;
        DzLabelEditor_empty_barcode_hint = 2131755340;
        DzLabelEditor_empty_qrcode_hint = 2131755341;
        DzLabelEditor_empty_text_hint = 2131755342;
        // These assignments go up in step with the ids, 2131755349 through 2131755360. The 5_0
        // sibling is absent from this block because it is initialized inline, which is why
        // 2131755361 is skipped between the 54_0 line and the 5_5 line.
        DzLabelEditor_font_pound_10_5 = 2131755349;
        DzLabelEditor_font_pound_12_0 = 2131755350;
        DzLabelEditor_font_pound_14_0 = 2131755351;
        DzLabelEditor_font_pound_15_0 = 2131755352;
        DzLabelEditor_font_pound_16_0 = 2131755353;
        DzLabelEditor_font_pound_18_0 = 2131755354;
        DzLabelEditor_font_pound_22_0 = 2131755355;
        DzLabelEditor_font_pound_24_0 = 2131755356;
        DzLabelEditor_font_pound_26_0 = 2131755357;
        DzLabelEditor_font_pound_36_0 = 2131755358;
        DzLabelEditor_font_pound_42_0 = 2131755359;
        DzLabelEditor_font_pound_54_0 = 2131755360;
        DzLabelEditor_font_pound_5_5 = 2131755362;
        DzLabelEditor_font_pound_6_5 = 2131755363;
        DzLabelEditor_font_pound_7_5 = 2131755364;
        DzLabelEditor_font_pound_9_0 = 2131755365;
        // None of the assignments in this block reads another field, so reordering lines within
        // the block changes no value. Only the static block's position after the declarations is
        // fixed, since a blank final cannot be assigned before it is declared.
        DzLabelEditor_min_bar_dots = 2131755411;
        DzLabelEditor_tail_region_cannot_edit = 2131755466;
        // This is the last assignment in the block. It is the only blank final outside the
        // Dz-prefixed groups, and its value, 2131756137, stays separate from the inline 2131755457
        // of DzLabelEditor_str_mm.
        str_mm = 2131756137;
    }
}
