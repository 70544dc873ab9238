package app.im;

/**
 * Holds integer resource identifiers for UI strings.
 */
public abstract class StringResourceIds {

    /**
     * Every field is public, static and not final. Other classes therefore read the value at run
     * time rather than having it inlined. None of these fields can be used as a case label in a
     * switch, because Java requires a constant expression there. An assignment to any field from
     * anywhere in the process changes what every later reader sees.
     */
    public static int ca_phone_hint = 2131952235;

    /**
     * In this block ca_pin, ca_pin_hint and ca_repeat_pin are consecutive, 2131952236 to
     * 2131952238. Related strings still may not be adjacent: ca_phone_hint (2131952235) is
     * adjacent only because it sorts just before them by name.
     */
    public static int ca_pin = 2131952236;
    public static int ca_pin_hint = 2131952237;
    public static int ca_repeat_pin = 2131952238;
    public static int ca_revoke = 2131952239;
    public static int ca_sn = 2131952240;
    public static int ca_sub = 2131952241;
    public static int ca_update = 2131952242;
    public static int ca_validity = 2131952243;
    public static int caesura_sign = 2131952244;
    /**
     * Values are not contiguous. caesura_sign is 2131952244 and this field is 2131952246, so
     * 2131952245 has no name here. Code that walks from one ID to the next by adding 1 can land on
     * a value this class does not declare.
     */
    public static int calculator_notification = 2131952246;
    public static int call_customerservice_hint = 2131952247;
    public static int call_duration_x = 2131952248;
    public static int call_not_accept = 2131952249;
    public static int call_opposite = 2131952250;
    public static int call_phone = 2131952251;
    public static int call_refused = 2131952252;
    public static int call_stop = 2131952253;
    public static int call_timeout = 2131952254;
    public static int callees_x = 2131952255;
    public static int calling = 2131952256;
    public static int calllog_hour = 2131952257;
    public static int calllog_min = 2131952258;
    public static int calllog_sec = 2131952259;
    public static int can_not_be_empty = 2131952260;
    public static int can_not_connect_to_satellite_device = 2131952261;
    public static int can_not_send_empty = 2131952263;
    public static int can_read_info_from_card = 2131952264;
    public static int can_read_info_from_qr_code = 2131952265;
    public static int can_t_use_crop = 2131952266;
    public static int cancel = 2131952267;
    public static int cancel_account = 2131952268;
    public static int cancel_atten_msg = 2131952269;
    public static int cancel_attention_list = 2131952270;
    public static int cancel_authorization_device = 2131952271;
    public static int cancel_authorization_device_hint = 2131952272;
    public static int cancel_ban = 2131952273;
    public static int cancel_commit_cancel = 2131952274;
    public static int cancel_commit_description = 2131952275;
    public static int cancel_commit_reason = 2131952276;
    public static int cancel_commit_time = 2131952277;
    public static int cancel_commit_title = 2131952278;
    public static int cancel_failed = 2131952279;
    public static int cancel_hint_one = 2131952280;
    public static int cancel_hint_two = 2131952281;
    public static int cancel_manager = 2131952282;
    public static int cancel_master_device = 2131952283;
    public static int cancel_master_device_hint = 2131952284;
    public static int cancel_send_by_loosening_finger = 2131952285;
    public static int cancel_send_by_swiping_up = 2131952286;
    /**
     * The spelled-out suffixes are sorted alphabetically. eight is 2131952287, then five, four,
     * nine, and one is only fifth at 2131952291. two is last at 2131952296. No arithmetic on these
     * values reproduces counting order.
     */
    public static int cancel_setting_eight = 2131952287;
    public static int cancel_setting_five = 2131952288;
    public static int cancel_setting_four = 2131952289;
    public static int cancel_setting_nine = 2131952290;
    public static int cancel_setting_one = 2131952291;
    public static int cancel_setting_seven = 2131952292;
    public static int cancel_setting_six = 2131952293;
    public static int cancel_setting_ten = 2131952294;
    public static int cancel_setting_three = 2131952295;
    public static int cancel_setting_two = 2131952296;
    public static int cancel_stick = 2131952298;
    public static int cancel_success = 2131952299;
    public static int cancel_x = 2131952300;
    public static int cancle_manager_tips = 2131952301;
    public static int cannot_get_file_path = 2131952302;
    public static int cannot_open_document = 2131952303;
    public static int cannot_open_document_Reason = 2131952304;
    public static int cannot_open_file_chooser = 2131952305;
    public static int cant_get_file_name = 2131952307;
    public static int cant_get_file_size = 2131952308;
    public static int cant_install_to_save = 2131952309;

