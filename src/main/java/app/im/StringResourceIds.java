package app.im;

/**
 * Holder for integer identifiers, one public static int per name; it has no methods and no
 * instance state. The class is abstract, so it cannot be instantiated directly. The fields are
 * read only through static access. None of the fields is final, which has three consequences in
 * Java. First, the values are not compile-time constants, so the compiler does not inline them
 * into callers. Second, they cannot serve as case labels in a switch statement. Third, an
 * assignment from any code changes the value every later reader sees. Down the whole list, the
 * values strictly increase, and the names are in plain character-code order, so each entry's value
 * is unique. Neither the values nor the order run without gaps. Look an identifier up by its field
 * name; never compute it from a neighbour's value or from a position in this list.
 */
public abstract class StringResourceIds {
	// Properties declared in StringResourceIds
	public static int Login_failed_hint_23 = 2131951616;
	/**
	 * Character-code order puts uppercase letters first, then the underscore, then lowercase
	 * letters. That is why Login_failed_hint_23 (2131951616) comes before _15s (2131951617), and
	 * _86 (2131951618) comes before every lowercase name. A name that starts with a digit is not a
	 * legal Java identifier, and the leading underscore keeps _15s and _86 legal.
	 */
	public static int _15s = 2131951617;
	public static int _86 = 2131951618;
	/**
	 * This entry and the next one are not adjacent in value. aapproval_notification_list_agreed is
	 * 2131951619 and abkey is 2131951647, so the 27 values from 2131951620 to 2131951646 have no
	 * field here. Adding one to a field's value does not reliably give the next field.
	 */
	public static int aapproval_notification_list_agreed = 2131951619;
	public static int abkey = 2131951647;
	public static int abkey_address = 2131951648;
	public static int abkey_connection_failure = 2131951649;
	public static int abkey_connection_successful = 2131951650;
	public static int abkey_connectioning = 2131951651;
	public static int abkey_default_name = 2131951652;
	public static int abkey_disconnected = 2131951653;
	public static int abkey_found = 2131951654;
	public static int abkey_hint_open_scan_switch = 2131951655;
	public static int abkey_initing_hint = 2131951656;
	public static int abkey_key_hint = 2131951657;
	public static int abkey_lock_switch_error = 2131951658;
	public static int abkey_lookfor_confirm = 2131951659;
	public static int abkey_lookfor_dialog_content = 2131951660;
	public static int abkey_lookfor_failure = 2131951661;
	public static int abkey_lookfor_successful = 2131951662;
	public static int abkey_modifydevicename = 2131951663;
	public static int abkey_modifydevicename_error_1 = 2131951664;
	public static int abkey_modifydevicename_error_2 = 2131951665;
	public static int abkey_not_office_unlock = 2131951666;
	public static int abkey_notbind_operation_hint = 2131951667;
	public static int abkey_other_unbinding_notify = 2131951668;
	public static int abkey_reconnection_exception = 2131951669;
	public static int abkey_scan_switch_error = 2131951670;
	public static int abkey_setname_failure = 2131951671;
	public static int abkey_shell = 2131951672;
	public static int abkey_unbind_error = 2131951673;
	public static int abkey_update_down_firmware_error = 2131951674;
	public static int abkey_update_downing_firmware = 2131951675;
	public static int abkey_update_hint = 2131951676;
	public static int abkey_update_is_new = 2131951677;
	public static int abkey_update_is_support_new = 2131951678;
	public static int abkey_update_success = 2131951679;
	public static int abkey_updateing = 2131951680;
	public static int about = 2131951681;
	public static int about_boxtalk = 2131951682;
	/**
	 * about_boxtalk is 2131951682 and accept_call is 2131951684; 2131951683 has no field here.
	 * Single skipped values like this also occur at 2131951694 and between 2131951708 and
	 * 2131951711.
	 */
	public static int accept_call = 2131951684;
	public static int account_apply = 2131951685;
	public static int account_deactivated = 2131951686;
	public static int account_delete_dialog = 2131951687;
	public static int account_lock = 2131951688;
	public static int account_name_should_not_be_null = 2131951689;
	public static int add = 2131951690;
	public static int add_address_as_your_friend = 2131951691;
	public static int add_again = 2131951692;
	public static int add_all_message_read = 2131951693;
	public static int add_asim_me = 2131951695;
	public static int add_attention_list = 2131951696;
	public static int add_attention_list_success = 2131951697;
	public static int add_attention_success = 2131951698;
	public static int add_complaint = 2131951699;
	public static int add_count_me = 2131951700;
	public static int add_index = 2131951701;
	public static int add_label = 2131951702;
	public static int add_miyun_classify = 2131951703;
	public static int add_new_user = 2131951704;
	public static int add_new_user_failure = 2131951705;
	public static int add_new_user_who_is_requested = 2131951706;
	public static int add_new_usjoin_directer_failure = 2131951707;
	public static int add_phone_contact = 2131951708;
	public static int add_success = 2131951711;
	public static int add_user = 2131951712;
	public static int add_user_req = 2131951713;
	public static int add_user_tips_hint = 2131951714;
	public static int add_user_title = 2131951715;
	public static int address = 2131951716;
	public static int address_book = 2131951717;
	public static int address_book_empty_hint = 2131951718;
	public static int adduser_btn = 2131951719;
	/**
	 * This is the largest jump in the list. adduser_btn is 2131951719 and agree is 2131951836, so
	 * the 116 values from 2131951720 to 2131951835 have no field. A range check such as "between
	 * the first and last add_ entry" would therefore cover values that belong to no name in this
	 * class.
	 */
	public static int agree = 2131951836;
	public static int agree_et_hint = 2131951837;
	public static int agreement_bases = 2131951838;
	public static int agreement_bases_bonchat = 2131951839;
	public static int agreement_bases_new = 2131951840;
	public static int agreement_title = 2131951841;
	public static int ai_default_hint = 2131951842;
	public static int ai_finding = 2131951843;
	public static int ai_no_answer = 2131951844;
	public static int ai_reply = 2131951845;
	public static int ai_use = 2131951846;
	public static int ai_waitting_hint = 2131951847;
	public static int ak_cloud = 2131951848;
	public static int ak_cloud_overflow = 2131951849;
	public static int ak_group_cloud_overflow = 2131951850;
	public static int ak_single_cloud_overflow = 2131951852;
	public static int akey_bind = 2131951853;
	public static int akey_bind_succ = 2131951854;
	public static int akey_binding_notify = 2131951855;
	public static int akey_binding_notify_2 = 2131951856;
	public static int akey_binding_on_binded_akey_failed = 2131951857;
	public static int akey_detached = 2131951858;
	public static int akey_lookfor = 2131951859;
	public static int akey_no_office = 2131951860;
	public static int akey_offline_status = 2131951861;
	public static int akey_online_status = 2131951862;
	public static int akey_sn = 2131951863;
	public static int akey_status = 2131951864;
	public static int akey_unbind = 2131951865;
	public static int akey_unbind_error = 2131951866;
	public static int akey_unbind_succ = 2131951867;
	public static int akey_unbinding_notify = 2131951868;
	public static int akey_unbinding_other_notify = 2131951869;
	public static int akey_update = 2131951870;
	public static int alert_hint_open_notification = 2131951871;
	public static int all_burn = 2131951872;
	public static int all_destroy = 2131951873;
	public static int all_group_member = 2131951874;
	public static int all_group_member_no = 2131951875;
	public static int all_pic = 2131951876;
	public static int all_public = 2131951877;
	public static int all_read = 2131951878;
	public static int all_send_card = 2131951879;
	public static int all_unburn = 2131951880;
	public static int all_undestroy = 2131951881;
	public static int all_unread = 2131951882;
	public static int allow_explore_and_find = 2131951883;
	public static int allow_members_vote = 2131951884;
	public static int allow_remote_destroy = 2131951885;
	public static int allow_search_by_akey_id = 2131951886;
	public static int already = 2131951887;
	public static int always = 2131951888;
	public static int android_m_can_use_only = 2131951889;
	public static int annotation_content_has_not_been_modified = 2131951891;
	public static int apk_is_broken = 2131951892;
	public static int apoint = 2131951893;
	public static int app_backend_dialog_cancel = 2131951894;
	public static int app_backend_dialog_msg = 2131951895;
	public static int app_backend_dialog_ok = 2131951896;
	public static int app_backend_dialog_title = 2131951897;
	public static int app_en_name_in_version = 2131951898;
	public static int app_lock_abk = 2131951899;
	public static int app_lock_close = 2131951900;
	public static int app_lock_pattern = 2131951901;
	/**
	 * app_lock_pattern is 2131951901 and app_name is 2131951907, so five values (2131951902 to
	 * 2131951906) are skipped. Count-based arithmetic over this block is off by five.
	 */
	public static int app_name = 2131951907;
	public static int app_not_online_please_wait = 2131951909;
	public static int app_run_bg_hint = 2131951910;
	public static int app_too_old = 2131951911;
	public static int app_upgradle_hint_title = 2131951912;
	public static int applicant_x = 2131951914;
	public static int apply_info_query = 2131951915;
	public static int apply_info_remark_overflow_hint = 2131951916;
	public static int apply_status_x = 2131951917;
	public static int apply_success = 2131951918;
	public static int applying = 2131951919;
	public static int approval_agree = 2131951920;
	public static int approval_confirm_agree = 2131951921;
	public static int approval_confirm_reject = 2131951922;
	public static int approval_created_byme = 2131951923;
	public static int approval_detail = 2131951924;
	public static int approval_details_seq = 2131951925;
	public static int approval_details_undo = 2131951926;
	public static int approval_manage = 2131951927;
	public static int approval_notification_hint = 2131951928;
	public static int approval_notification_hint_agreed = 2131951929;
	public static int approval_notification_hint_so_agreed = 2131951930;
	public static int approval_notification_list_agreed_cc = 2131951931;
	public static int approval_notification_rejected = 2131951932;
	public static int approval_opinion = 2131951933;
	public static int approval_opintion_turn_over = 2131951934;
	public static int approval_parallel = 2131951935;
	public static int approval_reason_overflow_hint = 2131951936;
	public static int approval_reject = 2131951937;
	public static int approval_rejected = 2131951938;
	public static int approval_step_by_step = 2131951939;
	public static int approval_undone = 2131951940;
	public static int approval_withdraw = 2131951941;
	public static int approved_by_me = 2131951942;
	public static int apprpval_copy = 2131951944;
	public static int article_load_failed = 2131951948;
	public static int article_msg = 2131951949;
	public static int article_not_support_in_session = 2131951950;
	public static int asck_bind_safetycard = 2131951951;
	public static int asck_card = 2131951952;
	public static int asck_insert_safetycard = 2131951953;
	public static int asck_no_permission = 2131951954;
	public static int asck_not_found = 2131951955;
	public static int asck_open = 2131951956;
	public static int asck_safetycard_different = 2131951957;
	public static int asck_unbind = 2131951958;
	public static int asck_unbind_safetycard = 2131951959;
	public static int asimId_used = 2131951960;
	public static int asim_group_text = 2131951961;
	public static int asim_id_colon = 2131951962;
	public static int asim_little_secret = 2131951963;
	public static int asim_little_type_unknown = 2131951964;
	public static int asim_org_text = 2131951965;
	public static int asimid = 2131951966;
	public static int asimid_modify_hint = 2131951967;
	public static int asimid_modify_success = 2131951968;
	public static int asimid_modify_success_and_send = 2131951969;
	public static int asimid_node = 2131951970;
	public static int asimid_not_set = 2131951971;
	public static int asimid_not_set_long = 2131951972;
	public static int asimid_t = 2131951973;
	public static int askey = 2131951974;
	public static int assed = 2131951975;
	public static int at_fromat = 2131951976;
	public static int atkey = 2131951977;
	public static int attach = 2131951978;
	public static int attach_choose_again = 2131951979;
	public static int attach_downloading_hint = 2131951980;
	public static int attach_upload_hint = 2131951981;
	public static int attach_upload_xx = 2131951982;
	public static int attachment_can_not_upload = 2131951983;
	public static int attachment_can_not_upload_x = 2131951984;
	public static int attachment_count_overflow_x = 2131951985;
	public static int attachment_is_upload_failed_please_upload_again = 2131951986;
	public static int attachment_is_uploading_pls_wait = 2131951987;
	public static int attachment_upload_failed_x = 2131951988;
	public static int atten_msg_article_hint = 2131951989;
	public static int attention_msg_mode = 2131951990;
	public static int audio_conf = 2131951991;
	public static int audio_has_saved_as = 2131951992;
	public static int audio_msg_x = 2131951993;
	public static int aukey = 2131951994;
	public static int author_device_code = 2131951996;
	public static int authorized_device = 2131951997;
	public static int avatar_uploading = 2131951999;
	public static int axt_pwd_calculator = 2131952000;
	public static int axt_pwd_matcher = 2131952001;
	public static int back = 2131952002;
	public static int back_to_root = 2131952003;
	public static int bad_net_video_will_terminate = 2131952005;
	public static int bad_network_environment = 2131952006;
	public static int ban_reason = 2131952007;
	public static int ban_speak = 2131952008;
	public static int ban_time = 2131952009;
	public static int batch_processing_msg_overflow_hint = 2131952010;
	public static int be_as_box_owner = 2131952011;
	public static int beep_change_account = 2131952012;
	public static int beep_continue_register = 2131952013;
	public static int beep_currency = 2131952014;
	public static int beep_enterprise_choose = 2131952015;
	public static int beep_feedback = 2131952016;
	public static int beep_feedback_btn = 2131952017;
	public static int beep_feedback_input = 2131952018;
	public static int beep_has_count = 2131952019;
	public static int beep_input_go = 2131952020;
	public static int beep_input_name = 2131952021;
	public static int beep_set_code = 2131952022;
	public static int beep_set_feedback = 2131952023;
	public static int beep_set_share = 2131952024;
	public static int before_share_you_should_open_sec_mode = 2131952025;
	public static int bonchat_basic = 2131952026;
	public static int bonchat_choose_server_hint = 2131952027;
	public static int bonchat_choose_server_input_hint = 2131952028;
	public static int bonchat_create_give_up_title = 2131952029;
	public static int bonchat_hint_register = 2131952030;
	public static int bonchat_login_agree_head_hint = 2131952031;
	public static int bonchat_login_agree_head_hint_new = 2131952032;
	public static int bonchat_login_forget_pwd = 2131952033;
	public static int bonchat_login_input = 2131952034;
	public static int bonchat_login_input_password = 2131952035;
	public static int bonchat_login_input_phone = 2131952036;
	public static int bonchat_login_input_sms = 2131952037;
	public static int bonchat_login_title = 2131952038;
	public static int bonchat_login_type_password = 2131952039;
	public static int bonchat_login_type_sms = 2131952040;
	public static int bonchat_mine_edit_profile = 2131952041;
	public static int bonchat_point = 2131952042;
	public static int bonchat_profile_title = 2131952043;
	public static int bonchat_register_btn = 2131952044;
	public static int bonchat_register_confirm_password_hint = 2131952045;
	public static int bonchat_register_nick_hint = 2131952046;
	public static int bonchat_register_rule_hint = 2131952047;
	public static int bonchat_register_send_sms = 2131952048;
	public static int bonchat_register_send_sms_again = 2131952049;
	public static int bonchat_register_title = 2131952050;
	public static int bonchat_reset_pwd_confirm_hint = 2131952051;
	public static int bonchat_reset_pwd_success = 2131952052;
	public static int bonchat_sign_title = 2131952053;
	public static int bot = 2131952054;
	public static int bot_card = 2131952055;
	public static int bot_des = 2131952056;
	public static int bot_id = 2131952057;
	public static int bot_id_colon = 2131952058;
	public static int bot_intro = 2131952059;
	public static int bot_msg_title = 2131952060;
	public static int bot_name = 2131952061;
	public static int bot_org = 2131952062;
	public static int bot_qr_code = 2131952063;
	/**
	 * bot_qr_code is 2131952063 and box_add_1 is 2131952070, a gap of six values. box_add_1 to
	 * box_add_6 are then consecutive (2131952070 to 2131952075), and box_connect_1 follows
	 * directly at 2131952076.
	 */
	public static int box_add_1 = 2131952070;
	public static int box_add_2 = 2131952071;
	public static int box_add_3 = 2131952072;
	public static int box_add_4 = 2131952073;
	public static int box_add_5 = 2131952074;
	public static int box_add_6 = 2131952075;
	public static int box_connect_1 = 2131952076;
	public static int box_connect_2 = 2131952077;
	public static int box_connect_3 = 2131952078;
	public static int box_connect_4 = 2131952079;
	/**
	 * Numeric suffixes sort as text, not as numbers. box_content_10 (2131952080) has the lowest
	 * value in this group, and box_content_9 (2131952138) has the highest. So box_content_N cannot
	 * be found by adding N to a base value. For example, box_content_10 minus 10 gives 2131952070,
	 * which is box_add_1.
	 */
	public static int box_content_10 = 2131952080;
	public static int box_content_11 = 2131952081;
	public static int box_content_12 = 2131952082;
	public static int box_content_13 = 2131952083;
	public static int box_content_14 = 2131952084;
	public static int box_content_15 = 2131952085;
	public static int box_content_16 = 2131952086;
	public static int box_content_17 = 2131952087;
	public static int box_content_18 = 2131952088;
	public static int box_content_19 = 2131952089;
	public static int box_content_20 = 2131952090;
	public static int box_content_21 = 2131952091;
	public static int box_content_22 = 2131952092;
	public static int box_content_23 = 2131952093;
	public static int box_content_24 = 2131952094;
	public static int box_content_25 = 2131952095;
	public static int box_content_26 = 2131952096;
	public static int box_content_27 = 2131952097;
	public static int box_content_28 = 2131952098;
	public static int box_content_29 = 2131952099;
	public static int box_content_30 = 2131952100;
	public static int box_content_31 = 2131952101;
	public static int box_content_32 = 2131952102;
	public static int box_content_33 = 2131952103;
	public static int box_content_34 = 2131952104;
	public static int box_content_35 = 2131952105;
	public static int box_content_36 = 2131952106;
	public static int box_content_37 = 2131952107;
	public static int box_content_38 = 2131952108;
	public static int box_content_39 = 2131952109;
	public static int box_content_40 = 2131952110;
	public static int box_content_41 = 2131952111;
	public static int box_content_42 = 2131952112;
	public static int box_content_43 = 2131952113;
	public static int box_content_44 = 2131952114;
	public static int box_content_45 = 2131952115;
	public static int box_content_46 = 2131952116;
	public static int box_content_47 = 2131952117;
	public static int box_content_48 = 2131952118;
	public static int box_content_49 = 2131952119;
	/**
	 * box_content_5 comes after box_content_49 because the character 5 sorts after 4. Its value is
	 * 2131952120, one more than box_content_49 (2131952119) and forty more than box_content_10.
	 */
	public static int box_content_5 = 2131952120;
	public static int box_content_50 = 2131952121;
	public static int box_content_51 = 2131952122;
	public static int box_content_52 = 2131952123;
	public static int box_content_53 = 2131952124;
	public static int box_content_54 = 2131952125;
	public static int box_content_55 = 2131952126;
	public static int box_content_56 = 2131952127;
	public static int box_content_57 = 2131952128;
	public static int box_content_58 = 2131952129;
	public static int box_content_59 = 2131952130;
	/**
	 * box_content_6 (2131952131) sits between box_content_59 (2131952130) and box_content_60
	 * (2131952132) for the same reason. Iterating the group by suffix number visits the values out
	 * of order.
	 */
	public static int box_content_6 = 2131952131;
	public static int box_content_60 = 2131952132;
	public static int box_content_61 = 2131952133;
	public static int box_content_62 = 2131952134;
	public static int box_content_63 = 2131952135;
	/**
	 * box_content_7 to box_content_9 hold the last three values of the group (2131952136 to
	 * 2131952138). They are also the largest, despite having the smallest suffixes.
	 */
	public static int box_content_7 = 2131952136;
	public static int box_content_8 = 2131952137;
	public static int box_content_9 = 2131952138;
	public static int box_invite_hint = 2131952139;
	public static int box_off_line_hint = 2131952140;
	public static int boxtalk_about = 2131952141;
	public static int boxtalk_activited_hint = 2131952142;
	public static int boxtalk_activited_reselect = 2131952143;
	public static int boxtalk_activited_start = 2131952144;
	public static int boxtalk_activited_title_online = 2131952145;
	public static int boxtalk_activited_title_unline = 2131952146;
	public static int boxtalk_btn_join = 2131952147;
	public static int boxtalk_change_login_type_akey = 2131952148;
	public static int boxtalk_change_login_type_phone = 2131952149;
	public static int boxtalk_chech_phone = 2131952150;
	public static int boxtalk_chech_phone_hint = 2131952151;
	public static int boxtalk_check = 2131952152;
	public static int boxtalk_check_master = 2131952153;
	public static int boxtalk_check_master_hint = 2131952154;
	public static int boxtalk_connect_blue = 2131952155;
	public static int boxtalk_connect_gray = 2131952156;
	public static int boxtalk_connect_start = 2131952157;
	public static int boxtalk_connect_success_start = 2131952158;
	public static int boxtalk_connect_success_title = 2131952159;
	public static int boxtalk_connect_title = 2131952160;
	public static int boxtalk_connect_title_hint = 2131952161;
	public static int boxtalk_connect_try = 2131952162;
	public static int boxtalk_input_name = 2131952163;
	public static int boxtalk_invite_1 = 2131952164;
	public static int boxtalk_invite_2 = 2131952165;
	public static int boxtalk_invite_3 = 2131952166;
	public static int boxtalk_invite_4 = 2131952167;
	public static int boxtalk_manage_1 = 2131952168;
	/**
	 * In text order, boxtalk_manage_10 directly follows boxtalk_manage_1. The values are
	 * 2131952168 for _1 and 2131952169 for _10, so suffix 1 and suffix 10 differ by only one in
	 * value.
	 */
	public static int boxtalk_manage_10 = 2131952169;
	public static int boxtalk_manage_11 = 2131952170;
	public static int boxtalk_manage_12 = 2131952171;
	public static int boxtalk_manage_13 = 2131952172;
	public static int boxtalk_manage_14 = 2131952173;
	public static int boxtalk_manage_15 = 2131952174;
	public static int boxtalk_manage_16 = 2131952175;
	public static int boxtalk_manage_17 = 2131952176;
	public static int boxtalk_manage_18 = 2131952177;
	public static int boxtalk_manage_19 = 2131952178;
	/**
	 * boxtalk_manage_2 is 2131952179, one more than boxtalk_manage_19 (2131952178). Any loop from
	 * 1 to 23 that derives values from the suffix picks the wrong entries from _2 onward.
	 */
	public static int boxtalk_manage_2 = 2131952179;
	public static int boxtalk_manage_20 = 2131952180;
	public static int boxtalk_manage_21 = 2131952181;
	public static int boxtalk_manage_22 = 2131952182;
	public static int boxtalk_manage_23 = 2131952183;
	/**
	 * boxtalk_manage_3 to boxtalk_manage_9 take the consecutive values 2131952184 to 2131952190.
	 * The group ends with _9, not with _23.
	 */
	public static int boxtalk_manage_3 = 2131952184;
	public static int boxtalk_manage_4 = 2131952185;
	public static int boxtalk_manage_5 = 2131952186;
	public static int boxtalk_manage_6 = 2131952187;
	public static int boxtalk_manage_7 = 2131952188;
	public static int boxtalk_manage_8 = 2131952189;
	public static int boxtalk_manage_9 = 2131952190;
	public static int boxtalk_manager_pwd_hint = 2131952191;
	public static int boxtalk_manager_pwd_title = 2131952192;
	public static int boxtalk_no_use = 2131952193;
	public static int boxtalk_off_line = 2131952194;
	public static int boxtalk_request_audio = 2131952195;
	public static int boxtalk_request_camera = 2131952196;
	public static int boxtalk_request_store = 2131952197;
	public static int boxtalk_scan_failed_hint = 2131952198;
	public static int boxtalk_scan_title = 2131952199;
	public static int boxtalk_set_password = 2131952200;
	public static int boxtalk_success_go = 2131952201;
	public static int boxtalk_success_hint = 2131952202;
	public static int boxtalk_success_title = 2131952203;
	public static int boxtalk_use_id_login = 2131952204;
	public static int boxtalk_welcome_join = 2131952205;
	public static int boxtalk_welcome_login = 2131952206;
	public static int boxtalk_welcome_register = 2131952207;
	public static int broadcast = 2131952208;
	public static int broadcast_count_hint = 2131952209;
	public static int broadcast_id = 2131952210;
	public static int broadcast_message = 2131952211;
	public static int broadcasting = 2131952212;
	public static int broken_media_file = 2131952213;
	public static int broken_media_video_file = 2131952214;
	/**
	 * broken_media_video_file is 2131952214 and btn_send_the_application is 2131952218; three
	 * values are skipped.
	 */
	public static int btn_send_the_application = 2131952218;
	public static int btn_sign_open = 2131952219;
	public static int built_in_atkey = 2131952220;
	public static int bulk_recalled = 2131952221;
	public static int burn_after_read_msg_title = 2131952222;
	public static int burn_message_read = 2131952223;
	public static int burn_mode = 2131952224;
	public static int burn_more = 2131952225;
	public static int burn_not_support_in_session = 2131952226;
	public static int burn_preson_counts = 2131952227;
	public static int burn_time_x = 2131952228;
	public static int ca_id = 2131952229;
	public static int ca_id_hint = 2131952230;
	public static int ca_install = 2131952231;
	public static int ca_name = 2131952232;
	public static int ca_name_hint = 2131952233;
	/**
	 * Last entry and highest value in the class (2131952234). The range spans 2131951616 to
	 * 2131952234, which is 619 values, and fewer fields than that exist here. The number of fields
	 * cannot be derived from the first and last values.
	 */
	public static int ca_phone = 2131952234;
}
