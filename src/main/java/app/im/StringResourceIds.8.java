package app.im;

/**
 * Holds only static int fields, and being abstract it is never instantiated, so every value is
 * read through the class name. The fields are not final, so they are not constant expressions.
 * They cannot serve as switch case labels, they are not inlined into other classes, and any code
 * that can see them may reassign them at run time. All 464 values are distinct, so a reverse
 * lookup from value to field is unambiguous. They ascend strictly in the code-point order of the
 * field names, where digits sort before uppercase letters, uppercase before '_', and '_' before
 * lowercase. They span 2131955116 to 2131955613, which is 498 values, so 34 of them belong to no
 * field here.
 */
public abstract class StringResourceIds {
    /**
     * Lowest value in this class. Nothing here maps to a number below 2131955116.
     */
    public static int request_join_group = 2131955116;
    public static int request_remark_message_invalid = 2131955117;
    public static int request_to_be_your_friend = 2131955118;
    public static int request_video_call = 2131955119;
    public static int research = 2131955120;
    public static int resend_btn = 2131955121;
    public static int resend_msg_confim = 2131955122;
    public static int reset_abkey_no_con_hint = 2131955123;
    public static int reset_akey = 2131955124;
    public static int reset_akey_and_password_title = 2131955125;
    public static int reset_akey_failure = 2131955126;
    public static int reset_akey_hint = 2131955127;
    public static int reset_akey_password = 2131955128;
    public static int reset_akey_password_err = 2131955129;
    public static int reset_akey_password_failure = 2131955130;
    public static int reset_akey_password_hint = 2131955131;
    public static int reset_akey_password_succ = 2131955132;
    public static int reset_akey_passwording = 2131955133;
    public static int reset_akey_succ = 2131955134;
    public static int reset_akeying = 2131955135;
    public static int reset_cipher = 2131955136;
    public static int reset_operation_hint = 2131955137;
    public static int reset_password = 2131955138;
    public static int reset_pin_success = 2131955139;
    public static int reset_sign_dialog = 2131955140;
    public static int reset_sign_failed = 2131955141;
    public static int reset_sign_success = 2131955142;
    /**
     * Uppercase sorts before lowercase, so resource_Linux (143) and resource_OSX (144) come before
     * resource_windows (145). Changing the case of a name would move it in this order.
     */
    public static int resource_Linux = 2131955143;
    public static int resource_OSX = 2131955144;
    public static int resource_windows = 2131955145;
    public static int restore_dialog_btn = 2131955146;
    public static int restore_dialog_title = 2131955147;
    public static int restore_login_info_hint = 2131955148;
    public static int retry = 2131955149;
    public static int retry_certificate_failed = 2131955150;
    public static int return_red_packet = 2131955151;
    public static int review_average = 2131955152;
    public static int review_collection_total = 2131955153;
    public static int review_detail = 2131955154;
    public static int review_expert_name = 2131955155;
    public static int review_feedback = 2131955156;
    public static int review_feedback_hint = 2131955157;
    public static int review_feedback_hint_all = 2131955158;
    public static int review_feedback_hint_manager = 2131955159;
    public static int review_feedback_hint_only_launcher = 2131955160;
    public static int review_index = 2131955161;
    public static int review_index_add_too_much_x = 2131955162;
    public static int review_index_name_x = 2131955163;
    /**
     * These three are consecutive (164, 165, 166). The first has no digit suffix, so hint2 and
     * hint3 are the base value plus 1 and plus 2.
     */
    public static int review_index_score_limit_hint = 2131955164;
    public static int review_index_score_limit_hint2 = 2131955165;
    public static int review_index_score_limit_hint3 = 2131955166;
    public static int review_index_x = 2131955167;
    public static int review_index_x_sub = 2131955168;
    public static int review_info_error = 2131955169;
    public static int review_not_allow_tips = 2131955170;
    public static int review_publish_failed = 2131955171;
    public static int review_publish_success = 2131955172;
    public static int review_publishing = 2131955173;
    public static int review_range_quato = 2131955174;
    public static int review_range_x = 2131955175;
    public static int review_right_now = 2131955176;
    public static int review_share_to = 2131955177;
    public static int review_sub_input_hint = 2131955178;
    public static int review_subject = 2131955179;
    public static int review_success = 2131955180;
    public static int review_total_count_x = 2131955181;
    public static int review_total_x = 2131955182;
    public static int review_visible_all = 2131955183;
    public static int review_visible_manager = 2131955184;
    public static int review_visible_only_myself = 2131955185;
    public static int reviewer = 2131955186;
    public static int reviewer_detail = 2131955187;
    public static int revoking_ca = 2131955188;
    public static int right_bracket = 2131955189;
    public static int right_rect_quote = 2131955190;
    public static int root_hint = 2131955191;
    /**
     * The next value, 2131955193, belongs to no field, so satellite_connected starts at
     * 2131955194.
     */
    public static int runbackground_abkey_auto_lock = 2131955192;
    public static int satellite_connected = 2131955194;
    public static int satellite_device_connected_x = 2131955195;
    public static int satellite_device_not_connect = 2131955196;
    public static int satellite_not_connect_hint = 2131955197;
    public static int satellite_not_connected = 2131955198;
    public static int satellite_tip = 2131955199;
    public static int save = 2131955200;
    /**
     * save_30 (201) sorts before save_7 (202) because '3' < '7'. The order of the values does not
     * follow the order of the numbers in the names.
     */
    public static int save_30 = 2131955201;
    public static int save_7 = 2131955202;
    public static int save_as = 2131955203;
    public static int save_picture = 2131955204;
    public static int scan_suggest = 2131955206;
    public static int scan_suggest_auto = 2131955207;
    public static int scan_x = 2131955208;
    public static int screenshot = 2131955209;
    public static int screenshot_burn = 2131955210;
    public static int sdcard_full_app_cant_use_normal = 2131955211;
    public static int sdcard_full_your_msg_can_not_display = 2131955212;
    public static int sdcard_no_enough_space = 2131955213;
    public static int sdcard_not_mount = 2131955214;
    public static int sdcard_swtich_to_mass_storage = 2131955215;
    public static int search = 2131955216;
    public static int search_address_book_hint = 2131955217;
    public static int search_again = 2131955218;
    public static int search_all = 2131955219;
    public static int search_asim_me = 2131955220;
    public static int search_asimid_exist = 2131955221;
    public static int search_bot = 2131955222;
    public static int search_bot_hint = 2131955223;
    public static int search_btn_ing = 2131955224;
    public static int search_calllog = 2131955225;
    public static int search_channel = 2131955226;
    public static int search_channel_hint = 2131955227;
    public static int search_country = 2131955228;
    public static int search_failed = 2131955229;
    public static int search_files_hint = 2131955230;
    public static int search_friend = 2131955231;
    public static int search_global_hint = 2131955232;
    public static int search_group = 2131955233;
    public static int search_group_akey_id_exist = 2131955234;
    public static int search_group_msg = 2131955235;
    public static int search_group_switch = 2131955236;
    public static int search_groups = 2131955237;
    public static int search_hint = 2131955238;
    /**
     * 2131955239 belongs to no field, between search_hint and search_more_after_click.
     */
    public static int search_more_after_click = 2131955240;
    public static int search_more_after_click_l = 2131955241;
    public static int search_more_after_click_n = 2131955242;
    public static int search_msg = 2131955243;
    public static int search_msg_record = 2131955244;
    public static int search_msg_simple = 2131955245;
    public static int search_phone_me = 2131955246;
    public static int search_public_group_hint = 2131955247;
    public static int search_result = 2131955248;
    public static int search_result_title_calllog = 2131955249;
    public static int search_result_title_channel_msg = 2131955250;
    public static int search_result_title_followed_bot = 2131955251;
    public static int search_result_title_followed_channel = 2131955252;
    public static int search_result_title_group_msg = 2131955253;
    public static int search_result_title_joined_group = 2131955254;
    public static int search_result_title_single_msg = 2131955255;
    public static int search_result_title_stranger = 2131955256;
    public static int search_result_title_unfollowed_bot = 2131955257;
    public static int search_result_title_unfollowed_channel = 2131955258;
    public static int search_result_title_unjoin_group = 2131955259;
    public static int search_result_title_user = 2131955260;
    public static int search_single_msg = 2131955261;
    public static int search_specified_content = 2131955262;
    public static int search_user = 2131955263;
    public static int search_user_and_group = 2131955264;
    public static int search_user_title = 2131955265;
    public static int search_x = 2131955266;
    public static int searched_nothing = 2131955268;
    public static int searching = 2131955269;
    /**
     * searching_ differs from searching only by a trailing underscore. They are separate fields
     * one value apart, so dropping the underscore refers to the other string.
     */
    public static int searching_ = 2131955270;
    public static int searching_akey_id_is_x = 2131955271;
    public static int searching_contacts = 2131955272;
    public static int searching_pls_wait = 2131955273;
    /**
     * 2131955274 and 2131955275 belong to no field.
     */
    public static int sec_mode_auto_close = 2131955276;
    public static int sec_mode_open_timeout = 2131955277;
    public static int sec_mode_passcode_tips = 2131955278;
    public static int sec_mode_running = 2131955279;
    public static int sec_mode_stop = 2131955280;
    public static int sec_mode_stop_failed = 2131955281;
    public static int sec_mode_switch_hide = 2131955282;
    public static int security_area = 2131955283;
    public static int security_client = 2131955284;
    public static int security_department = 2131955285;
    public static int security_group = 2131955286;
    public static int security_level = 2131955287;
    public static int security_password_error_time_limit = 2131955288;
    public static int security_password_error_too_much = 2131955289;
    public static int security_people = 2131955290;
    public static int security_setting = 2131955291;
    public static int security_switch_fail_for_net_err = 2131955292;
    public static int select_a_group = 2131955293;
    public static int select_a_user_or_group = 2131955294;
    public static int select_all = 2131955295;
    public static int select_charge_director = 2131955296;
    public static int select_chief_staff = 2131955297;
    public static int select_files = 2131955298;
    public static int select_from_address = 2131955299;
    public static int select_institute_director = 2131955300;
    public static int select_nothing = 2131955301;
    public static int select_room_director = 2131955302;
    public static int select_send_target = 2131955303;
    public static int select_user = 2131955305;
    public static int send = 2131955306;
    public static int send_a_attention_msg = 2131955307;
    public static int send_by_asim = 2131955308;
    public static int send_card = 2131955309;
    public static int send_complete = 2131955310;
    public static int send_dialog_hint_content1 = 2131955311;
    public static int send_dialog_hint_content2 = 2131955312;
    public static int send_file = 2131955313;
    public static int send_file_failure = 2131955314;
    public static int send_hint_content1 = 2131955315;
    public static int send_message = 2131955316;
    public static int send_message_customerservice = 2131955317;
    public static int send_message_failure = 2131955318;
    public static int send_pic = 2131955319;
    public static int send_red_packet = 2131955320;
    public static int send_sms = 2131955321;
    public static int send_to_friends = 2131955322;
    public static int send_verification_code = 2131955323;
    public static int send_verification_code_error_default = 2131955324;
    public static int send_word_picture = 2131955325;
    public static int send_x = 2131955326;
    public static int sender_had_destoried_pic = 2131955327;
    public static int sender_had_destoried_video = 2131955328;
    public static int sending_join_request = 2131955329;
    public static int sent_receipts = 2131955330;
    public static int serial_number = 2131955331;
    public static int server_cant_access = 2131955332;
    public static int server_close = 2131955333;
    public static int server_error_try_later = 2131955334;
    public static int server_excp_sms_send_fail_retry_later = 2131955335;
    public static int server_internal_error = 2131955336;
    /**
     * server_model_1 to _4 are consecutive (337 to 340). So server_model_1 + (n - 1) gives model n
     * for n from 1 to 4, but only while no other name sorts between them.
     */
    public static int server_model_1 = 2131955337;
    public static int server_model_2 = 2131955338;
    public static int server_model_3 = 2131955339;
    public static int server_model_4 = 2131955340;
    public static int server_node = 2131955341;
    public static int server_open = 2131955342;
    public static int server_qr_code = 2131955343;
    public static int service_frequency = 2131955344;
    public static int session_approval_agree = 2131955345;
    public static int session_approval_rejected = 2131955346;
    public static int session_last_time = 2131955347;
    public static int session_mcu_txt = 2131955348;
    public static int session_share_web_hint = 2131955349;
    public static int session_stick = 2131955350;
    public static int session_title = 2131955351;
    public static int sesstion_date_format_for_calc = 2131955352;
    public static int set = 2131955353;
    public static int set_as_owner = 2131955355;
    /**
     * set_asimId_tips (356) sorts before set_asim_id (357) because 'I' (73) < '_' (95).
     */
    public static int set_asimId_tips = 2131955356;
    public static int set_asim_id = 2131955357;
    public static int set_asimid_ok = 2131955358;
    public static int set_enterprise_ip = 2131955359;
    public static int set_group_akey_id = 2131955360;
    public static int set_group_akey_id_tips = 2131955361;
    public static int set_group_nickname = 2131955362;
    public static int set_manager = 2131955363;
    public static int set_manager_tips = 2131955364;
    /**
     * set_securityPhone_by_smsCode sorts before set_security_phone_failed because 'P' < '_'.
     */
    public static int set_securityPhone_by_smsCode = 2131955365;
    public static int set_security_phone_failed = 2131955366;
    public static int set_security_phone_success = 2131955367;
    public static int set_test_oss_center_success = 2131955368;
    public static int set_unbind_security_phone_failed = 2131955369;
    public static int set_unbind_security_phone_success = 2131955370;
    public static int set_unbind_security_phone_tips = 2131955371;
    public static int settime_unstablechat = 2131955372;
    /**
     * The settime_unstablechat values follow text order, not seconds: 10 -> 373, 15 -> 374, 1 ->
     * 375, 2 -> 376, 30 -> 377, 5 -> 378, 60 -> 379. Choosing one by its number of seconds needs
     * an explicit mapping, not an offset.
     */
    public static int settime_unstablechat_10seconds = 2131955373;
    public static int settime_unstablechat_15seconds = 2131955374;
    public static int settime_unstablechat_1seconds = 2131955375;
    public static int settime_unstablechat_2seconds = 2131955376;
    public static int settime_unstablechat_30seconds = 2131955377;
    public static int settime_unstablechat_5seconds = 2131955378;
    public static int settime_unstablechat_60seconds = 2131955379;
    public static int settime_unstablechat_off = 2131955380;
    public static int settime_unstablechat_off_t = 2131955381;
    public static int settime_unstablechat_setflag = 2131955382;
    public static int settimer = 2131955383;
    public static int setting_account = 2131955384;
    public static int setting_akey_id = 2131955385;
    public static int setting_and_help = 2131955386;
    public static int setting_dialog = 2131955387;
    public static int setting_general = 2131955388;
    public static int setting_group_akey_id = 2131955389;
    public static int setting_group_alias = 2131955390;
    public static int setting_group_black_board = 2131955391;
    public static int setting_lock_phone_dialog = 2131955392;
    public static int setting_lock_phone_dialog_cancel = 2131955393;
    public static int setting_lock_phone_dialog_ok = 2131955394;
    public static int setting_notification = 2131955395;
    /**
     * The setting_permission values run 1 -> 396, then 10 to 13 -> 397 to 400, then 2 to 9 -> 401
     * to 408. For example, setting_permission_1 + 1 is 2131955397, which is setting_permission_10,
     * not setting_permission_2. An index into these must go through a table.
     */
    public static int setting_permission_1 = 2131955396;
    public static int setting_permission_10 = 2131955397;
    public static int setting_permission_11 = 2131955398;
    public static int setting_permission_12 = 2131955399;
    public static int setting_permission_13 = 2131955400;
    public static int setting_permission_2 = 2131955401;
    public static int setting_permission_3 = 2131955402;
    public static int setting_permission_4 = 2131955403;
    public static int setting_permission_5 = 2131955404;
    public static int setting_permission_6 = 2131955405;
    public static int setting_permission_7 = 2131955406;
    public static int setting_permission_8 = 2131955407;
    public static int setting_permission_9 = 2131955408;
    public static int setting_privacy = 2131955409;
    public static int setting_screenshot_punish = 2131955410;
    /**
     * The setting_sign suffixes are words sorted alphabetically: five 412, four 413, one 414,
     * seven 415, six 416, three 418, two 419. setting_sign_success (417) sits among them, so no
     * offset from setting_sign_one reaches a given step.
     */
    public static int setting_sign = 2131955411;
    public static int setting_sign_five = 2131955412;
    public static int setting_sign_four = 2131955413;
    public static int setting_sign_one = 2131955414;
    public static int setting_sign_seven = 2131955415;
    public static int setting_sign_six = 2131955416;
    public static int setting_sign_success = 2131955417;
    public static int setting_sign_three = 2131955418;
    public static int setting_sign_two = 2131955419;
    public static int settings = 2131955420;
    public static int settings_asim_new_version = 2131955421;
    public static int settings_asim_version = 2131955422;
    public static int settings_change_account = 2131955423;
    public static int settings_chat = 2131955424;
    public static int settings_clean_cache = 2131955425;
    public static int settings_exit_btn = 2131955426;
    public static int settings_feedback = 2131955427;
    public static int settings_logout_btn = 2131955428;
    public static int settings_privacy = 2131955429;
    public static int settings_security = 2131955430;
    public static int setup_passcode_failed = 2131955431;
    /**
     * 2131955432 belongs to no field, between setup_passcode_failed and sex.
     */
    public static int sex = 2131955433;
    public static int share = 2131955434;
    public static int share_asim = 2131955435;
    public static int share_btn = 2131955436;
    public static int share_content_asimid = 2131955437;
    public static int share_content_group_asimid = 2131955438;
    public static int share_content_qzone = 2131955439;
    public static int share_content_qzone_asim = 2131955440;
    public static int share_content_qzone_group_asim = 2131955441;
    public static int share_failed = 2131955442;
    public static int share_group_card_to_friend = 2131955443;
    public static int share_invite_code = 2131955444;
    public static int share_success = 2131955445;
    public static int share_web = 2131955446;
    public static int share_web_info_error = 2131955447;
    public static int shoot_time_error = 2131955448;
    public static int shooting = 2131955449;
    public static int show_msg_recepits = 2131955450;
    public static int show_phone_switch = 2131955451;
    /**
     * Four values, 2131955452 to 2131955455, belong to no field before sign_detail_btn.
     */
    public static int sign_detail_btn = 2131955456;
    public static int sign_detail_date = 2131955457;
    public static int sign_detail_time = 2131955458;
    public static int sign_setting_message = 2131955459;
    public static int sign_up_hint = 2131955460;
    public static int sign_up_success = 2131955461;
    public static int signature = 2131955462;
    public static int signature_invalid = 2131955463;
    public static int signup_btn = 2131955464;
    public static int signup_is_forbidden_login_derectly = 2131955465;
    public static int single_capacity = 2131955466;
    /**
     * 2131955467 and 2131955468 belong to no field.
     */
    public static int sip_channel_name = 2131955469;
    public static int sip_is_init = 2131955470;
    public static int sip_is_not_init = 2131955471;
    /**
     * 2131955472 belongs to no field.
     */
    public static int sms_code = 2131955473;
    public static int sms_code_empty_hint = 2131955474;
    public static int sms_code_had_sent_hint = 2131955475;
    public static int sms_code_had_sent_hint_new = 2131955476;
    public static int sms_ver_code_is_illegal = 2131955477;
    public static int sms_ver_code_not_null = 2131955478;
    public static int sms_verification_code_had_send_to_security_phone = 2131955479;
    public static int sms_verification_code_send_success = 2131955480;
    public static int sms_verify_code_innormal = 2131955481;
    public static int snd_card_msg_failed = 2131955482;
    public static int snd_card_msg_to_customer_failed = 2131955483;
    public static int some_new_ver_downloading = 2131955484;
    public static int somebody = 2131955485;
    public static int someone_burn = 2131955486;
    public static int someone_destroy = 2131955487;
    public static int someone_read = 2131955488;
    public static int sorry_device_cannot_support = 2131955489;
    public static int sort_by_size = 2131955490;
    public static int sort_by_time = 2131955491;
    public static int speak_after_long_press = 2131955492;
    public static int speaking_too_short = 2131955493;
    public static int specail_attention = 2131955494;
    public static int splitflag = 2131955495;
    /**
     * 2131955496 and 2131955497 belong to no field.
     */
    public static int src_file_loss_hint = 2131955498;
    public static int ssl_handshake_failed = 2131955499;
    /**
     * 2131955500 and 2131955501 belong to no field.
     */
    public static int standard = 2131955502;
    public static int start_download_file_x = 2131955503;
    public static int start_right_now = 2131955504;
    public static int state_area = 2131955505;
    /**
     * 2131955506 belongs to no field.
     */
    public static int stick_bot = 2131955507;
    public static int stick_channel = 2131955508;
    public static int stop = 2131955509;
    public static int stop_ai = 2131955510;
    public static int storage_permission_required = 2131955511;
    public static int str_left_bracket_number_right_bracket = 2131955512;
    public static int str_user_policy = 2131955513;
    public static int str_user_policy_and = 2131955514;
    public static int str_user_privacy = 2131955515;
    public static int str_user_privacy_policy = 2131955516;
    public static int str_user_privacy_policy_login = 2131955517;
    public static int str_user_privacy_policy_login_new = 2131955518;
    public static int string_address_confirm = 2131955519;
    public static int stroke_colon = 2131955520;
    public static int submit = 2131955521;
    public static int submit_approval = 2131955522;
    public static int submit_failed = 2131955523;
    public static int submit_review = 2131955524;
    public static int submit_success = 2131955525;
    public static int subscribe_video_hint = 2131955526;
    /**
     * 2131955527 belongs to no field.
     */
    public static int success = 2131955528;
    /**
     * 2131955529 and 2131955530 belong to no field.
     */
    public static int switch_account = 2131955531;
    public static int switch_account_to_login = 2131955532;
    public static int switch_security_mode_after_no_office = 2131955533;
    public static int switch_set_push = 2131955534;
    public static int switch_to_atten_msg = 2131955535;
    public static int switch_window = 2131955536;
    public static int sync_account_data = 2131955537;
    public static int sync_account_data_reminder = 2131955538;
    public static int sys_setting = 2131955539;
    public static int sys_tip = 2131955540;
    /**
     * system_hint_1 to _3 are consecutive (542 to 544), and 2131955541 just before them belongs to
     * no field.
     */
    public static int system_hint_1 = 2131955542;
    public static int system_hint_2 = 2131955543;
    public static int system_hint_3 = 2131955544;
    public static int system_reply = 2131955545;
    public static int tab_had_download = 2131955546;
    public static int tab_is_download = 2131955547;
    /**
     * 2131955548 and 2131955549 belong to no field.
     */
    public static int target_user = 2131955550;
    public static int telephone = 2131955551;
    public static int telephone_receiver_mode = 2131955552;
    public static int temp_file_saving_disabled = 2131955553;
    public static int text_not_found = 2131955554;
    public static int text_over_flow = 2131955555;
    public static int text_save_title = 2131955556;
    public static int text_slide_menu_my = 2131955557;
    public static int text_verify_error_code = 2131955558;
    public static int the = 2131955559;
    public static int the_account_was_logout = 2131955560;
    /**
     * Five values, 2131955561 to 2131955565, belong to no field before there_is.
     */
    public static int there_is = 2131955566;
    public static int this_group_has_been_muted = 2131955567;
    public static int this_is_should_burn_msg = 2131955568;
    public static int this_is_should_encrypt_msg = 2131955569;
    /**
     * 2131955570 and 2131955571 belong to no field.
     */
    public static int time_remain_x_second = 2131955572;
    public static int time_select_time_set_x = 2131955573;
    public static int time_too_short = 2131955574;
    /**
     * tips_clear_1 to _3 are consecutive (575 to 577), so an offset from tips_clear_1 works for 1
     * to 3 while nothing sorts between them.
     */
    public static int tips_clear_1 = 2131955575;
    public static int tips_clear_2 = 2131955576;
    public static int tips_clear_3 = 2131955577;
    public static int tips_content = 2131955578;
    public static int tips_fcm_one = 2131955579;
    public static int tips_fcm_title = 2131955580;
    public static int tips_fcm_two = 2131955581;
    public static int tips_for_auto = 2131955582;
    public static int tips_for_fcm = 2131955583;
    public static int tips_for_googlepush = 2131955584;
    public static int tips_for_off_duty = 2131955585;
    public static int tips_group_speak_limite = 2131955586;
    public static int tips_msg = 2131955587;
    public static int tips_title = 2131955588;
    public static int title_approval_notice = 2131955589;
    public static int title_bds = 2131955590;
    public static int title_email = 2131955591;
    public static int title_select_communication_mode = 2131955592;
    public static int title_select_time = 2131955593;
    public static int title_thuraya = 2131955594;
    public static int title_wechat_nick = 2131955595;
    public static int title_whatsapp = 2131955596;
    public static int tmp_conf = 2131955597;
    public static int to_download = 2131955598;
    public static int to_rate = 2131955599;
    public static int to_rate_bad = 2131955600;
    public static int to_rate_cancel = 2131955601;
    public static int to_rate_good = 2131955602;
    public static int to_rate_tips = 2131955603;
    public static int toast_et_email = 2131955604;
    public static int toast_et_limit = 2131955605;
    public static int toast_min_money = 2131955606;
    public static int toast_red_packet_number_limit = 2131955607;
    public static int toast_red_packet_title_limit = 2131955608;
    public static int today = 2131955609;
    public static int tool_email = 2131955610;
    public static int tool_sms_msg = 2131955611;
    public static int tool_wechat = 2131955612;
    /**
     * Highest value in this class. A name sorting after topic_export_format would take a value
     * above 2131955613.
     */
    public static int topic_export_format = 2131955613;
}