    public static int capacity = 2131952310;

    public static int card_customerservice_hint = 2131952311;
    public static int card_msg = 2131952312;
    public static int cc_max_count = 2131952313;
    public static int cc_me = 2131952314;
    public static int cert_manage = 2131952315;
    public static int certificate_failed = 2131952316;
    public static int certificate_failed_node = 2131952317;
    public static int certificate_failed_search = 2131952318;
    public static int certificate_invalid_data = 2131952319;
    public static int certificate_verify_failed = 2131952320;
    public static int cfm_btn = 2131952321;
    public static int chage_to_other = 2131952322;
    public static int change = 2131952323;
    public static int change_device_hint = 2131952324;
    public static int change_login_type = 2131952325;
    public static int change_phone = 2131952326;
    public static int change_phone_hint = 2131952327;
    public static int changeing_group = 2131952328;
    public static int channel = 2131952329;
    public static int channel_article = 2131952330;
    public static int channel_card = 2131952331;
    public static int channel_id = 2131952332;
    public static int channel_id_colon = 2131952333;
    public static int channel_intro = 2131952334;
    public static int channel_name = 2131952335;
    public static int channel_not_support_the_msg = 2131952336;
    public static int channel_org = 2131952337;
    public static int channel_qr_code = 2131952338;
    public static int chat_btn = 2131952342;
    public static int chat_file = 2131952343;
    public static int chat_msg_delete = 2131952344;
    public static int chat_msg_push_recepits_for_signal = 2131952345;

    public static int chat_msg_push_screenshot_recepits_for_signal = 2131952346;

    /**
     * Digit suffixes 2 to 6 and word suffixes one and two both appear in this group. They cover
     * 2131952347 to 2131952353. chat_set_2 and chat_set_two are separate fields with different
     * values, 2131952347 and 2131952353.
     */
    public static int chat_set_2 = 2131952347;
    public static int chat_set_3 = 2131952348;
    public static int chat_set_4 = 2131952349;
    public static int chat_set_5 = 2131952350;
    public static int chat_set_6 = 2131952351;
    public static int chat_set_one = 2131952352;
    public static int chat_set_two = 2131952353;
    public static int check_all = 2131952354;
    public static int check_certify_example = 2131952355;
    public static int check_channel = 2131952356;
    public static int check_channel_push = 2131952357;
    public static int check_connection = 2131952358;
    public static int check_current_img = 2131952359;
    public static int check_details_after_click = 2131952360;

    public static int check_failed_hint = 2131952361;
    public static int check_internet = 2131952362;
    public static int check_notify_hint = 2131952363;
    public static int check_server_time_out = 2131952364;

