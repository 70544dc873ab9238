package app.im;

// String resource IDs.
public abstract class StringResourceIds {
    /**
     * Every field here is a plain static int, not final. So none of them is a compile-time
     * constant: they cannot be switch case labels and are not inlined into callers. Any code can
     * also reassign them at run time, and every later reader would see the new value.
     */
    public static int no_install_wx = 2131954641;
    public static int no_limit = 2131954642;
    public static int no_location_permission_feature_limit = 2131954643;
    public static int no_mediao_record_access_permission_feature_limit = 2131954644;
    public static int no_members_to_be_muted = 2131954645;
    public static int no_notice = 2131954646;
    public static int no_notice_content_tips = 2131954647;
    public static int no_notice_group_tips = 2131954648;
    public static int no_office_bind_abkey_failure = 2131954649;
    public static int no_online_for_passcode = 2131954650;
    public static int no_other_contacters_tips = 2131954651;
    public static int no_phone_access_permission_feature_limit = 2131954652;
    public static int no_picture = 2131954653;
    public static int no_registered_users = 2131954654;
    public static int no_response = 2131954655;
    public static int no_result = 2131954656;
    public static int no_search_result_tips = 2131954657;
    public static int no_search_result_tips_bonchat = 2131954658;
    public static int no_search_result_tips_new = 2131954659;
    public static int no_sec_mode_forbidden_check_attach = 2131954660;
    public static int no_sec_mode_forbidden_send_msg = 2131954661;
    public static int no_shot_mode = 2131954662;
    public static int no_shot_msg_title = 2131954663;
    /**
     * The values are not contiguous. no_shot_msg_title is 2131954663 and no_special_atten_mem is
     * 2131954665, so 2131954664 is not one of the ids listed here. Stepping from one id to the
     * next by adding 1 can land on a number with no field.
     */
    public static int no_special_atten_mem = 2131954665;
    public static int no_storage_access_permission_feature_limit = 2131954666;
    public static int no_warning = 2131954667;
    public static int no_wifi_download_hint = 2131954668;
    public static int none_of_your_akey_for_passcode = 2131954669;
    public static int normal_capacity_limit_hint = 2131954670;
    public static int noshot_flash = 2131954671;
    public static int noshot_limit4image = 2131954672;
    public static int noshot_limit4words = 2131954673;
    public static int noshot_preview = 2131954674;
    public static int noshot_send = 2131954675;
    public static int noshot_touch = 2131954676;
    public static int not_all_open = 2131954677;
    public static int not_bind = 2131954678;
    /**
     * Two numbers are skipped here. not_bind is 2131954678 and not_find_group is 2131954681, so
     * neither 2131954679 nor 2131954680 appears in this class.
     */
    public static int not_find_group = 2131954681;
    public static int not_find_specified_nickname_s_group = 2131954682;
    public static int not_find_user = 2131954683;
    public static int not_friend_ship_snd_card_msg_failed = 2131954684;
    public static int not_in_group = 2131954685;
    public static int not_in_this_chat = 2131954686;
    public static int not_join_conf_click_invite = 2131954687;
    public static int not_join_conf_op_invalid = 2131954688;
    public static int not_satellite_device_hint = 2131954689;
    public static int not_set_akey_id = 2131954691;
    public static int not_set_avatar = 2131954692;
    public static int not_set_channel_id = 2131954693;
    public static int not_support_server = 2131954694;
    public static int not_supported = 2131954695;
    public static int not_supported_share_content = 2131954696;
    public static int nothing_article = 2131954697;
    public static int nothing_attach = 2131954698;
    public static int nothing_bot = 2131954699;
    public static int nothing_broadcast_hint = 2131954700;
    public static int nothing_channel = 2131954701;
    public static int nothing_data = 2131954702;
    public static int nothing_download_file = 2131954703;
    public static int nothing_downloaded_content = 2131954704;
    public static int nothing_downloading_content = 2131954705;
    public static int nothing_feedback = 2131954706;
    /**
     * nothing_files1 and nothing_files2 are adjacent (2131954707, 2131954708), as are
     * nothing_group1 and nothing_group2, and nothing_user1 and nothing_user2. Choosing between
     * each pair by offset works only while each pair stays adjacent.
     */
    public static int nothing_files1 = 2131954707;
    public static int nothing_files2 = 2131954708;
    public static int nothing_group1 = 2131954709;
    public static int nothing_group2 = 2131954710;
    public static int nothing_labels = 2131954711;
    public static int nothing_news = 2131954712;
    public static int nothing_notice = 2131954713;
    public static int nothing_red_packet_record = 2131954714;
    public static int nothing_topic_can_exported = 2131954715;
    public static int nothing_user1 = 2131954716;
    public static int nothing_user2 = 2131954717;
    public static int nothing_veri_info = 2131954718;
    public static int nothing_vote_hint = 2131954719;
    public static int notice_all = 2131954720;
    public static int notice_channel = 2131954721;
    public static int notice_content_accept_request = 2131954722;
    public static int notice_content_accept_xxx_request = 2131954723;
    public static int notice_content_add_request = 2131954724;
    public static int notice_content_add_xxx_request = 2131954725;
    public static int notice_content_create_group = 2131954726;
    public static int notice_content_create_xxx_group = 2131954727;
    public static int notice_content_destroy_group = 2131954728;
    public static int notice_content_destroy_xxx_group = 2131954729;
    public static int notice_content_group_destroyed = 2131954730;
    public static int notice_content_group_invited = 2131954731;
    public static int notice_content_group_kicked = 2131954732;
    public static int notice_content_group_kicked_rv_fr = 2131954733;
    public static int notice_content_group_kicked_rv_fr_2 = 2131954734;
    public static int notice_content_group_quit_destroyed = 2131954735;
    public static int notice_content_group_requested = 2131954736;
    public static int notice_content_quit_group = 2131954737;
    public static int notice_content_quit_xxx_group = 2131954738;
    public static int notice_content_xxx_group_destroyed = 2131954739;
    public static int notice_content_xxx_group_invited = 2131954740;
    public static int notice_content_xxx_group_kicked = 2131954741;
    public static int notice_content_xxx_group_kicked_rv_fr = 2131954742;
    public static int notice_content_xxx_group_kicked_rv_fr_2 = 2131954743;
    public static int notice_content_xxx_group_quit_destroyed = 2131954744;
    public static int notice_content_xxx_group_requested = 2131954745;
    public static int notice_friend = 2131954746;
    public static int notice_group = 2131954747;
    public static int notice_security_session = 2131954748;
    public static int notice_video_call = 2131954749;
    public static int notice_view_hint = 2131954750;
    public static int notice_view_hint_sip = 2131954751;
    public static int notice_voice_call = 2131954752;
    public static int notification_complaint_title = 2131954753;
    public static int notification_default_hint = 2131954754;
    public static int notification_default_reason = 2131954755;
    public static int notification_friend_deleted_receiver = 2131954756;
    public static int notification_friend_request_accepted_receiver = 2131954757;
    public static int notification_friend_request_accepted_requester = 2131954758;
    public static int notification_friend_request_rejected_receiver = 2131954759;
    public static int notification_friend_request_rejected_requester = 2131954760;
    public static int notification_hint_friend_before = 2131954761;
    public static int notification_hint_friend_request_receiver = 2131954762;
    public static int notification_hint_friend_request_requester = 2131954763;
    public static int notification_mucroom_destroyed_receiver = 2131954764;
    public static int notification_mucroom_quit_receiver = 2131954765;
    public static int notification_mucroom_request_accepted_receiver_me = 2131954766;
    public static int notification_mucroom_request_accepted_receiver_other = 2131954767;
    public static int notification_mucroom_request_accepted_rejected_me = 2131954768;
    public static int notification_mucroom_request_accepted_rejected_other = 2131954769;
    public static int notification_mucroom_request_accepted_requester = 2131954770;
    public static int notification_mucroom_request_receiver = 2131954771;
    public static int notification_mucroom_request_rejected_requester = 2131954772;
    public static int notification_mucroom_request_requester = 2131954773;
    public static int notify_group_members = 2131954774;
    public static int notify_successed = 2131954775;
    public static int number = 2131954776;
    public static int number_digits = 2131954777;
    public static int offline = 2131954778;
    public static int offline_pls_try_later = 2131954779;
    public static int ok = 2131954780;
    public static int okay = 2131954781;
    public static int old_password_tips = 2131954782;
    public static int old_pwd = 2131954783;
    public static int old_pwd_mismatch = 2131954784;
    public static int on_remote_destroy = 2131954785;
    public static int on_speakerphone = 2131954786;
    /**
     * on_speakerphone is 2131954786 and one_key_login_btn is 2131954788, so 2131954787 is not one
     * of these ids.
     */
    public static int one_key_login_btn = 2131954788;
    public static int one_key_login_quite = 2131954789;
    public static int one_key_login_title = 2131954790;
    public static int online = 2131954791;
    public static int online_session = 2131954792;
    public static int only_a_qr_img_for_scan = 2131954793;
    public static int only_audio_can_be_sent = 2131954794;
    public static int only_check_x_her = 2131954795;
    public static int only_check_x_his = 2131954796;
    public static int only_check_x_mine = 2131954797;
    public static int only_check_x_msg = 2131954798;
    public static int only_launcher = 2131954799;
    public static int only_myself = 2131954800;
    public static int only_once = 2131954801;
    public static int only_one_security_session = 2131954802;
    public static int only_read = 2131954803;
    /**
     * only_read_1 to only_read_5 are consecutive (2131954804 to 2131954808), so only_read_1 + 2
     * equals only_read_3. That offset holds only while these five values stay adjacent.
     */
    public static int only_read_1 = 2131954804;
    public static int only_read_2 = 2131954805;
    public static int only_read_3 = 2131954806;
    public static int only_read_4 = 2131954807;
    public static int only_read_5 = 2131954808;
    public static int only_read_mode = 2131954809;
    /**
     * The only_read_send_* ids follow the alphabetical order of their word suffixes, not their
     * counts. five is 2131954810, four 2131954811, one 2131954812, six 2131954813, three
     * 2131954814 and two 2131954815. So only_read_send_one + 1 is only_read_send_six, not
     * only_read_send_two; map each count to its field by name.
     */
    public static int only_read_send_five = 2131954810;
    public static int only_read_send_four = 2131954811;
    public static int only_read_send_one = 2131954812;
    public static int only_read_send_six = 2131954813;
    public static int only_read_send_three = 2131954814;
    public static int only_read_send_two = 2131954815;
    public static int only_watch_his_msg = 2131954816;
    public static int only_watch_x = 2131954817;
    public static int op_timeout = 2131954818;
    public static int opeate_undo = 2131954819;
    public static int open = 2131954820;
    public static int open_other_web = 2131954821;
    public static int open_passcode_fail = 2131954822;
    public static int open_passcode_fail_failedconnection = 2131954823;
    public static int open_passcode_succ = 2131954824;
    public static int open_red_packet = 2131954825;
    public static int open_sign_continua = 2131954826;
    public static int open_sign_cumula = 2131954827;
    public static int open_with_browser = 2131954828;
    public static int open_with_follow_way = 2131954829;
    public static int operate_agree = 2131954830;
    public static int operate_had_sign = 2131954831;
    public static int operate_me = 2131954832;
    public static int operate_reject = 2131954833;
    public static int operate_title = 2131954834;
    public static int opt_dlp_setting = 2131954835;
    public static int option_preview = 2131954836;
    public static int order_detail = 2131954837;
    public static int org_info_nothing = 2131954838;
    public static int org_intro = 2131954839;
    public static int org_name = 2131954840;
    public static int org_name_should_not_be_empty = 2131954841;
    public static int org_simple_intro = 2131954842;
    public static int org_txt_size_nothing = 2131954843;
    public static int org_un_set = 2131954844;
    public static int organization = 2131954845;
    public static int organization_hint = 2131954846;
    public static int original_group_owner = 2131954847;
    public static int original_image = 2131954848;
    public static int original_image_size = 2131954849;
    public static int original_sdcard_not_found_and_find_other = 2131954850;
    public static int other_app_accept = 2131954851;
    public static int other_server_invite_code = 2131954852;
    public static int otherx_approval = 2131954853;
    public static int owner_or_manager = 2131954854;
    public static int package_not_same = 2131954855;
    /**
     * package_not_same is 2131954855 and this field is 2131954856 plus one, so 2131954856 has no
     * field here.
     */
    public static int participate_video_conf_member = 2131954857;
    public static int passcode_too_short = 2131954858;
    public static int passitive_cancel = 2131954859;
    public static int passitive_refuse = 2131954860;
    public static int passwd_not_null = 2131954861;
    public static int password = 2131954862;
    public static int password_alter_success = 2131954863;
    /**
     * password_num0 to password_num9 are consecutive (2131954864 to 2131954873). So password_num0
     * + d gives the id for digit d when d is 0 to 9; for example, 2131954864 + 7 = 2131954871,
     * which is password_num7. Any d outside 0 to 9 walks into password_numclear (2131954874) or
     * password_ok (2131954875), or past them.
     */
    public static int password_num0 = 2131954864;
    public static int password_num1 = 2131954865;
    public static int password_num2 = 2131954866;
    public static int password_num3 = 2131954867;
    public static int password_num4 = 2131954868;
    public static int password_num5 = 2131954869;
    public static int password_num6 = 2131954870;
    public static int password_num7 = 2131954871;
    public static int password_num8 = 2131954872;
    public static int password_num9 = 2131954873;
    /**
     * password_numclear and password_ok directly follow the ten digit ids, so a loop running one
     * step too far over the digits returns one of these instead of failing.
     */
    public static int password_numclear = 2131954874;
    public static int password_ok = 2131954875;
    public static int password_reset_success = 2131954876;
    /**
     * There is a gap of eight before this field. password_reset_success is 2131954876 and people
     * is 2131954885, so the numbers 2131954877 to 2131954884 have no field here.
     */
    public static int people = 2131954885;
    public static int permission_audio = 2131954886;
    public static int permission_camera = 2131954887;
    public static int permission_denied_in_media_record = 2131954888;
    public static int permission_denied_in_media_record2 = 2131954889;
    public static int permission_deny_camera = 2131954890;
    public static int permission_deny_camera_open_it = 2131954891;
    public static int permission_deny_float_window = 2131954892;
    public static int permission_deny_location = 2131954893;
    public static int permission_deny_notification = 2131954894;
    public static int permission_deny_read_storage = 2131954895;
    public static int permission_deny_read_storage_open_it = 2131954896;
    public static int permission_deny_rw_storage_attach_hint = 2131954897;
    public static int permission_storage = 2131954898;
    public static int permission_storage_audio = 2131954899;
    public static int permission_storage_audio_m = 2131954900;
    public static int person_num = 2131954901;
    public static int personal_info = 2131954902;
    public static int personal_info_nickname = 2131954903;
    public static int phone_code_empty_hint = 2131954904;
    public static int phone_input_alert = 2131954905;
    public static int phone_num_not_same = 2131954906;
    public static int phone_number = 2131954907;
    public static int phone_number_form_error = 2131954908;
    public static int phone_number_not_me = 2131954909;
    public static int phone_online = 2131954910;
    public static int phone_should_not_be_null = 2131954911;
    /**
     * Two numbers are skipped here. phone_should_not_be_null is 2131954911 and pick_day_format is
     * 2131954914.
     */
    public static int pick_day_format = 2131954914;
    public static int pick_display_format = 2131954915;
    public static int pick_month_format = 2131954916;
    public static int pick_time = 2131954917;
    public static int picture = 2131954918;
    public static int picture_preview = 2131954919;
    public static int picture_preview_select = 2131954920;
    public static int picture_recently = 2131954921;
    public static int pin_code_empty_hint = 2131954922;
    public static int pin_code_short_hint = 2131954923;
    public static int pl_cancel = 2131954924;
    public static int pl_confirm_error = 2131954925;
    public static int pl_confirm_pattern = 2131954926;
    public static int pl_draw_pattern = 2131954927;
    public static int pl_hint_new = 2131954928;
    public static int pl_unlock_error = 2131954929;
    public static int plain_call = 2131954930;
    public static int platform_Mac = 2131954931;
    public static int platform_PC = 2131954932;
    public static int play = 2131954933;
    public static int please_add_xx = 2131954934;
    public static int please_check_your_network_configure = 2131954935;
    public static int please_choose = 2131954936;
    public static int please_choose_server = 2131954937;
    public static int please_choose_xx = 2131954938;
    public static int please_input = 2131954939;
    public static int please_input_email = 2131954940;
    public static int please_input_login_pwd = 2131954941;
    public static int please_input_new_pin = 2131954942;
    public static int please_input_optional = 2131954943;
    public static int please_input_passcode = 2131954944;
    public static int please_input_passcode_2 = 2131954945;
    public static int please_input_passcode_double = 2131954946;
    public static int please_input_passcode_error = 2131954947;
    public static int please_input_signature = 2131954948;
    public static int please_input_sms = 2131954949;
    public static int please_security_sms = 2131954950;
    public static int please_select_charge_director = 2131954951;
    public static int please_select_chief_staff = 2131954952;
    public static int please_select_institute_director = 2131954953;
    public static int please_select_room_director = 2131954954;
    /**
     * please_select_room_director is 2131954954 and please_wait is 2131954956, so 2131954955 is
     * not listed.
     */
    public static int please_wait = 2131954956;
    public static int pls_check_video_first = 2131954957;
    public static int pls_check_your_username = 2131954958;
    public static int pls_choose_a_server = 2131954959;
    public static int pls_choose_gander = 2131954960;
    public static int pls_choose_id_back = 2131954961;
    public static int pls_choose_id_front = 2131954962;
    public static int pls_choose_moving_file = 2131954963;
    public static int pls_choose_org_certify = 2131954964;
    public static int pls_edit_your_label = 2131954965;
    public static int pls_get_sms_ver_code = 2131954966;
    public static int pls_grade = 2131954967;
    public static int pls_input = 2131954968;
    public static int pls_input_id = 2131954969;
    public static int pls_input_index = 2131954970;
    public static int pls_input_nickname = 2131954971;
    public static int pls_input_phone = 2131954972;
    public static int pls_input_pwd = 2131954973;
    public static int pls_input_pwd_again = 2131954974;
    public static int pls_input_review_range = 2131954975;
    public static int pls_input_sms_code = 2131954976;
    public static int pls_repeat_choose_server = 2131954977;
    /**
     * pls_repeat_choose_server is 2131954977 and points is 2131954979, so 2131954978 is absent.
     */
    public static int points = 2131954979;
    public static int points_details = 2131954980;
    public static int points_mall = 2131954981;
    public static int pop_add_friends = 2131954982;
    public static int pop_ctrate_group_chat = 2131954983;
    public static int pop_introduce = 2131954984;
    public static int pop_scan = 2131954985;
    /**
     * pop_scan is 2131954985 and this field is 2131954988, leaving two numbers in between with no
     * field.
     */
    public static int preparing_for_the_first_start_after_an_update = 2131954988;
    public static int privacy_cancel_btn = 2131954989;
    public static int privacy_content = 2131954990;
    public static int privacy_guide = 2131954991;
    public static int privacy_hint = 2131954992;
    public static int privacy_ok_btn = 2131954993;
    public static int privacy_privacy = 2131954994;
    public static int privacy_reject = 2131954995;
    public static int privacy_setting = 2131954996;
    public static int privacy_title = 2131954997;
    public static int privacy_title1 = 2131954998;
    public static int privacy_user_agreement = 2131954999;
    public static int profile_head_title = 2131955000;
    public static int profile_name_title = 2131955001;
    public static int prohibit_collect = 2131955002;
    public static int prohibit_forward = 2131955003;
    public static int prohibit_unfollow = 2131955004;
    /**
     * prohibit_unfollow is 2131955004 and public_group is 2131955006, so 2131955005 is skipped.
     */
    public static int public_group = 2131955006;
    public static int public_group_ismember = 2131955007;
    public static int public_info_switch = 2131955008;
    public static int publish = 2131955009;
    public static int pull_down_for_refresh = 2131955010;
    public static int pulling = 2131955011;
    /**
     * pulling is 2131955011 and pwd_complexity_tips is 2131955014, so two ids in between are not
     * listed.
     */
    public static int pwd_complexity_tips = 2131955014;
    public static int pwd_contains_illegal_chars = 2131955015;
    public static int pwd_error_hint_1 = 2131955016;
    public static int pwd_error_hint_2 = 2131955017;
    public static int pwd_invalid = 2131955018;
    public static int pwd_length_less = 2131955019;
    public static int pwd_must_include_number_and_letter = 2131955020;
    public static int pwd_save_time = 2131955021;
    public static int qq_str = 2131955022;
    public static int qq_zone = 2131955023;
    public static int qr_code = 2131955024;
    public static int qr_code_camera_hint = 2131955025;
    public static int qr_code_save_fail = 2131955026;
    public static int qr_code_saved_in_x = 2131955027;
    public static int qr_scan_hint_for_b = 2131955028;
    public static int qr_scan_hint_for_c = 2131955029;
    public static int qr_scan_hint_for_g = 2131955030;
    public static int qr_scan_hint_for_u = 2131955031;
    public static int query = 2131955032;
    public static int query_device_info = 2131955033;
    public static int query_device_signal_strength = 2131955034;
    public static int querying_pls_wait = 2131955035;
    public static int querying_review_info = 2131955036;
    public static int querying_vote_info = 2131955037;
    public static int quit_group_failed = 2131955038;
    public static int quit_hint = 2131955039;
    public static int quiting_group = 2131955040;
    public static int rank_list_sign_continu = 2131955041;
    public static int rank_list_sign_cumulative = 2131955042;
    public static int read_burn_time_last_day_format = 2131955043;
    public static int read_burn_time_today_format = 2131955044;
    public static int read_burned_msg_recepits = 2131955045;
    public static int read_ios_penalty = 2131955046;
    public static int read_more = 2131955047;
    public static int read_preson_counts = 2131955048;
    public static int read_receipts = 2131955049;
    public static int read_time_x = 2131955050;
    public static int recalled_num = 2131955051;
    public static int recalled_success = 2131955052;
    public static int receive = 2131955053;
    public static int receive_person_num = 2131955054;
    public static int recent_chat = 2131955055;
    public static int recognise_qr_code_in_picture = 2131955056;
    public static int recognising_qr__code = 2131955057;
    public static int recognize_qr_code = 2131955058;
    public static int recommend_to_friends = 2131955059;
    public static int record_a_scene_video = 2131955060;
    public static int record_camera_exit_dialog_message = 2131955061;
    public static int record_hint = 2131955062;
    public static int records = 2131955063;
    public static int recover_account = 2131955064;
    public static int recovery_transform_hint = 2131955065;
    public static int recv_bot_push = 2131955066;
    public static int recv_channel_push = 2131955067;
    public static int recv_receipts = 2131955068;
    public static int recv_x_msg = 2131955069;
    public static int red_packet_msg_x = 2131955070;
    public static int ref_get_a_card = 2131955071;
    public static int ref_get_a_picture = 2131955072;
    public static int ref_get_a_video = 2131955073;
    public static int ref_get_a_voice = 2131955074;
    public static int ref_get_a_vote = 2131955075;
    public static int ref_get_red_packet = 2131955076;
    public static int refresh = 2131955077;
    public static int region = 2131955078;
    public static int register_count = 2131955079;
    public static int register_success = 2131955080;
    public static int reject = 2131955081;
    public static int reject_call = 2131955082;
    public static int reject_et_hint = 2131955083;
    public static int release_refresh = 2131955084;
    public static int relieve = 2131955085;
    public static int remake = 2131955086;
    public static int remark = 2131955087;
    public static int remark_hint = 2131955088;
    public static int remark_not_set = 2131955089;
    public static int remarknickname_invalid = 2131955090;
    public static int reminder = 2131955091;
    public static int remote_destory = 2131955092;
    public static int remote_destory_group_all_message = 2131955093;
    public static int remote_destory_my_message = 2131955094;
    public static int remote_destroy_failed = 2131955095;
    public static int remote_destroy_include_not_supported_msg = 2131955096;
    public static int remote_destroy_status = 2131955097;
    public static int removed_as_box_owner = 2131955098;
    public static int removed_as_owner = 2131955099;
    public static int repeat_choose = 2131955100;
    public static int repeat_choose_server = 2131955101;
    public static int repeat_pin_pwd = 2131955102;
    public static int repeated_review_index = 2131955103;
    public static int reply = 2131955104;
    public static int reply_fromat = 2131955105;
    public static int report = 2131955106;
    public static int report_hint = 2131955107;
    public static int report_message_fail = 2131955108;
    public static int report_message_success = 2131955109;
    public static int report_msg_confim = 2131955110;
    public static int report_notice = 2131955111;
    public static int request_a_security_session = 2131955112;
    public static int request_audio_permission_main = 2131955113;
    public static int request_failed = 2131955114;
    public static int request_join = 2131955115;
}
