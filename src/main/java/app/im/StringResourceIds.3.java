package app.im;

/**
 * String resource ID constants.
 */
public abstract class StringResourceIds {

    /**
     * These fields are public static but not final, so none is a compile-time constant. They
     * cannot be used as case labels in a switch or inside annotations. Callers read the current
     * value when they run rather than having it inlined, so a caller keeps working with a changed
     * value here without being recompiled.
     */
    public static int failure_reason_x = 2131952833;
    public static int favorites_tab_name_text = 2131952834;
    /**
     * IDs are not always consecutive. Here 2131952834 is followed by 2131952836, so 2131952835
     * belongs to no name in this class. Code must not derive one ID from a neighbour by adding or
     * subtracting one.
     */
    public static int feature_introduction = 2131952836;
    public static int feature_not_implement = 2131952837;
    public static int feedback_code_hint = 2131952838;
    public static int feedback_code_hint_tag = 2131952839;
    public static int feedback_code_title = 2131952840;
    public static int feedback_contact = 2131952841;
    public static int feedback_contact_name = 2131952842;
    public static int feedback_content = 2131952843;
    public static int feedback_empty_hint = 2131952844;
    public static int feedback_hint_1 = 2131952845;
    /**
     * Names are sorted as plain strings, not by number. That is why feedback_hint_10 (2131952846)
     * and feedback_hint_11 (2131952847) sit between feedback_hint_1 (2131952845) and
     * feedback_hint_2 (2131952848). A loop over hint numbers 1 to 11 therefore cannot step the IDs
     * in order. It has to name each field.
     */
    public static int feedback_hint_10 = 2131952846;
    public static int feedback_hint_11 = 2131952847;
    public static int feedback_hint_2 = 2131952848;
    public static int feedback_hint_3 = 2131952849;
    public static int feedback_hint_4 = 2131952850;
    public static int feedback_hint_5 = 2131952851;
    public static int feedback_hint_6 = 2131952852;
    public static int feedback_hint_7 = 2131952853;
    public static int feedback_hint_8 = 2131952854;
    public static int feedback_hint_9 = 2131952855;
    public static int feedback_info = 2131952856;
    public static int feedback_know = 2131952857;
    public static int feedback_limit = 2131952858;
    public static int feedback_list_search_hint = 2131952859;
    public static int feedback_list_title = 2131952860;
    public static int feedback_not_changed = 2131952861;
    public static int feedback_notify_hint = 2131952862;
    /**
     * feedback_notify_hint1 is a separate entry, one above feedback_notify_hint. The trailing
     * digit is part of the name, not an index into a run of IDs.
     */
    public static int feedback_notify_hint1 = 2131952863;
    public static int feedback_restart = 2131952864;
    public static int feedback_session_title = 2131952865;
    public static int feedback_title = 2131952866;
    public static int feedback_verify = 2131952867;
    public static int feedback_x_sub = 2131952868;
    public static int female = 2131952869;
    public static int file_can_not_sendto_customeservice = 2131952870;
    public static int file_cancel = 2131952871;
    public static int file_cannotopen = 2131952872;
    public static int file_clear_hint = 2131952873;
    public static int file_count_ex = 2131952874;
    /**
     * The run jumps from 2131952874 to 2131952876 here. The ID in between has no field in this
     * class.
     */
    public static int file_downloaded = 2131952876;
    public static int file_from_me = 2131952877;
    public static int file_from_user = 2131952878;
    public static int file_has_saved_as = 2131952879;
    public static int file_is_empty_send_failed = 2131952880;
    public static int file_is_using_can_not_send = 2131952881;
    public static int file_not_support_in_session = 2131952882;
    public static int file_save_as_fail = 2131952883;
    public static int file_save_as_success = 2131952884;
    public static int file_save_as_success_result = 2131952885;
    public static int file_select = 2131952886;
    public static int file_send_user = 2131952887;
    public static int file_size_format = 2131952888;
    public static int file_size_over_limit = 2131952889;
    public static int file_size_over_limit_upload_attach = 2131952890;
    public static int file_size_over_limit_upload_attach_xx = 2131952891;
    public static int file_transmit = 2131952892;
    public static int file_undownload = 2131952893;
    public static int file_unex = 2131952894;
    public static int file_x_download_complete = 2131952895;
    public static int files_not_suport_burn = 2131952896;
    public static int fill_in_the_information = 2131952897;
    public static int find_funny_group = 2131952898;
    public static int find_funny_guy = 2131952899;
    public static int find_more_bluetooth_device = 2131952900;
    public static int find_more_service = 2131952901;
    public static int find_new_version = 2131952902;
    /**
     * The gap before this field spans seven IDs (2131952903 to 2131952909). None of them has a
     * name here, so an ID in that range cannot be mapped back to a field of this class.
     */
    public static int fire_base_channel_id = 2131952910;
    public static int fire_base_tip_one = 2131952911;
    public static int fire_base_tips = 2131952912;
    public static int firmware_version = 2131952913;
    public static int first_download = 2131952914;
    public static int first_listen = 2131952915;
    public static int five_withdraw_hint = 2131952917;
    public static int fixed_top_chat = 2131952918;
    public static int flash_light_error = 2131952919;
    public static int fold_up = 2131952920;
    public static int folder = 2131952921;
    public static int folder_empty = 2131952922;
    public static int folder_preview_time_format = 2131952923;
    public static int follow_bot = 2131952924;
    public static int follow_bot_success = 2131952925;
    public static int follow_channel = 2131952926;
    public static int follow_channel_success = 2131952927;
    public static int following = 2131952928;
    public static int font_size = 2131952929;
    public static int font_size_info_me = 2131952930;
    public static int font_size_info_user1 = 2131952931;
    public static int font_size_info_user2 = 2131952932;
    public static int for_my_approval = 2131952933;
    public static int forbidden_add_friend = 2131952934;
    public static int forbidden_chat = 2131952935;
    public static int forbidden_check_member_info = 2131952936;
    public static int forbidden_choose_org = 2131952937;
    public static int forbidden_enterprise = 2131952938;
    public static int forbidden_self_destruct = 2131952939;
    public static int forbidden_send_card = 2131952940;
    public static int forbidden_send_file = 2131952941;
    public static int forbidden_send_msg_for_ban = 2131952942;
    public static int forever = 2131952943;
    public static int forget_pattern_password = 2131952944;
    public static int forget_pwd = 2131952945;
    public static int forgotpwd = 2131952946;
    public static int format_verify_code = 2131952947;
    public static int fortune = 2131952948;
    public static int forwarding_failed = 2131952949;
    public static int found_ble_device = 2131952950;
    /**
     * Like its neighbours, this is a string ID even though the name reads like an identifier. It
     * must be resolved to its text before use, not compared with view or frame IDs.
     */
    public static int frame_id = 2131952952;
    public static int friend_circle = 2131952954;
    public static int friend_flag = 2131952955;
    public static int friend_notify = 2131952956;
    public static int friend_notify_message = 2131952957;
    public static int friend_notify_prefix = 2131952958;
    public static int friend_num_hint = 2131952959;
    public static int friend_profile = 2131952960;
    public static int full_stop = 2131952962;
    public static int general_msg_mode = 2131952964;
    public static int get = 2131952968;
    public static int get_a_burn_message = 2131952969;
    public static int get_a_card = 2131952970;
    public static int get_a_file = 2131952971;
    public static int get_a_new_message = 2131952972;
    public static int get_a_new_unstablemessage = 2131952973;
    public static int get_a_picture = 2131952974;
    public static int get_a_video = 2131952975;
    public static int get_a_voice = 2131952976;
    public static int get_binding_code = 2131952977;
    public static int get_latest_channel_news = 2131952978;
    public static int get_picture_from_album = 2131952979;
    public static int get_sms_again = 2131952980;
    public static int get_smscode_for_securityPhone = 2131952981;
    public static int get_verify_code = 2131952982;
    /**
     * Same rule as the rest of the class: this holds the ID of a string resource, not the text
     * itself.
     */
    public static int github = 2131952983;
    public static int go_apply = 2131952984;
    public static int go_setting = 2131952985;
    public static int go_to_login = 2131952986;
    public static int go_to_play_failed_hint = 2131952987;
    /**
     * The IDs 2131952988 to 2131952991 are skipped before this entry.
     */
    public static int gov_group = 2131952992;
    public static int grade_warn = 2131952993;
    /**
     * grade_warn2 is its own resource and ranks right after grade_warn (2131952993 then
     * 2131952994). The "2" is part of its name, not an offset.
     */
    public static int grade_warn2 = 2131952994;
    public static int group_akey_id = 2131952995;
    public static int group_akey_id_colon = 2131952996;
    public static int group_akey_id_modify_success = 2131952997;
    public static int group_akey_id_modify_success_and_send = 2131952998;
    public static int group_alias_limit_hint = 2131952999;
    public static int group_audio_mode = 2131953000;
    public static int group_audio_select_mode = 2131953001;
    public static int group_audio_select_mode_resend = 2131953002;
    public static int group_banned_mode = 2131953003;
    public static int group_banned_select_mode = 2131953004;
    public static int group_black_board = 2131953005;
    public static int group_capacity = 2131953006;
    public static int group_card = 2131953007;
    public static int group_chat_btn = 2131953008;
    public static int group_data = 2131953009;
    public static int group_dead_line = 2131953010;
    public static int group_desc_too_long = 2131953011;
    public static int group_description = 2131953012;
    public static int group_destroyed_you = 2131953013;
    public static int group_exit = 2131953014;
    public static int group_expired = 2131953015;
    public static int group_file = 2131953016;
    public static int group_id_modify_hint = 2131953017;
    public static int group_info = 2131953018;
    public static int group_info_prohibited = 2131953019;
    public static int group_invite_you = 2131953020;
    public static int group_kicked_you = 2131953021;
    public static int group_manager = 2131953022;
    public static int group_manager_cancel = 2131953023;
    public static int group_manager_set = 2131953024;
    public static int group_member = 2131953025;
    public static int group_member_list = 2131953026;
    public static int group_msg_detail = 2131953027;
    public static int group_muc_btn = 2131953028;
    public static int group_muc_hint = 2131953029;
    public static int group_nick = 2131953030;
    public static int group_nick_invalid = 2131953031;
    public static int group_nickname_prohibited = 2131953032;
    public static int group_no_black_board = 2131953033;
    public static int group_not_exist_transfer_failed = 2131953034;
    public static int group_notify = 2131953035;
    public static int group_notify_message = 2131953036;
    public static int group_notify_prefix = 2131953037;
    public static int group_owner = 2131953038;
    public static int group_owner_kickout = 2131953039;
    public static int group_owner_manager = 2131953040;
    public static int group_permission_manager = 2131953041;
    public static int group_public_group = 2131953042;
    public static int group_review = 2131953043;
    public static int group_sign = 2131953044;
    public static int group_sign_close = 2131953045;
    public static int group_sign_continua = 2131953046;
    public static int group_sign_cumula = 2131953047;
    public static int group_sign_current = 2131953048;
    public static int group_sign_in = 2131953049;
    public static int group_sign_in_default = 2131953050;
    public static int group_sign_in_failed = 2131953051;
    public static int group_sign_in_success = 2131953052;
    public static int group_sign_in_time = 2131953053;
    public static int group_sign_in_today = 2131953054;
    public static int group_sign_open = 2131953055;
    public static int group_sign_title = 2131953056;
    public static int group_speak_five = 2131953057;
    public static int group_speak_hint = 2131953058;
    public static int group_speak_lines_hint = 2131953059;
    public static int group_speak_master = 2131953060;
    public static int group_speak_no = 2131953061;
    public static int group_speak_size_hint = 2131953062;
    public static int group_speak_ten = 2131953063;
    public static int group_vote = 2131953064;
    public static int group_was_banned = 2131953065;
    public static int groupchat = 2131953066;
    public static int had_accept = 2131953067;
    public static int had_added = 2131953068;
    public static int had_bind_phone = 2131953069;
    public static int had_cancel = 2131953070;
    public static int had_delete = 2131953071;
    public static int had_deleted = 2131953072;
    public static int had_do_x = 2131953073;
    public static int had_in_root_dir = 2131953074;
    public static int had_join_conf = 2131953075;
    public static int had_limit = 2131953076;
    public static int had_post_check_result = 2131953077;
    public static int had_reject = 2131953078;
    public static int had_removed = 2131953079;
    public static int had_review_x_x = 2131953080;
    public static int had_send_invite = 2131953081;
    public static int had_vote_check_result = 2131953082;
    public static int had_vote_x_x = 2131953083;
    public static int handling_picture_hint = 2131953084;
    public static int hangup = 2131953085;
    public static int has_another_call = 2131953086;
    public static int has_been_added = 2131953087;
    public static int has_offline = 2131953088;
    public static int has_outtime = 2131953089;
    public static int has_request_added = 2131953090;
    public static int have_added = 2131953091;
    public static int have_approval = 2131953092;
    public static int have_at_x_guy = 2131953093;
    public static int have_not_accessiable_network = 2131953094;
    public static int have_not_accessiable_sdcard = 2131953095;
    public static int he = 2131953096;
    public static int headset_mode = 2131953097;
    public static int hello = 2131953098;
    public static int her = 2131953099;
    public static int hide = 2131953100;
    public static int hide_phone = 2131953102;
    public static int hidephonenumber = 2131953103;
    public static int hint_copy_success = 2131953104;
    public static int hint_et_information_content = 2131953105;
    public static int hint_failed_code = 2131953106;
    public static int hint_item_notification_receiver = 2131953107;
    public static int hint_item_notification_requester = 2131953108;
    public static int hint_nick = 2131953109;
    public static int hint_number = 2131953110;
    public static int hint_this_option_cannot_be_empty = 2131953111;
    public static int history_msg = 2131953112;
    public static int history_msg_hint = 2131953113;
    public static int history_record = 2131953114;
    /**
     * The eight IDs from 2131953114 (history_record) up to this one are not all named here. Only
     * the two ends of that span have fields.
     */
    public static int hwpush_ability_value = 2131953122;
    public static int id_back = 2131953124;
    public static int id_code_empty_hint = 2131953125;
    public static int id_code_error_hint = 2131953126;
    public static int id_front = 2131953127;
    public static int id_input_hint = 2131953128;
    public static int id_no = 2131953129;
    public static int identity_verifying = 2131953130;
    public static int ignore = 2131953131;
    public static int illegal_app_id = 2131953132;
    public static int illegal_id_hint = 2131953133;
    public static int illegal_id_no = 2131953134;
    public static int illegal_id_no_len = 2131953135;
    public static int illegal_phone_number = 2131953136;
    public static int illegal_server_warnning = 2131953137;
    public static int illegal_warning = 2131953138;
    public static int image_has_saved_as = 2131953139;
    public static int image_path_can_not_read = 2131953140;
    public static int image_save_hint = 2131953141;
    public static int image_save_success = 2131953142;
    public static int image_select_cursor = 2131953143;
    public static int image_undownload = 2131953144;
    public static int img_msg_x = 2131953145;
    public static int in_a_call_with_x = 2131953146;
    public static int in_a_voice_call_new_unstablemessage_with_you = 2131953147;
    public static int in_a_voice_call_with_you = 2131953148;
    public static int in_call_not_get = 2131953149;
    public static int in_modify_pwd = 2131953150;
    public static int in_refresh = 2131953151;
    public static int include_mem = 2131953152;
    public static int income = 2131953153;
    public static int incoming_call = 2131953154;
    public static int index_average_score_x = 2131953155;
    public static int information_content = 2131953157;
    public static int information_other = 2131953158;
    public static int information_self = 2131953159;
    public static int initializing_pls_wait = 2131953160;
    public static int initiative_cancel = 2131953161;
    public static int initiative_refuse = 2131953162;
    public static int input_a_visible_char_at_least = 2131953163;
    public static int input_binding_code = 2131953164;
    public static int input_binding_phone = 2131953165;
    public static int input_enterprise_ip_hint = 2131953166;
    public static int input_group_alias_hint = 2131953167;
    public static int input_login_password_again = 2131953168;
    public static int input_new_pwd = 2131953169;
    public static int input_new_pwd_again = 2131953170;
    public static int input_new_pwd_again_axt = 2131953171;
    public static int input_new_pwd_axt = 2131953172;
    public static int input_newpwd = 2131953173;
    public static int input_old_pwd = 2131953174;
    public static int input_old_pwd_axt = 2131953175;
    public static int input_pwd = 2131953176;
    public static int input_review_index_name = 2131953177;
    public static int input_score = 2131953178;
    public static int input_username = 2131953179;
    public static int installing_ca = 2131953180;
    public static int internal_server_error = 2131953181;
    public static int internet_bad = 2131953182;
    public static int introduce_sign_open = 2131953183;
    public static int invalid_expired_time = 2131953185;
    public static int invalid_ip_org = 2131953186;
    public static int invalid_review = 2131953187;
    public static int invalid_vote = 2131953188;
    public static int invitation = 2131953189;
    public static int invite_call = 2131953190;
    public static int invite_call_timeout = 2131953191;
    public static int invite_code_expired = 2131953192;
    public static int invite_code_expired_time = 2131953193;
    public static int invite_code_expired_time_day = 2131953194;
    public static int invite_code_expired_time_edit = 2131953195;
    public static int invite_code_expired_time_forever = 2131953196;
    public static int invite_code_expired_time_hour = 2131953197;
    public static int invite_code_expired_time_minute = 2131953198;
    public static int invite_code_suggest = 2131953199;
    public static int invite_code_suggest_with_add_friend = 2131953200;
    public static int invite_member = 2131953201;
    public static int invite_voip_float = 2131953202;
    public static int invite_you_in_conf = 2131953203;
    public static int inviteing_group = 2131953204;
    public static int is_bind = 2131953205;
    public static int is_in_download_list = 2131953206;
    public static int is_latest_version = 2131953207;
    public static int isusing_mediarecode = 2131953208;
    public static int item_info_not_set = 2131953209;
    public static int item_notification_friend_deleted_receiver = 2131953210;
    public static int item_notification_friend_request_accepted_requester = 2131953211;
    public static int item_notification_friend_request_rejected_requester = 2131953212;
    public static int item_notification_mucroom_destroyed_receiver = 2131953213;
    public static int item_notification_mucroom_quit_receiver = 2131953214;
    public static int item_notification_mucroom_request_accepted_receiver = 2131953215;
    public static int item_notification_mucroom_request_accepted_requester = 2131953216;
    public static int item_notification_mucroom_request_receiver = 2131953217;
    public static int item_notification_mucroom_request_rejected_receiver = 2131953218;
    public static int item_notification_mucroom_request_rejected_requester = 2131953219;
    public static int item_notification_mucroom_request_requester = 2131953220;
    public static int jct_duty_hint = 2131953222;
    public static int jct_org_hint = 2131953223;
    public static int join_conf_agian = 2131953224;
    public static int join_direct = 2131953225;
    public static int join_failed = 2131953226;
    public static int join_group_req = 2131953227;
    public static int join_group_req_suc = 2131953228;
    public static int join_group_request_not_exist = 2131953229;
    public static int jwmt_navigation_time_line = 2131953230;
    public static int jwmx_home = 2131953231;
    public static int jwmx_logout = 2131953232;
    public static int jwmx_navigation_me = 2131953233;
    public static int jwmx_not_installed = 2131953234;
    public static int keep_background_connection = 2131953235;
    public static int kick_failed = 2131953236;
    public static int kick_member = 2131953237;
    public static int kick_member_confirm = 2131953238;
    public static int kiking_member = 2131953239;
    public static int know = 2131953240;
    public static int know_detail = 2131953241;
    public static int known_name = 2131953242;
    public static int known_notice = 2131953243;
    public static int label = 2131953244;
    public static int label_char_limit_hint = 2131953245;
    public static int label_count_limit = 2131953246;
    public static int label_count_over_limit = 2131953247;
    public static int labels_et_dd = 2131953248;
    public static int last_update = 2131953249;
    public static int later = 2131953250;
    public static int launch_group_review = 2131953251;
    public static int launch_group_vote = 2131953252;
    public static int launched_by_me = 2131953254;
    public static int leave_group_remind = 2131953255;
    public static int left_bracket = 2131953256;
    /**
     * The three bracket entries are distinct resources with consecutive IDs, 2131953256 to
     * 2131953258. Picking one by adding an offset to left_bracket only works while nothing is
     * inserted between them.
     */
    public static int left_bracket_number_right_bracket = 2131953257;
    public static int left_bracket_x_people_right_bracket = 2131953258;
    public static int left_rect_quote = 2131953259;
    public static int limit_download_hint = 2131953260;
    public static int limite_length_for_msg = 2131953261;
    public static int limite_size_for_msg = 2131953262;
    /**
     * The lng_ prefix groups these names under one sort position, so they follow the lowercase l
     * names before them. Their IDs continue the same ascending run, 2131953263 up to 2131953315 at
     * the end of the class.
     */
    public static int lng_account_block_action = 2131953263;
    public static int lng_account_block_action_tip = 2131953264;
    public static int lng_account_block_alert_1 = 2131953265;
    public static int lng_account_block_alert_2 = 2131953266;
    public static int lng_account_block_alert_3 = 2131953267;
    public static int lng_account_block_alert_4 = 2131953268;
    public static int lng_account_block_alert_5 = 2131953269;
    public static int lng_account_block_ask_cancel = 2131953270;
    public static int lng_account_block_ask_confirm = 2131953271;
    public static int lng_account_block_ask_subtitle = 2131953272;
    public static int lng_account_block_ask_title = 2131953273;
    public static int lng_account_block_checkbox_title = 2131953274;
    public static int lng_account_block_profile = 2131953275;
    public static int lng_account_blocked_access = 2131953276;
    public static int lng_account_blocked_access_title = 2131953277;
    public static int lng_account_blocked_tip = 2131953278;
    public static int lng_account_cancel_block_action = 2131953279;
    /**
     * lng_account_cancel_block_action2 directly follows lng_account_cancel_block_action in ID
     * order (2131953279 then 2131953280).
     */
    public static int lng_account_cancel_block_action2 = 2131953280;
    public static int lng_account_register_new = 2131953281;
    public static int lng_aitranslate_manul_retry_alert = 2131953282;
    public static int lng_aitranslate_manul_retry_alert2 = 2131953283;
    public static int lng_aitranslate_manul_retry_btn = 2131953284;
    public static int lng_aitranslate_manul_retry_selectlang = 2131953285;
    public static int lng_aitranslate_manul_retry_title = 2131953286;
    public static int lng_aitranslate_send_message_over_limit = 2131953287;
    /**
     * The four fail states hold consecutive IDs, 2131953288 to 2131953291. The numeric suffix
     * matches their order only while each stays a single digit. A fifth would still sort
     * correctly, but a tenth would sort before the second.
     */
    public static int lng_aitranslate_state_fail_1 = 2131953288;
    public static int lng_aitranslate_state_fail_2 = 2131953289;
    public static int lng_aitranslate_state_fail_3 = 2131953290;
    public static int lng_aitranslate_state_fail_4 = 2131953291;
    public static int lng_aitranslate_state_hud_group_recvmessage = 2131953292;
    public static int lng_aitranslate_state_translating = 2131953293;
    public static int lng_android_video_coding_alert = 2131953294;
    public static int lng_appearance_interfacestyle_dark = 2131953295;
    public static int lng_appearance_interfacestyle_followsys = 2131953296;
    public static int lng_appearance_interfacestyle_light = 2131953297;
    public static int lng_captcha_config_error = 2131953298;
    /**
     * These entries all share the lng_captcha_ prefix, so they sit together in the same ascending
     * run. Each still needs its own field to be read.
     */
    public static int lng_captcha_error = 2131953299;
    public static int lng_captcha_error_sdk_load_error = 2131953300;
    public static int lng_captcha_timeout = 2131953301;
    public static int lng_clearmsg_alert_cancel = 2131953302;
    public static int lng_clearmsg_alert_confirm = 2131953303;
    public static int lng_clearmsg_alert_subtitle = 2131953304;
    public static int lng_clearmsg_alert_title = 2131953305;
    public static int lng_complain_checkbox_action1 = 2131953306;
    public static int lng_complain_checkbox_action2 = 2131953307;
    public static int lng_complain_checkbox_description = 2131953308;
    public static int lng_complain_info_add = 2131953309;
    public static int lng_complain_info_add_time = 2131953310;
    public static int lng_complain_info_ee = 2131953311;
    public static int lng_complain_info_main = 2131953312;
    public static int lng_complain_info_photo = 2131953313;
    public static int lng_complain_info_text = 2131953314;
    public static int lng_complain_info_time = 2131953315;
}