    public static int check_string_announcement = 2131952366;
    public static int check_string_gname = 2131952367;
    public static int check_string_gnickname = 2131952368;
    public static int check_string_name = 2131952369;
    public static int check_string_remark = 2131952370;
    public static int check_string_sign = 2131952371;
    public static int check_up_log = 2131952372;
    public static int checking_new_app_ver = 2131952373;
    public static int checknet_ing = 2131952374;
    public static int china = 2131952375;
    public static int china_86 = 2131952376;
    public static int china_name = 2131952377;
    public static int choose_and_picture_preview = 2131952378;
    public static int choose_category = 2131952379;
    public static int choose_enterprise_hint = 2131952380;
    public static int choose_enterprise_or = 2131952381;
    public static int choose_enterprise_produce = 2131952382;
    public static int choose_enterprise_scan = 2131952383;
    public static int choose_login_type = 2131952384;
    public static int choose_organization = 2131952385;
    public static int choose_picture_x = 2131952386;
    public static int choose_server = 2131952387;
    public static int choose_this_server = 2131952388;
    public static int classify_name = 2131952389;
    public static int clear = 2131952390;
    public static int clear_all_notice = 2131952391;
    public static int clear_all_notice_hint = 2131952392;
    public static int clear_all_notice_title = 2131952393;

    public static int clear_cache = 2131952395;
    public static int clear_content_after_exit = 2131952396;
    public static int clear_failed = 2131952397;
    public static int clear_friend_notice_hint = 2131952398;
    public static int clear_friend_notice_title = 2131952399;
    public static int clear_group_notice_hint = 2131952400;
    public static int clear_group_notice_title = 2131952401;
    public static int clear_history = 2131952402;
    public static int clear_search_cache = 2131952403;

    /**
     * clear_success is 2131952406 and clear_search_cache is 2131952403, so two values between them
     * have no name in this class. The same holds after clearing (2131952408), where 2131952410 is
     * skipped before close.
     */
    public static int clear_success = 2131952406;

    public static int clearing = 2131952408;
    public static int click_can_set_akey_id = 2131952409;

    public static int close = 2131952411;
    public static int close_auto_lock = 2131952412;

    public static int close_passcode_fail = 2131952414;
    public static int close_passcode_network_err = 2131952415;
    public static int close_passcode_succ = 2131952416;
    public static int close_vote = 2131952417;
    public static int closing_review_pls_wait = 2131952418;
    public static int closing_vote_pls_wait = 2131952419;
    public static int cloud_default_msg = 2131952420;
    /**
     * These suffixes are in string order, not numeric order, and the values follow the
     * declaration. So code_login_1 + 1 = 2131952422, which is code_login_10, not code_login_2
     * (2131952428). To get the n-th entry, look it up by name rather than computing an offset from
     * code_login_1.
     */
    public static int code_login_1 = 2131952421;
    public static int code_login_10 = 2131952422;
    public static int code_login_11 = 2131952423;
    public static int code_login_12 = 2131952424;
    public static int code_login_13 = 2131952425;
    public static int code_login_14 = 2131952426;
    public static int code_login_15 = 2131952427;
    public static int code_login_2 = 2131952428;
    public static int code_login_3 = 2131952429;
    public static int code_login_4 = 2131952430;
    public static int code_login_5 = 2131952431;
    public static int code_login_6 = 2131952432;
    public static int code_login_7 = 2131952433;
    public static int code_login_8 = 2131952434;
    public static int code_login_9 = 2131952435;
    public static int collect_fail = 2131952436;
    public static int collect_include_not_supported_msg = 2131952437;
    public static int collect_success = 2131952438;
    public static int collect_to_miyun = 2131952439;
    public static int collection_total_score_x = 2131952440;
    public static int color_colon = 2131952441;

    /**
     * comlaint_list_12 to comlaint_list_14 are 2131952443 to 2131952445 with no gap, and no
     * lower-numbered comlaint_list field is declared. Lookups by this prefix have to start at 12.
     */
    public static int comlaint_list_12 = 2131952443;
    public static int comlaint_list_13 = 2131952444;
    public static int comlaint_list_14 = 2131952445;

    public static int comm_not_support_in_session = 2131952446;

    public static int commit_apply = 2131952448;

    public static int committing = 2131952449;

