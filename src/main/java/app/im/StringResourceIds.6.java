package app.im;

/**
 * Holds one int per name for the string entries in this range. Every field is public, static and
 * not final, so any code can reassign it and readers see whatever value was stored last. Because
 * the fields are not constant expressions, none of them can be used as a case label in a switch
 * statement; compare with if and equals instead. The class is abstract and declares nothing but
 * fields, so it is used only through its static members. Within this file the values rise strictly
 * in declaration order and no two names share a value.
 */
public abstract class StringResourceIds {
    /**
     * Fields are sorted by name, character by character, and the values rise in that same order. A
     * new entry must take a value that keeps this ordering and does not collide with a neighbour.
     */
    public static int lng_security_passcode_close_tip1 = 2131954127;
    public static int lng_security_passcode_close_tip2 = 2131954128;
    public static int lng_security_passcode_close_tip3 = 2131954129;
    public static int lng_security_passcode_description1 = 2131954130;
    public static int lng_security_passcode_description2 = 2131954131;
    public static int lng_security_passcode_modify = 2131954132;
    public static int lng_security_passcode_set = 2131954133;
    public static int lng_security_passcode_set_tip1 = 2131954134;
    public static int lng_security_passcode_set_tip2 = 2131954135;
    public static int lng_security_passcode_set_tip3 = 2131954136;
    public static int lng_security_passcode_set_tip4 = 2131954137;
    public static int lng_security_passcode_set_tip5 = 2131954138;
    public static int lng_security_passcode_seted = 2131954139;
    public static int lng_security_passcode_unlock_use_biometry = 2131954140;
    public static int lng_security_passcode_unlock_use_biometry_error_tip1 = 2131954141;
    public static int lng_security_passcode_unlock_use_biometry_error_tip2 = 2131954142;
    public static int lng_security_passcode_unlock_use_biometry_fallback = 2131954143;
    public static int lng_security_passcode_unlock_use_biometry_tip1 = 2131954144;
    public static int lng_security_passcode_unlock_use_biometry_tip2 = 2131954145;
    public static int lng_security_passcode_unlock_use_biometry_tip3 = 2131954146;
    public static int lng_security_twofactor = 2131954147;
    public static int lng_security_update_talbevo_tip1 = 2131954148;
    public static int lng_security_update_talbevo_tip2 = 2131954149;
    public static int lng_sensitive_file_fobid_send_info = 2131954150;
    public static int lng_sensitive_signin_fobid_send_info = 2131954151;
    public static int lng_sensitive_text_fobid_send_info = 2131954152;
    public static int lng_sensitive_text_some_fobid_send_info = 2131954153;
    public static int lng_sensitive_topic_fobid_send_info = 2131954154;
    public static int lng_server_blacklist_license_invalid = 2131954155;
    public static int lng_server_notfound_title = 2131954156;
    public static int lng_session_folder_addto_deletefrom_excluded = 2131954157;
    public static int lng_session_folder_addto_deletefrom_included = 2131954158;
    public static int lng_session_folder_addto_excluded = 2131954159;
    public static int lng_session_folder_addto_included = 2131954160;
    public static int lng_session_folder_chat_type_bots = 2131954161;
    public static int lng_session_folder_chat_type_contacts = 2131954162;
    public static int lng_session_folder_chat_type_groups = 2131954163;
    public static int lng_session_folder_chat_type_muted = 2131954164;
    public static int lng_session_folder_chat_type_readed = 2131954165;
    public static int lng_session_folder_chat_types = 2131954166;
    public static int lng_session_folder_chats = 2131954167;
    public static int lng_session_folder_check = 2131954168;
    public static int lng_session_folder_create = 2131954169;
    public static int lng_session_folder_create_confirm = 2131954170;
    public static int lng_session_folder_create_invalid_count = 2131954171;
    public static int lng_session_folder_create_invalid_include = 2131954172;
    public static int lng_session_folder_create_invalid_name = 2131954173;
    public static int lng_session_folder_default_all = 2131954174;
    public static int lng_session_folder_default_unread = 2131954175;
    public static int lng_session_folder_del_alert = 2131954176;
    public static int lng_session_folder_done = 2131954177;
    public static int lng_session_folder_edit = 2131954178;
    public static int lng_session_folder_edit_confirm = 2131954179;
    public static int lng_session_folder_empty = 2131954180;
    public static int lng_session_folder_excluded = 2131954181;
    public static int lng_session_folder_excluded_chats_tips = 2131954182;
    public static int lng_session_folder_included = 2131954183;
    public static int lng_session_folder_included_chats_tips = 2131954184;
    public static int lng_session_folder_longpress_action_del = 2131954185;
    public static int lng_session_folder_longpress_action_del_confirm = 2131954186;
    public static int lng_session_folder_longpress_action_edit = 2131954187;
    public static int lng_session_folder_longpress_action_mute = 2131954188;
    public static int lng_session_folder_longpress_action_sort = 2131954189;
    public static int lng_session_folder_manager = 2131954190;
    public static int lng_session_folder_name = 2131954191;
    public static int lng_session_folder_name_input_placeholder = 2131954192;
    public static int lng_session_folder_pinned_invalid_count = 2131954193;
    public static int lng_session_folder_tab_show_at_rightside = 2131954194;
    public static int lng_session_folder_tab_show_at_top = 2131954195;
    public static int lng_session_folder_tab_show_setting = 2131954196;
    public static int lng_setting_aitranslate_usealert_cancel = 2131954197;
    public static int lng_setting_aitranslate_usealert_confirm = 2131954198;
    public static int lng_setting_aitranslate_usealert_subtitle = 2131954199;
    public static int lng_setting_aitranslate_usealert_title = 2131954200;
    public static int lng_setting_appearance_access = 2131954201;
    public static int lng_setting_appearance_title = 2131954202;
    public static int lng_setting_general_aitranslate_recvmsg_autoswitch = 2131954203;
    public static int lng_setting_general_aitranslate_recvmsg_autoswitch_tip = 2131954204;
    public static int lng_setting_general_aitranslate_recvmsg_autoswitch_toast_off = 2131954205;
    public static int lng_setting_general_aitranslate_recvmsg_autoswitch_toast_on = 2131954206;
    public static int lng_setting_general_aitranslate_recvmsg_destlang_tip = 2131954207;
    public static int lng_setting_general_aitranslate_retry = 2131954208;
    public static int lng_setting_general_aitranslate_sendmsg_autoswitch = 2131954209;
    public static int lng_setting_general_aitranslate_sendmsg_autoswitch_off = 2131954210;
    public static int lng_setting_general_aitranslate_sendmsg_autoswitch_on = 2131954211;
    public static int lng_setting_general_aitranslate_sendmsg_changetitle = 2131954212;
    public static int lng_setting_general_aitranslate_start = 2131954213;
    public static int lng_setting_general_aitranslate_stop = 2131954214;
    public static int lng_setting_general_app_current_lang = 2131954215;
    public static int lng_setting_general_lang = 2131954216;
    public static int lng_setting_nicklock_access_subtitle = 2131954217;
    public static int lng_setting_nicklock_access_title = 2131954218;
    public static int lng_setting_nicklock_unl_off = 2131954219;
    public static int lng_setting_nicklock_unl_periodic = 2131954220;
    public static int lng_signup_terminate_alert = 2131954221;
    public static int lng_signup_terminate_alert_cancel = 2131954222;
    public static int lng_signup_terminate_alert_confirm = 2131954223;
    public static int lng_sipmcu_created = 2131954224;
    public static int lng_sipmcu_ended = 2131954225;
    public static int lng_sipmcu_noanswer = 2131954226;
    public static int lng_sipmcu_outgoning = 2131954227;
    public static int lng_sipmcu_peerbusy = 2131954228;
    public static int lng_skip_video_compress = 2131954229;
    public static int lng_sms_send_alert_subtitle = 2131954230;
    public static int lng_sms_send_alert_title = 2131954231;
    public static int lng_sms_unuseable = 2131954232;
    public static int lng_submint = 2131954233;
    public static int lng_syncall_erro = 2131954234;
    public static int lng_test = 2131954235;
    public static int lng_translate_empty_result_terminate_send_alert = 2131954236;
    public static int lng_userlastseen_offline_timeformat_date = 2131954237;
    public static int lng_userlastseen_offline_timeformat_date_time = 2131954238;
    public static int lng_userlastseen_offline_timeformat_today_hour = 2131954239;
    public static int lng_userlastseen_offline_timeformat_today_hours = 2131954240;
    public static int lng_userlastseen_offline_timeformat_today_minute = 2131954241;
    public static int lng_userlastseen_offline_timeformat_today_minutes = 2131954242;
    public static int lng_userlastseen_offline_timeformat_today_time = 2131954243;
    public static int lng_userlastseen_offline_timeformat_yesterday_time = 2131954244;
    public static int lng_userlastseen_online = 2131954245;
    public static int lng_userlastseen_setting_opt1 = 2131954246;
    public static int lng_userlastseen_setting_opt2 = 2131954247;
    public static int lng_userlastseen_setting_opt3 = 2131954248;
    public static int lng_userlastseen_setting_title = 2131954249;
    public static int lng_verify_alert = 2131954250;
    public static int lng_verify_email_code_input_placeholder = 2131954251;
    public static int lng_verify_switch_email = 2131954252;
    public static int lng_verify_switch_email_placeholder = 2131954253;
    public static int lng_verify_switch_email_subtitle = 2131954254;
    public static int lng_verify_switch_subtitle = 2131954255;
    public static int lng_verify_switch_subtitle2 = 2131954256;
    public static int lng_video_compressing = 2131954257;
    public static int lng_video_fallback_send_subtitle = 2131954258;
    public static int lng_viedo_unsupport_codec_1 = 2131954259;
    public static int lng_viedo_unsupport_codec_2 = 2131954260;
    public static int lng_vote_review_status_closed = 2131954261;
    public static int lng_vote_review_status_running = 2131954262;
    public static int load_after_click = 2131954263;
    public static int load_again = 2131954264;
    public static int load_complete = 2131954265;
    public static int load_err_try_later = 2131954266;
    public static int load_failed = 2131954267;
    public static int load_group_ing = 2131954268;
    public static int loading = 2131954269;
    public static int loading_broadcast_message = 2131954270;
    public static int loading_cert = 2131954271;
    public static int loading_image = 2131954272;
    public static int loading_no_shot_effect = 2131954273;
    public static int local_area_code = 2131954274;
    public static int local_certificate = 2131954275;
    public static int local_certificate_Expiry = 2131954276;
    public static int local_certificate_failed = 2131954277;
    public static int location = 2131954278;
    public static int location_hint = 2131954279;
    public static int location_invalid = 2131954280;
    public static int location_not_set = 2131954281;
    public static int lock_mode_now = 2131954282;
    /**
     * The values skip here. lock_mode_now is 2131954282 and logged_in is 2131954285, so logged_in
     * is lock_mode_now + 3, not + 1. Never derive one id by adding an offset to another; always
     * read the named field.
     */
    public static int logged_in = 2131954285;
    public static int logged_off = 2131954286;
    public static int login = 2131954287;
    public static int login_by_account = 2131954288;
    public static int login_by_akey = 2131954289;
    public static int login_by_phone = 2131954290;
    public static int login_error_hint_1 = 2131954291;
    public static int login_error_hint_2 = 2131954292;
    public static int login_failed_hint_1 = 2131954293;
    /**
     * Names sort as text, so login_failed_hint_10 through _19 come before login_failed_hint_2. As
     * a result the suffix number does not map linearly to the value. hint_1 is 2131954293 and
     * hint_2 is 2131954304, a step of 11, while hint_10 is 2131954294. Code that picks a hint from
     * a number must map each number to its own field, not compute hint_1 + (n - 1).
     */
    public static int login_failed_hint_10 = 2131954294;
    public static int login_failed_hint_11 = 2131954295;
    public static int login_failed_hint_12 = 2131954296;
    public static int login_failed_hint_13 = 2131954297;
    public static int login_failed_hint_14 = 2131954298;
    public static int login_failed_hint_15 = 2131954299;
    public static int login_failed_hint_16 = 2131954300;
    public static int login_failed_hint_17 = 2131954301;
    public static int login_failed_hint_18 = 2131954302;
    public static int login_failed_hint_19 = 2131954303;
    public static int login_failed_hint_2 = 2131954304;
    public static int login_failed_hint_20 = 2131954305;
    public static int login_failed_hint_21 = 2131954306;
    public static int login_failed_hint_22 = 2131954307;
    public static int login_failed_hint_3 = 2131954308;
    public static int login_failed_hint_4 = 2131954309;
    public static int login_failed_hint_5 = 2131954310;
    public static int login_failed_hint_6 = 2131954311;
    public static int login_failed_hint_7 = 2131954312;
    public static int login_failed_hint_8 = 2131954313;
    public static int login_failed_hint_9 = 2131954314;
    public static int login_or_sign = 2131954315;
    public static int login_pwd_empty_hint = 2131954316;
    public static int login_selected_hint = 2131954317;
    public static int login_server_id = 2131954318;
    public static int login_title = 2131954319;
    /**
     * The suffixes run 1, 2, 4 with no 3, yet the values are consecutive. login_type_4 is
     * 2131954322, which is login_type_2 + 1. The suffix is not an offset from login_type_1.
     */
    public static int login_type_1 = 2131954320;
    public static int login_type_2 = 2131954321;
    public static int login_type_4 = 2131954322;
    public static int login_with_id = 2131954323;
    public static int login_with_phone = 2131954324;
    public static int login_x = 2131954325;
    public static int logo_text = 2131954326;
    public static int loudspeaker_mode = 2131954327;
    /**
     * There is a gap of 16 unused values here. loudspeaker_mode is 2131954327 and mac_address is
     * 2131954344.
     */
    public static int mac_address = 2131954344;
    public static int male = 2131954345;
    public static int mall = 2131954346;
    public static int manage_online_sessions = 2131954347;
    /**
     * These four values are consecutive, 2131954348 to 2131954351, so manager_choose_img_n equals
     * manager_choose_img_1 + (n - 1) for n from 1 to 4. This holds only while nothing is inserted
     * between them. mark_as_read follows at 2131954353, after a skipped value.
     */
    public static int manager_choose_img_1 = 2131954348;
    public static int manager_choose_img_2 = 2131954349;
    public static int manager_choose_img_3 = 2131954350;
    public static int manager_choose_img_4 = 2131954351;
    public static int mark_as_read = 2131954353;
    public static int master_device = 2131954354;
    /**
     * The values jump from 2131954354 to 2131954377 here, so master_device and maxCount_image are
     * not neighbours in value.
     */
    public static int maxCount_image = 2131954377;
    public static int max_capacity = 2131954378;
    public static int max_value = 2131954379;
    public static int mcu_invite_call_timeout = 2131954380;
    public static int me = 2131954381;
    /**
     * The values jump from 2131954381 to 2131954388 between me and media_file_does_not.
     */
    public static int media_file_does_not = 2131954388;
    public static int media_file_does_not_decodefile = 2131954389;
    public static int media_file_does_not_exist = 2131954390;
    public static int media_file_error = 2131954391;
    public static int media_file_gone = 2131954392;
    public static int media_record_busy = 2131954393;
    public static int media_record_err_unknow = 2131954394;
    public static int media_record_no_right = 2131954395;
    public static int mem_not_in_group_transfer_forbiden = 2131954396;
    public static int member_center = 2131954397;
    public static int member_hide = 2131954398;
    public static int member_is_not_in_group_auto_into_group_message_view = 2131954399;
    public static int member_list_1 = 2131954400;
    public static int member_list_2 = 2131954401;
    public static int member_renew = 2131954402;
    public static int message_existed_username = 2131954403;
    public static int message_had_destoried = 2131954404;
    public static int message_notice_voice = 2131954405;
    public static int message_server_unavailable = 2131954406;
    public static int message_setting_1 = 2131954407;
    public static int message_setting_2 = 2131954408;
    public static int message_setting_3 = 2131954409;
    public static int message_setting_4 = 2131954410;
    public static int mi_yun_capacity = 2131954411;
    public static int mi_yun_capacity_temp = 2131954412;
    public static int mimo_check_my_position = 2131954413;
    public static int mimo_send_to = 2131954414;
    public static int min_value = 2131954415;
    public static int miyun_capacity = 2131954416;
    public static int miyun_classify_can_not_delete = 2131954417;
    public static int miyun_classify_collection = 2131954418;
    public static int miyun_classify_create_fail = 2131954419;
    public static int miyun_classify_default = 2131954420;
    public static int miyun_classify_delete = 2131954421;
    public static int miyun_classify_delete_fail = 2131954422;
    public static int miyun_classify_modify = 2131954423;
    public static int miyun_classify_move = 2131954424;
    public static int miyun_classify_move_fail = 2131954425;
    public static int miyun_classify_move_success = 2131954426;
    public static int miyun_classify_name_illegal = 2131954427;
    public static int miyun_classify_name_not_null = 2131954428;
    public static int miyun_classify_name_too_long = 2131954429;
    public static int miyun_classify_name_used = 2131954430;
    public static int mm_dd = 2131954431;
    public static int mobile_no = 2131954432;
    public static int mobile_number = 2131954433;
    public static int mod_avatar = 2131954434;
    public static int mode_of_burn_message = 2131954435;
    public static int mode_of_chat_normal = 2131954436;
    public static int mode_of_no_shot = 2131954437;
    public static int modify_asim_id_hint = 2131954438;
    public static int modify_asim_id_invaild = 2131954439;
    public static int modify_failed = 2131954440;
    public static int modify_feedback = 2131954441;
    public static int modify_group_akey_id_hint = 2131954442;
    public static int modify_group_akey_id_invaild = 2131954443;
    public static int modify_password_axt_calculator = 2131954444;
    public static int modify_password_tips = 2131954445;
    public static int modify_phone = 2131954446;
    public static int modify_phone_hint = 2131954447;
    public static int modify_phonenumber_tips = 2131954448;
    public static int modify_phonenumber_tips_back = 2131954449;
    public static int modify_success = 2131954450;
    public static int modify_user_number = 2131954451;
    public static int modifying_feedback = 2131954452;
    public static int month_format = 2131954454;
    public static int more = 2131954455;
    public static int more_contacts = 2131954456;
    public static int more_review = 2131954457;
    public static int move_picture_cant_load = 2131954458;
    public static int msg_already_in_miyun = 2131954459;
    public static int msg_camera_framework_bug = 2131954460;
    public static int msg_default_status = 2131954461;
    public static int msg_is_deleted_or_remote_destroied = 2131954462;
    /**
     * msg_is_deleted_or_remote_destroied is 2131954462 and msg_status_error is 2131954464, so one
     * value is skipped between them.
     */
    public static int msg_status_error = 2131954464;
    public static int msg_txt = 2131954465;
    public static int mtls_expire_hint = 2131954466;
    /**
     * This is the widest gap in the file. mtls_expire_hint is 2131954466 and multi_select is
     * 2131954529, leaving 62 values unused in between.
     */
    public static int multi_select = 2131954529;
    /**
     * The multilingual_ entries take the consecutive values 2131954530 to 2131954542. The range is
     * not made up only of language suffixes: multilingual_sys at 2131954540 and multilingual_title
     * at 2131954541 sit between multilingual_scn and multilingual_vi. A loop over every value from
     * multilingual_ar to multilingual_vi would therefore also visit those two entries.
     */
    public static int multilingual_ar = 2131954530;
    public static int multilingual_cn = 2131954531;
    public static int multilingual_en = 2131954532;
    public static int multilingual_es = 2131954533;
    public static int multilingual_fr = 2131954534;
    public static int multilingual_id = 2131954535;
    public static int multilingual_ja = 2131954536;
    public static int multilingual_pt = 2131954537;
    public static int multilingual_ru = 2131954538;
    public static int multilingual_scn = 2131954539;
    public static int multilingual_sys = 2131954540;
    public static int multilingual_title = 2131954541;
    public static int multilingual_vi = 2131954542;
    public static int multiple_forward_exclude_xiaomi = 2131954543;
    /**
     * One value is skipped here. multiple_forward_exclude_xiaomi is 2131954543 and
     * must_be_integer_and_greate_than_0 is 2131954545.
     */
    public static int must_be_integer_and_greate_than_0 = 2131954545;
    public static int must_be_pdf = 2131954546;
    /**
     * These are separate entries with values 2131954547 and 2131954548. Code that means one of
     * them must name that one, because nothing here links the two.
     */
    public static int mute_all_member = 2131954547;
    public static int mute_all_members = 2131954548;
    public static int my_akey_id = 2131954549;
    public static int my_ca = 2131954550;
    public static int my_fortune = 2131954551;
    public static int my_group_nickname = 2131954552;
    public static int my_info_title_nick = 2131954553;
    public static int my_info_title_remark = 2131954554;
    public static int my_invite_code = 2131954555;
    public static int my_order = 2131954556;
    public static int my_qr_code = 2131954557;
    public static int my_satellite = 2131954558;
    public static int n_group_destroyed_you = 2131954559;
    public static int n_group_invite_you = 2131954560;
    public static int n_group_kicked_you = 2131954561;
    public static int name_2 = 2131954562;
    public static int name_code_empty_hint = 2131954563;
    public static int name_len_overflow = 2131954564;
    public static int name_should_be_chinese_word = 2131954565;
    /**
     * Two values are skipped between name_should_be_chinese_word (2131954565) and navi_contacts
     * (2131954568).
     */
    public static int navi_contacts = 2131954568;
    public static int navi_message = 2131954569;
    public static int need_download_before_forward = 2131954570;
    public static int net_check_title = 2131954571;
    public static int net_con_unstable = 2131954572;
    public static int net_err_op_failed = 2131954573;
    public static int net_err_while_lateradd = 2131954574;
    public static int net_error_hint = 2131954575;
    public static int network_bind_abkey_failure = 2131954576;
    public static int network_mobile_tips = 2131954577;
    public static int network_unavailable_check_your_network_settings = 2131954578;
    public static int network_unreachable_call_disconnect_auto = 2131954579;
    public static int network_wifi_tips = 2131954580;
    public static int never_save = 2131954581;
    public static int new_boxtalk_request_store = 2131954582;
    public static int new_broadcast = 2131954583;
    public static int new_change_login_type_akey = 2131954584;
    public static int new_choose_enterprise_hint = 2131954585;
    public static int new_choose_enterprise_title = 2131954586;
    public static int new_complaint_recalled = 2131954587;
    public static int new_complaint_reply = 2131954588;
    public static int new_complaint_title = 2131954589;
    public static int new_input_self_information_1 = 2131954590;
    public static int new_input_self_information_2 = 2131954591;
    public static int new_input_self_information_3 = 2131954592;
    public static int new_only_read_4 = 2131954593;
    public static int new_only_read_5 = 2131954594;
    public static int new_password_comfirm_tips = 2131954595;
    public static int new_password_set = 2131954596;
    public static int new_password_tips = 2131954597;
    public static int new_privacy_guide = 2131954598;
    public static int new_pwd = 2131954599;
    public static int new_pwd_mismatch = 2131954600;
    public static int new_pwd_old_same = 2131954601;
    public static int new_reply = 2131954602;
    public static int new_report = 2131954603;
    public static int new_screenshot_hint = 2131954604;
    public static int new_transform_1 = 2131954605;
    /**
     * The same text ordering applies as for login_failed_hint. new_transform_10 is 2131954606,
     * placed between new_transform_1 (2131954605) and new_transform_2 (2131954607). So
     * new_transform_n is not new_transform_1 + (n - 1) for any n above 1.
     */
    public static int new_transform_10 = 2131954606;
    public static int new_transform_2 = 2131954607;
    public static int new_transform_3 = 2131954608;
    public static int new_transform_4 = 2131954609;
    public static int new_transform_5 = 2131954610;
    public static int new_transform_6 = 2131954611;
    public static int new_transform_7 = 2131954612;
    public static int new_transform_8 = 2131954613;
    public static int new_transform_9 = 2131954614;
    public static int new_user_name_string = 2131954615;
    public static int new_user_server_id_title = 2131954616;
    public static int new_user_sign_up = 2131954617;
    public static int news = 2131954618;
    public static int next_step = 2131954619;
    public static int nickname = 2131954620;
    public static int nickname_invalid = 2131954621;
    public static int nickname_not_null = 2131954622;
    public static int nickname_remark_update = 2131954623;
    public static int nickname_remark_update_err = 2131954624;
    /**
     * nickname_remark_update_err is 2131954624 and no is 2131954626, so one value is skipped. The
     * entries that follow run consecutively to the end of the class, ending at 2131954640.
     */
    public static int no = 2131954626;
    public static int no_akey_password_retset_hint = 2131954627;
    public static int no_annotation_content = 2131954628;
    public static int no_binding_for_passcode = 2131954629;
    public static int no_binding_id_but_akey_binded = 2131954630;
    public static int no_camera_access_permission_feature_limit = 2131954631;
    public static int no_chat_message_tips = 2131954632;
    public static int no_contacts_tips = 2131954633;
    public static int no_dissove = 2131954634;
    public static int no_find_storge = 2131954635;
    public static int no_further_occurrences_found = 2131954636;
    public static int no_group_tips = 2131954637;
    public static int no_history_for_choose = 2131954638;
    public static int no_history_for_request = 2131954639;
    public static int no_history_for_request_audio = 2131954640;
}