    /**
     * This value is 16 above committing (2131952449). The gap shows that neighbouring declarations
     * can be far apart numerically, so no size can be assumed for the step between fields.
     */
    public static int common_msg_recepits = 2131952465;
    public static int communication_level = 2131952469;
    public static int communication_mode = 2131952470;

    public static int complain_one = 2131952471;

    /**
     * Entries 9 through 12 are declared under complain_submint_ and entries 1 through 8 under
     * complain_submit_. complain_submint_9 (2131952475) sits directly before complain_submit_1
     * (2131952476). Code that builds the name from an index must use the spelling that matches the
     * index.
     */
    public static int complain_submint_10 = 2131952472;
    public static int complain_submint_11 = 2131952473;
    public static int complain_submint_12 = 2131952474;
    public static int complain_submint_9 = 2131952475;

    public static int complain_submit_1 = 2131952476;
    public static int complain_submit_2 = 2131952477;
    public static int complain_submit_3 = 2131952478;
    public static int complain_submit_4 = 2131952479;
    public static int complain_submit_5 = 2131952480;
    public static int complain_submit_6 = 2131952481;
    public static int complain_submit_7 = 2131952482;
    public static int complain_submit_8 = 2131952483;
    public static int complain_submit_num = 2131952484;
    public static int complain_title = 2131952485;
    public static int complete = 2131952486;
    public static int conenct_to_vip_satellite = 2131952487;

    public static int conf_caller_quit_and_stop_conf = 2131952488;
    public static int conf_caller_quit_hint = 2131952489;
    public static int conf_caller_quit_only = 2131952490;

    public static int conf_handled_in_other_device_hint = 2131952491;

    public static int conf_sub_over_limit = 2131952492;
    public static int conf_sub_xx = 2131952493;

    public static int conference_sip_set = 2131952494;
    public static int confirm = 2131952495;

    public static int confirm_cancel = 2131952496;

    public static int confirm_modify = 2131952498;
    public static int confirm_send = 2131952499;
    public static int confirm_x = 2131952500;
    public static int connecting = 2131952501;
    public static int connecting_to_ptn_device = 2131952502;

    public static int connection_exception_bind_abkey_failure = 2131952503;
    public static int contacter = 2131952504;

    public static int contacts_groups_in = 2131952505;
    public static int contacts_groups_own = 2131952506;
    public static int contacts_linkman = 2131952507;
    public static int content_had_destoried = 2131952508;
    public static int content_too_long_can_not_send = 2131952509;
    public static int continue_broadcast = 2131952510;
    public static int continue_btn = 2131952511;
    public static int copy = 2131952512;
    public static int copy_delete_new_group = 2131952513;
    public static int copy_group = 2131952514;
    public static int copy_group_dialog_messag = 2131952515;
    public static int copy_new_group = 2131952516;
    public static int copy_success = 2131952517;
    public static int copy_success_tips = 2131952518;
    public static int copy_to_clipboard = 2131952519;
    public static int copying_group = 2131952520;
    public static int copying_mixin = 2131952521;

    /**
     * country_code_format is 2131952524, three above copying_mixin (2131952521). Two values in
     * between are not declared here, so iterating from the copy_ fields into the next name does
     * not step by one.
     */
    public static int country_code_format = 2131952524;

    public static int coupon = 2131952525;

    public static int coverage_detected_tips = 2131952526;
    public static int create_classify = 2131952527;
    public static int create_group_fail = 2131952528;

    public static int create_new_chat = 2131952529;
    public static int creating_group = 2131952530;

    public static int current_session = 2131952531;

    public static int custom_phone = 2131952532;
    public static int custom_service_session_hint = 2131952533;

    public static int date_format = 2131952535;

    public static int db_exception_msg_cant_display = 2131952536;

    public static int debuggable_hint = 2131952537;
    public static int debugger_connect_hint = 2131952538;

    public static int decrypting = 2131952539;

    public static int default_file_size = 2131952541;

    public static int default_passcode = 2131952543;
    public static int default_percent = 2131952544;
    public static int default_time = 2131952545;

    public static int delay_install = 2131952548;
    public static int delete = 2131952549;

    public static int delete_all_broadcast_message = 2131952550;
    public static int delete_all_desktop_session = 2131952551;
    public static int delete_all_download_records = 2131952552;
    public static int delete_all_group_notice = 2131952553;
    public static int delete_all_message = 2131952554;
    public static int delete_all_message_failed = 2131952555;
    public static int delete_all_message_success = 2131952556;
    public static int delete_all_user_notice = 2131952557;

    public static int delete_cache = 2131952559;

    public static int delete_customerservice_hint = 2131952560;
    public static int delete_failed = 2131952561;
    public static int delete_file = 2131952562;
    public static int delete_label = 2131952563;
    public static int delete_local = 2131952564;
    public static int delete_record = 2131952565;
    public static int delete_review = 2131952566;
    public static int delete_selected_file = 2131952567;
    public static int delete_session = 2131952568;
    public static int delete_success = 2131952569;
    public static int delete_user = 2131952570;
    public static int delete_user_confim = 2131952571;
    public static int delete_vote = 2131952572;
    public static int deleted_user = 2131952573;
    public static int deletion_failed = 2131952574;
    public static int deletion_successfully = 2131952575;
    public static int deling_user = 2131952576;
    public static int department = 2131952577;
    public static int department_input_hint = 2131952578;
    /**
     * Declaration order does not match value order here. duty_input_hint is 2131952679, which
     * falls between draft (2131952678) and duty_log (2131952680), not among the department fields
     * around it. Sorting these fields by value moves it.
     */
    public static int duty_input_hint = 2131952679;
    public static int des_unstablechat_confim = 2131952579;
    public static int deselect_all = 2131952580;
    public static int desing_group = 2131952581;
    /**
     * The same string ordering applies here. desktop_hint_1 is 2131952582 and desktop_hint_10 is
     * 2131952583, while desktop_hint_2 is 2131952587. Adding an index to desktop_hint_1 does not
     * give the matching numbered hint.
     */
    public static int desktop_hint_1 = 2131952582;
    public static int desktop_hint_10 = 2131952583;
    public static int desktop_hint_11 = 2131952584;
    public static int desktop_hint_12 = 2131952585;
    public static int desktop_hint_13 = 2131952586;
    public static int desktop_hint_2 = 2131952587;
    public static int desktop_hint_3 = 2131952588;
    public static int desktop_hint_4 = 2131952589;
    public static int desktop_hint_5 = 2131952590;
    public static int desktop_hint_6 = 2131952591;
    public static int desktop_hint_7 = 2131952592;
    public static int desktop_hint_8 = 2131952593;
    public static int desktop_hint_9 = 2131952594;
    public static int desktop_online = 2131952595;
    public static int dest_customerservice_hint = 2131952596;
    public static int destory = 2131952597;
    public static int destroy_group_all_messages = 2131952598;
    public static int destroy_group_all_messages_dialog_message = 2131952599;
    public static int destroy_group_all_messages_success = 2131952600;
    public static int destroy_person_counts = 2131952601;
    public static int destroy_receipts = 2131952602;
    public static int detail_notification_mucroom_request_accepted_receiver = 2131952603;
    public static int detail_notification_mucroom_request_rejected_receiver = 2131952604;
    public static int details_approval_reject = 2131952605;
    public static int details_approval_to_complete = 2131952606;
    public static int device_detail_force_out = 2131952607;
    /**
     * The seven device_info values run without a gap from 2131952608 to 2131952614. Index
     * arithmetic from device_info_1 matches the names for the shown values only because all seven
     * suffixes are single digits.
     */
    public static int device_info_1 = 2131952608;
    public static int device_info_2 = 2131952609;
    public static int device_info_3 = 2131952610;
    public static int device_info_4 = 2131952611;
    public static int device_info_5 = 2131952612;
    public static int device_info_6 = 2131952613;
    public static int device_info_7 = 2131952614;

    public static int dialog_bind_tips = 2131952617;
    public static int dialog_bind_title = 2131952618;

    public static int dialog_clearcache_end_tip = 2131952619;

    public static int dialog_clearcache_success = 2131952620;
    public static int dialog_clearcache_total_size = 2131952621;
    public static int dialog_delete_local_msg = 2131952622;

    public static int dialog_error_expedite = 2131952623;
    public static int dialog_forward_message = 2131952624;
    public static int dialog_group_destroy_alert = 2131952625;

    public static int dialog_processbar_delete = 2131952627;
    public static int dialog_processbar_search = 2131952628;
    public static int dialog_recommend_card = 2131952629;

    public static int dialog_set_later = 2131952631;
    public static int dialog_set_now = 2131952632;
    public static int dialog_set_pwd_first = 2131952633;
    public static int dialog_share_card = 2131952634;
    public static int dialog_share_content = 2131952635;

    public static int dialog_trust_dev_tips = 2131952637;
    public static int disconnect_bluetooth_device_hint = 2131952638;
    public static int discover_server_unavailable = 2131952639;
    public static int discovery_service_addr = 2131952640;
    public static int discovery_service_addr_config = 2131952641;
    public static int discovery_service_addr_config_hint = 2131952642;
    public static int dismiss = 2131952643;
    public static int dissolution = 2131952644;
    public static int dissolution_group = 2131952645;
    public static int dissolution_group_btn = 2131952646;
    public static int dlp = 2131952647;

    public static int dlp_access_user = 2131952648;
    public static int dlp_direct_send = 2131952649;
    public static int dlp_dlp_dialog_file_size = 2131952650;
    public static int dlp_dlp_dialog_tile = 2131952651;
    public static int dlp_file_preview_not_supported = 2131952652;
    public static int dlp_full_access = 2131952653;
    public static int dlp_message = 2131952654;

    public static int do_clear_all_msg_op_in_oss = 2131952655;
    public static int do_clear_all_msg_op_in_other_device = 2131952656;
    public static int do_delete = 2131952657;
    public static int do_not_send = 2131952658;

    public static int do_review_hint = 2131952659;
    public static int do_reviewing = 2131952660;
    /**
     * do_sign_later is 2131952662, skipping 2131952661 after do_reviewing. Do not assume the do_
     * fields form an unbroken run.
     */
    public static int do_sign_later = 2131952662;
    public static int do_voting = 2131952663;

    /**
     * does_not_support_security_session and its _timer variant are 2131952665 and 2131952666,
     * adjacent because the second name extends the first. 2131952664 has no name between do_voting
     * and these.
     */
    public static int does_not_support_security_session = 2131952665;

    public static int does_not_support_security_session_timer = 2131952666;

    public static int dont_need = 2131952667;
    public static int download_and_install = 2131952668;
    public static int download_complete = 2131952669;
    public static int download_failed = 2131952670;
    public static int download_file_before_collect = 2131952671;
    public static int download_file_before_forward = 2131952672;
    public static int download_record = 2131952673;
    public static int download_transform = 2131952674;
    public static int downloaderr = 2131952675;
    public static int downloading = 2131952676;
    public static int downloading_xx_file = 2131952677;
    public static int draft = 2131952678;
    public static int duty_log = 2131952680;

    public static int duty_txt_size_nothing = 2131952681;

    public static int edit_label = 2131952683;
    public static int eidt_wait = 2131952684;
    public static int ejected = 2131952686;
    public static int emoticon_add_complete = 2131952687;
    public static int emoticon_add_delete = 2131952688;
    public static int emoticon_add_delete_num = 2131952689;
    public static int emoticon_add_edit = 2131952690;
    public static int emoticon_add_failed = 2131952691;
    public static int emoticon_add_hint = 2131952692;
    public static int emoticon_add_num = 2131952693;
    public static int emoticon_add_success = 2131952694;
    public static int emoticon_add_sure_delete = 2131952695;
    public static int emoticon_add_title = 2131952696;
    public static int emoticon_choose_out = 2131952697;
    public static int emoticon_msg_add = 2131952698;
    public static int empty_review = 2131952699;
    public static int encrypt_finish_wait_upload = 2131952700;
    public static int encrypt_flag = 2131952701;
    public static int encrypted_call = 2131952702;
    public static int encrypted_msg = 2131952703;
    public static int encrypted_phone = 2131952704;
    public static int encrypting = 2131952705;
    public static int end_call = 2131952706;
    public static int end_review = 2131952707;
    public static int ensure = 2131952708;
    public static int ensure_choose_this_server = 2131952709;

    /**
     * ensure_do_multi_collect starts at 2131952712, leaving 2131952710 and 2131952711 unnamed
     * after ensure_choose_this_server (2131952709). The four ensure_do_multi_ fields then run
     * without a gap to 2131952715.
     */
    public static int ensure_do_multi_collect = 2131952712;
    public static int ensure_do_multi_delete = 2131952713;
    public static int ensure_do_multi_remote_destroy = 2131952714;
    public static int ensure_do_multi_transmit = 2131952715;

    public static int ensure_revoke_ca_reminder = 2131952716;

    public static int ensure_submit = 2131952717;

    public static int ensure_transfer_to_x = 2131952718;

    public static int ensure_update_ca_reminder = 2131952719;

    public static int ensure_x_x = 2131952720;

    public static int enter_bot = 2131952721;

    public static int enter_channel = 2131952722;
    public static int enter_password = 2131952723;

    public static int enter_project_mode = 2131952724;

    public static int enter_secret_friends_list_after_click = 2131952725;

    public static int enterprise_address_book = 2131952726;
    public static int enterprise_sms_invite_link = 2131952727;

    /**
     * error_qr_code_type (2131952749) follows enterprise_sms_invite_link (2131952727) with 21
     * values unnamed in between. The fields here are a subset of the numeric range, not the whole
     * of it.
     */
    public static int error_qr_code_type = 2131952749;
    public static int error_sms_code_input_again = 2131952750;
    public static int error_time = 2131952751;
    public static int et_hint_input = 2131952752;
    public static int et_optional = 2131952753;
    public static int exclude_in_group_cannt_snd_card_msg = 2131952754;
    public static int exit = 2131952755;
    public static int exit_app_click_again = 2131952756;
    public static int exit_group_btn = 2131952757;
    public static int exit_group_hint_for_transfer_group = 2131952758;
    public static int exit_project_mode = 2131952759;

    public static int exiting = 2131952761;
    public static int exiting_mixin = 2131952762;

    /**
     * This value is 54 above exiting_mixin (2131952762), the largest gap in this class. Any range
     * check built from the first and last field must not assume every value inside the range has a
     * name.
     */
    public static int expense = 2131952816;
    public static int explain_attachment = 2131952817;
    public static int explore_hint = 2131952818;

    public static int export_csv = 2131952821;

    public static int export_the_topic = 2131952822;
    public static int exported_topic_file_name = 2131952823;
    public static int exporting = 2131952824;
    /**
     * fa_lai is 2131952826, and failed follows at 2131952830. Three values in between have no
     * name, so the last few fields are not contiguous either.
     */
    public static int fa_lai = 2131952826;
    /**
     * This is the largest value declared here, 2131952832. It leaves 2147483647 - 2131952832 =
     * 15530815 before Integer.MAX_VALUE. Adding an offset larger than that to any of these ints
     * wraps to a negative number.
     */
    public static int failed = 2131952830;
    public static int failed_to_insert_image = 2131952831;
    public static int failed_to_load_file = 2131952832;
}
