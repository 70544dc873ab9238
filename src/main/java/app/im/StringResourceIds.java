/*
 * Maps several thousand field names to fixed int values in an abstract holder whose only members
 * are public static int fields, each set by its initializer when the class is first initialized.
 * Callers read a field such as StringResourceIds.cancel and pass the int on; the class does no
 * lookup, formatting or checking itself. Fields are declared in ASCII order of their names, and
 * values mostly climb with that order from 2131951616 to 2131956070, with jumps and a field out of
 * sequence. No field is final, so any code can reassign one, and none is a compile-time constant.
 */
package app.im;

/**
 * Being abstract, the class cannot be created with new, though a subclass could still be declared;
 * since every member shown is static, there is nothing per instance to create anyway. Reading or
 * writing any field counts as first active use under the Java language rules, which initializes
 * the class once per class loader and runs all the initializers in declaration order before that
 * access completes. From then on each field keeps its value until some code assigns a new one,
 * because none is final.
 */
public abstract class StringResourceIds {
	// Properties declared in StringResourceIds
	public static int Login_failed_hint_23 = 2131951616;
	/**
	 * _15s and _86 sort after Login_failed_hint_23 and before the lowercase names because ordering
	 * is by character code: 'L' is 76, '_' is 95 and 'a' is 97. Their values 2131951617 and
	 * 2131951618 each rise by one from the 2131951616 held by Login_failed_hint_23, so at the head
	 * of the table numeric order and text order agree. A field added by hand keeps the two in step
	 * only if both its name and its value are placed by that same rule.
	 */
	public static int _15s = 2131951617;
	/**
	 * A Java identifier may begin with an underscore but not with a digit, so a name led by digits
	 * such as _86 needs that underscore to compile. The leading underscore also decides where it
	 * sorts: ahead of every name that starts with a lowercase letter, but after any name starting
	 * with an uppercase one.
	 */
	public static int _86 = 2131951618;
	/**
	 * aapproval_notification_list_agreed sorts before abkey because its second character 'a' is
	 * below 'b'. It is a separate field from approval_notification_list_agreed_cc further down,
	 * which holds 2131951931, so the two spellings give different ids and a comparison against one
	 * will not match the other.
	 */
	public static int aapproval_notification_list_agreed = 2131951619;
	/**
	 * The value jumps from 2131951619 on the previous field to 2131951647 here, a step of 28, so
	 * no neighbouring field holds the 27 integers in between. Code that walks ids by adding one,
	 * or that turns a value into an index by subtracting 2131951616, meets holes: abkey would map
	 * to index 31 although it is only the fifth field declared.
	 */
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
	/**
	 * From abkey at 2131951647 through the field holding 2131951682 each value is exactly one
	 * above the previous one: 36 fields over a span of 35. Inside such a run the difference of two
	 * values equals the difference of their positions, but that stops holding at the next jump,
	 * where accept_call takes 2131951684.
	 */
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
	 * accept_call takes 2131951684, leaving 2131951683 unused after the previous field. Text order
	 * still holds, since 'abo' sorts before 'acc' because 'b' (98) is below 'c' (99); only the
	 * values carry the skip, so neither a position nor a name predicts an exact value.
	 */
	public static int accept_call = 2131951684;
	public static int account_apply = 2131951685;
	public static int account_deactivated = 2131951686;
	public static int account_delete_dialog = 2131951687;
	public static int account_lock = 2131951688;
	public static int account_name_should_not_be_null = 2131951689;
	/**
	 * add, at 2131951690, is a prefix of all the add_ names and of adduser_btn, and a string that
	 * is a prefix of a longer one sorts first. adduser_btn comes after every add_ field, at
	 * 2131951719, because in the fourth position '_' (95) is below 'u' (117).
	 */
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
	/**
	 * add_phone_contact ends at 2131951708 and add_success takes 2131951711, so 2131951709 and
	 * 2131951710 belong to neither neighbour. The text order 'add_p' before 'add_s' comes from 'p'
	 * (112) being below 's' (115); the values follow it, only with a step of 3 instead of 1.
	 */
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
	 * agree takes 2131951836, a jump of 117 over adduser_btn at 2131951719. It is the 74th field
	 * declared yet sits 220 above the first value, so positions and values drift further apart at
	 * every jump; anything that keeps one of these ints has to keep the exact value, not a count
	 * of fields.
	 */
	public static int agree = 2131951836;
	public static int agree_et_hint = 2131951837;
	public static int agreement_bases = 2131951838;
	public static int agreement_bases_bonchat = 2131951839;
	public static int agreement_bases_new = 2131951840;
	public static int agreement_title = 2131951841;
	/**
	 * The ai_ fields sort after agreement_title because 'g' (103) is below 'i' (105) at the second
	 * character, and before the ak_ fields because 'i' is below 'k'. Their values 2131951842
	 * through 2131951847 rise by one per field, continuing from agreement_title at 2131951841 with
	 * no skip.
	 */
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
	/**
	 * all_burn through all_unread hold 2131951872 to 2131951882, ordered character by character
	 * after the shared all_ prefix. That is why all_unburn and all_undestroy follow all_send_card,
	 * since 'u' follows 's', and why all_undestroy precedes all_unread, since 'd' (100) is below
	 * 'r' (114).
	 */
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
	/**
	 * annotation_content_has_not_been_modified takes 2131951891 after android_m_can_use_only at
	 * 2131951889. The names differ at the third character, 'd' (100) against 'n' (110), so 'and'
	 * sorts first; the skipped 2131951890 is one of the single gaps scattered through the table.
	 */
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
	 * Between app_lock_pattern at 2131951901 and app_name at 2131951907 five integers go unused,
	 * and one more between app_name and app_not_online_please_wait at 2131951909. The text order
	 * follows from 'l' (108) being below 'n' (110), then 'a' below 'o' at the next differing
	 * character of app_name and app_not.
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
	/**
	 * article_load_failed takes 2131951948, four above apprpval_copy at 2131951944, which in turn
	 * is two above approved_by_me at 2131951942. apprpval sorts after approved because at the
	 * fifth character 'o' (111) is below 'p' (112), so both names keep their places in the ASCII
	 * order.
	 */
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
	/**
	 * bad_net_video_will_terminate holds 2131952005 and back_to_root holds 2131952003. 'bac' sorts
	 * before 'bad' because 'c' (99) is below 'd' (100), and the step of 2 leaves 2131952004 unused
	 * between them.
	 */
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
	/**
	 * bot, at 2131952054, precedes every bot_ field because it is their prefix. For the same
	 * reason bot_id at 2131952057 comes before bot_id_colon at 2131952058, and bot_intro at
	 * 2131952059 follows bot_id_colon because at the sixth character 'd' (100) is below 'n' (110).
	 */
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
	 * box_add_1 takes 2131952070, seven above bot_qr_code at 2131952063. 'bot' sorts before 'box'
	 * because 't' (116) is below 'x' (120), so the box_ names begin here; the step of 7 leaves six
	 * integers unused between the two families.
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
	 * The box_content fields start at _10 with 2131952080 and end at _63 with 2131952135, while _5
	 * through _9 hold 2131952120, 2131952131, 2131952136, 2131952137 and 2131952138. Suffixes are
	 * compared one character at a time, so box_content_n does not equal any single base plus n,
	 * and code that needs the numbers in numeric order has to build that order itself.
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
	 * box_content_5 follows box_content_49 because the first differing character is '5' against
	 * '4'; the length of the suffix plays no part. Its value 2131952120 therefore sits 40 above
	 * box_content_10 at 2131952080 instead of five below it.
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
	 * box_content_6 is a prefix of box_content_60, and a shorter prefix sorts first, so _6 holds
	 * 2131952131 and _60 holds 2131952132. It still comes after box_content_59 at 2131952130
	 * because '6' is above '5' in the first differing position.
	 */
	public static int box_content_6 = 2131952131;
	public static int box_content_60 = 2131952132;
	public static int box_content_61 = 2131952133;
	public static int box_content_62 = 2131952134;
	public static int box_content_63 = 2131952135;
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
	public static int boxtalk_manage_2 = 2131952179;
	public static int boxtalk_manage_20 = 2131952180;
	public static int boxtalk_manage_21 = 2131952181;
	public static int boxtalk_manage_22 = 2131952182;
	public static int boxtalk_manage_23 = 2131952183;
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
	/**
	 * broadcast, at 2131952208, precedes its broadcast_ extensions as their prefix, while
	 * broadcasting at 2131952212 comes after broadcast_message at 2131952211 because '_' (95)
	 * sorts below 'i' (105). The values in between rise by one each.
	 */
	public static int broadcast = 2131952208;
	public static int broadcast_count_hint = 2131952209;
	public static int broadcast_id = 2131952210;
	public static int broadcast_message = 2131952211;
	public static int broadcasting = 2131952212;
	public static int broken_media_file = 2131952213;
	public static int broken_media_video_file = 2131952214;
	/**
	 * btn_send_the_application takes 2131952218, four above broken_media_video_file at 2131952214.
	 * 'br' sorts before 'bt' because 'r' (114) is below 't' (116); the step of 4 leaves three
	 * integers unused before the btn_ names.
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
	public static int ca_phone = 2131952234;

/**
 * Holds integer resource identifiers for UI strings.
 */

    public static int ca_phone_hint = 2131952235;

    /**
     * ca_phone at 2131952234, ca_phone_hint at 2131952235 and ca_pin at 2131952236 are consecutive
     * despite the comment block and indentation change between them; comments and whitespace do
     * not end the class body, so these fields are still members of StringResourceIds. 'ca_ph'
     * sorts before 'ca_pi' because 'h' is below 'i'.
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
     * calculator_notification holds 2131952246, two above caesura_sign at 2131952244. 'cae' sorts
     * before 'cal' because 'e' (101) is below 'l' (108); the unused 2131952245 is one of many
     * single skips, and nothing in the class records which values are skipped.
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
    /**
     * can_not_send_empty takes 2131952263 after can_not_connect_to_satellite_device at 2131952261,
     * a step of 2. 'can_not_c' sorts before 'can_not_s' because 'c' (99) is below 's' (115).
     */
    public static int can_not_send_empty = 2131952263;
    public static int can_read_info_from_card = 2131952264;
    public static int can_read_info_from_qr_code = 2131952265;
    public static int can_t_use_crop = 2131952266;
    /**
     * cancel holds 2131952267 and, like every field here, is not final, so a statement such as
     * StringResourceIds.cancel = 0 compiles and changes the value seen by every later reader in
     * the same class loader. From cancel through cancel_x the 33 fields span 2131952267 to
     * 2131952300, so the single skip before cancel_stick accounts for the one extra step.
     */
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
     * The cancel_setting_ suffixes are number words compared letter by letter, not by meaning:
     * eight takes 2131952287 and comes first, then five, four, nine, one, seven, six, ten, three,
     * and two last at 2131952296. So ten sits between six and three, and its value 2131952294 says
     * nothing about its number.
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
    /**
     * cancel_stick takes 2131952298, leaving 2131952297 unused after cancel_setting_two at
     * 2131952296. 'cancel_se' sorts before 'cancel_st' because 'e' (101) is below 't' (116).
     */
    public static int cancel_stick = 2131952298;
    public static int cancel_success = 2131952299;
    public static int cancel_x = 2131952300;
    /**
     * cancle_manager_tips follows every cancel_ field because at the fifth character 'e' (101) is
     * below 'l' (108). Its value 2131952301 is one above cancel_x at 2131952300, so this name
     * lands at the end of the cancel family rather than among it.
     */
    public static int cancle_manager_tips = 2131952301;
    public static int cannot_get_file_path = 2131952302;
    public static int cannot_open_document = 2131952303;
    /**
     * cannot_open_document_Reason, at 2131952304, follows cannot_open_document at 2131952303
     * because the shorter name is its prefix. The capital R plays no part in placing it; case only
     * matters where two names differ at the same position, as with an uppercase letter against an
     * underscore.
     */
    public static int cannot_open_document_Reason = 2131952304;
    public static int cannot_open_file_chooser = 2131952305;
    /**
     * cant_get_file_name takes 2131952307, two above cannot_open_file_chooser at 2131952305.
     * 'cann' sorts before 'cant' because 'n' (110) is below 't' (116), so every cannot_ field
     * precedes every cant_ field.
     */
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
    /**
     * chage_to_other holds 2131952322 and change holds 2131952323; 'chag' sorts before 'chan'
     * because 'g' (103) is below 'n' (110). They are distinct ids despite the similar names, and
     * change in turn is a prefix of change_device_hint and the other change_ fields after it.
     */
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
    /**
     * chat_btn takes 2131952342, four above channel_qr_code at 2131952338. 'chan' sorts before
     * 'chat' because 'n' (110) is below 't' (116), and the step of 4 leaves three integers unused
     * between the two families.
     */
    public static int chat_btn = 2131952342;
    public static int chat_file = 2131952343;
    public static int chat_msg_delete = 2131952344;
    public static int chat_msg_push_recepits_for_signal = 2131952345;

    public static int chat_msg_push_screenshot_recepits_for_signal = 2131952346;

    /**
     * chat_set_2 through chat_set_6 hold 2131952347 to 2131952351 and come before chat_set_one at
     * 2131952352 and chat_set_two at 2131952353, because digits sort below lowercase letters: '2'
     * is 50, 'o' is 111. Digit and word suffixes therefore form two separate runs.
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

    /**
     * check_string_announcement takes 2131952366 after check_server_time_out at 2131952364.
     * 'check_se' sorts before 'check_st' because 'e' is below 't', and 2131952365 goes unused
     * between them.
     */
    public static int check_string_announcement = 2131952366;
    public static int check_string_gname = 2131952367;
    public static int check_string_gnickname = 2131952368;
    public static int check_string_name = 2131952369;
    public static int check_string_remark = 2131952370;
    public static int check_string_sign = 2131952371;
    public static int check_up_log = 2131952372;
    public static int checking_new_app_ver = 2131952373;
    public static int checknet_ing = 2131952374;
    /**
     * china at 2131952375, china_86 at 2131952376 and china_name at 2131952377 rise by one each.
     * china is the prefix of the other two, and china_86 precedes china_name because the digit '8'
     * (56) sorts below 'n' (110).
     */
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

    /**
     * clear_cache takes 2131952395, two above clear_all_notice_title at 2131952393. 'clear_a'
     * sorts before 'clear_c' because 'a' is below 'c', and 2131952394 goes unused.
     */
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
     * clear_success takes 2131952406, three above clear_search_cache at 2131952403, so 2131952404
     * and 2131952405 go unused. 'clear_se' sorts before 'clear_su' because 'e' (101) is below 'u'
     * (117).
     */
    public static int clear_success = 2131952406;

    /**
     * clearing sorts after every clear_ name because '_' (95) is below 'i' (105) at the sixth
     * character. Its value 2131952408 leaves 2131952407 unused after clear_success at 2131952406.
     */
    public static int clearing = 2131952408;
    public static int click_can_set_akey_id = 2131952409;

    /**
     * close takes 2131952411, two above the preceding field at 2131952409. 'cli' sorts before
     * 'clo' because 'i' (105) is below 'o' (111), and close is the prefix of the close_ fields
     * that follow.
     */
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
     * code_login_1 at 2131952421 is followed by code_login_10 through _15 at 2131952422 to
     * 2131952427, and only then by code_login_2 at 2131952428. The suffix is no fixed offset to
     * the value: code_login_9 holds 2131952435, not 2131952429.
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

    public static int comlaint_list_12 = 2131952443;
    public static int comlaint_list_13 = 2131952444;
    public static int comlaint_list_14 = 2131952445;

    public static int comm_not_support_in_session = 2131952446;

    public static int commit_apply = 2131952448;

    public static int committing = 2131952449;

    /**
     * common_msg_recepits takes 2131952465, a jump of 16 over committing at 2131952449, and
     * communication_level adds another step of 4 to 2131952469. 'commit' sorts before 'commo'
     * because 'i' (105) is below 'o' (111).
     */
    public static int common_msg_recepits = 2131952465;
    public static int communication_level = 2131952469;
    public static int communication_mode = 2131952470;

    public static int complain_one = 2131952471;

    /**
     * complain_submint_10 through complain_submint_9 hold 2131952472 to 2131952475 and come ahead
     * of complain_submit_1 at 2131952476, because 'submin' sorts before 'submit' with 'n' (110)
     * below 't' (116). Inside that group _9 is last, since '9' is above '1'.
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

    /**
     * conf_caller_quit_and_stop_conf takes 2131952488, one above conenct_to_vip_satellite at
     * 2131952487. 'conen' sorts before 'conf' because 'e' (101) is below 'f' (102), so the two
     * families meet with no gap.
     */
    public static int conf_caller_quit_and_stop_conf = 2131952488;
    public static int conf_caller_quit_hint = 2131952489;
    public static int conf_caller_quit_only = 2131952490;

    public static int conf_handled_in_other_device_hint = 2131952491;

    public static int conf_sub_over_limit = 2131952492;
    public static int conf_sub_xx = 2131952493;

    public static int conference_sip_set = 2131952494;
    /**
     * confirm holds 2131952495. Because it is a static field that is not final, it is not a
     * constant expression, so it cannot serve as a case label in a switch statement or as an
     * annotation element value; code that branches on these ids has to compare them with == or use
     * a lookup structure.
     */
    public static int confirm = 2131952495;

    public static int confirm_cancel = 2131952496;

    /**
     * confirm_modify takes 2131952498, two above confirm_cancel at 2131952496. 'confirm_c' sorts
     * before 'confirm_m' because 'c' is below 'm'.
     */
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
     * country_code_format takes 2131952524, three above copying_mixin at 2131952521. 'cop' sorts
     * before 'cou' because 'p' (112) is below 'u' (117), and 2131952522 and 2131952523 go unused
     * here.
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

    /**
     * date_format takes 2131952535, two above custom_service_session_hint at 2131952533; 'c' sorts
     * before 'd', so the d fields begin here with 2131952534 unused.
     */
    public static int date_format = 2131952535;

    public static int db_exception_msg_cant_display = 2131952536;

    public static int debuggable_hint = 2131952537;
    public static int debugger_connect_hint = 2131952538;

    public static int decrypting = 2131952539;

    public static int default_file_size = 2131952541;

    /**
     * default_passcode at 2131952543 sits two above default_file_size at 2131952541, and
     * default_percent and default_time follow at 2131952544 and 2131952545. 'default_f' sorts
     * before 'default_p' because 'f' is below 'p'.
     */
    public static int default_passcode = 2131952543;
    public static int default_percent = 2131952544;
    public static int default_time = 2131952545;

    /**
     * delay_install takes 2131952548, three above default_time at 2131952545. 'def' sorts before
     * 'del' because 'f' (102) is below 'l' (108).
     */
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

    /**
     * delete_cache takes 2131952559, two above delete_all_user_notice at 2131952557; 'delete_a'
     * sorts before 'delete_c' because 'a' is below 'c'.
     */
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
     * Declared here between department_input_hint at 2131952578 and des_unstablechat_confim at
     * 2131952579, yet its value 2131952679 lies 100 higher, between draft at 2131952678 and
     * duty_log at 2131952680. Its name also sits outside the ASCII order at this spot, since 'du'
     * sorts after 'de'. Code that assumes declaration order equals numeric order, for example to
     * search a list built from these lines, would place it wrongly.
     */
    public static int duty_input_hint = 2131952679;
    /**
     * des_unstablechat_confim takes 2131952579 and resumes the run one above department_input_hint
     * at 2131952578. 'dep' sorts before 'des' because 'p' (112) is below 's' (115), so value order
     * and name order agree again from here.
     */
    public static int des_unstablechat_confim = 2131952579;
    public static int deselect_all = 2131952580;
    public static int desing_group = 2131952581;
    /**
     * desktop_hint_1 holds 2131952582 and is followed by _10 through _13, so desktop_hint_2 only
     * appears at 2131952587 and desktop_hint_9 at 2131952594. A hint number n maps to its value
     * only through its own field name, not through 2131952581 plus n.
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
     * device_info_1 through device_info_7 use single-digit suffixes only, so text and numeric
     * order agree and the values rise by one per number: device_info_n holds 2131952607 plus n,
     * giving 2131952614 for device_info_7.
     */
    public static int device_info_1 = 2131952608;
    public static int device_info_2 = 2131952609;
    public static int device_info_3 = 2131952610;
    public static int device_info_4 = 2131952611;
    public static int device_info_5 = 2131952612;
    public static int device_info_6 = 2131952613;
    public static int device_info_7 = 2131952614;

    /**
     * dialog_bind_tips takes 2131952617, three above device_info_7 at 2131952614. 'dev' sorts
     * before 'dia' because 'e' (101) is below 'i' (105).
     */
    public static int dialog_bind_tips = 2131952617;
    public static int dialog_bind_title = 2131952618;

    public static int dialog_clearcache_end_tip = 2131952619;

    public static int dialog_clearcache_success = 2131952620;
    public static int dialog_clearcache_total_size = 2131952621;
    public static int dialog_delete_local_msg = 2131952622;

    public static int dialog_error_expedite = 2131952623;
    public static int dialog_forward_message = 2131952624;
    public static int dialog_group_destroy_alert = 2131952625;

    /**
     * dialog_processbar_delete takes 2131952627, two above dialog_group_destroy_alert at
     * 2131952625. 'dialog_g' sorts before 'dialog_p' because 'g' (103) is below 'p' (112).
     */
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
    /**
     * dlp, at 2131952647, comes before dlp_access_user through dlp_message because it is their
     * prefix. The dlp_ values then run from 2131952648 to 2131952654 with no skip.
     */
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
    public static int do_sign_later = 2131952662;
    public static int do_voting = 2131952663;

    /**
     * does_not_support_security_session takes 2131952665, two above do_voting at 2131952663. 'do_'
     * sorts before 'doe' because '_' (95) is below 'e' (101), so every do_ field precedes the
     * does_ fields.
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
    /**
     * duty_log holds 2131952680, two above draft at 2131952678; the value between them,
     * 2131952679, belongs to duty_input_hint, declared among the department fields. Looking for a
     * value by reading the neighbouring declarations will not find that field here.
     */
    public static int duty_log = 2131952680;

    public static int duty_txt_size_nothing = 2131952681;

    public static int edit_label = 2131952683;
    public static int eidt_wait = 2131952684;
    /**
     * ejected takes 2131952686, two above eidt_wait at 2131952684; 'ei' sorts before 'ej' because
     * 'i' (105) is below 'j' (106).
     */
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
     * ensure_do_multi_collect takes 2131952712, three above ensure_choose_this_server at
     * 2131952709. 'ensure_c' sorts before 'ensure_d' because 'c' is below 'd'.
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
     * error_qr_code_type takes 2131952749, a jump of 22 over enterprise_sms_invite_link at
     * 2131952727. 'ent' sorts before 'err' because 'n' (110) is below 'r' (114).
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
     * expense takes 2131952816, a jump of 54 over exiting_mixin at 2131952762. 'exi' sorts before
     * 'exp' because 'i' (105) is below 'p' (112); this is one of the largest single steps in the
     * table.
     */
    public static int expense = 2131952816;
    public static int explain_attachment = 2131952817;
    public static int explore_hint = 2131952818;

    public static int export_csv = 2131952821;

    public static int export_the_topic = 2131952822;
    public static int exported_topic_file_name = 2131952823;
    public static int exporting = 2131952824;
    /**
     * fa_lai holds 2131952826, two above exporting at 2131952824, and failed follows at
     * 2131952830. 'fa_' sorts before 'fai' because '_' (95) is below 'i' (105).
     */
    public static int fa_lai = 2131952826;
    public static int failed = 2131952830;
    public static int failed_to_insert_image = 2131952831;
    public static int failed_to_load_file = 2131952832;

/**
 * String resource ID constants.
 */

    public static int failure_reason_x = 2131952833;
    public static int favorites_tab_name_text = 2131952834;
    /**
     * feature_introduction takes 2131952836, two above favorites_tab_name_text at 2131952834; 'fa'
     * sorts before 'fe' because 'a' is below 'e'.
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
    /**
     * feedback_hint_1 at 2131952845 is followed by _10 and _11, then _2 at 2131952848 through _9
     * at 2131952855. The two-digit suffixes sit inside the single-digit run because only the first
     * differing character decides the place.
     */
    public static int feedback_hint_1 = 2131952845;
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
     * file_downloaded takes 2131952876, two above file_count_ex at 2131952874; 'file_c' sorts
     * before 'file_d' because 'c' is below 'd'.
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
    /**
     * find_new_version holds 2131952902, and the next field holds 2131952910, a step of 8. 'fin'
     * sorts before 'fir' because 'n' (110) is below 'r' (114).
     */
    public static int find_new_version = 2131952902;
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
     * frame_id takes 2131952952 and friend_circle 2131952954, each two above the field before it.
     * 'fo' sorts before 'fr', and 'fra' before 'fri' because 'a' is below 'i'.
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
    /**
     * get, at 2131952968, precedes every get_ field as their prefix; it is four above
     * general_msg_mode at 2131952964. 'gen' sorts before 'get' because 'n' (110) is below 't'
     * (116).
     */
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
    public static int github = 2131952983;
    public static int go_apply = 2131952984;
    public static int go_setting = 2131952985;
    public static int go_to_login = 2131952986;
    public static int go_to_play_failed_hint = 2131952987;
    /**
     * gov_group takes 2131952992, five above go_to_play_failed_hint at 2131952987. 'go_' sorts
     * before 'gov' because '_' (95) is below 'v' (118), so all go_ fields come first.
     */
    public static int gov_group = 2131952992;
    public static int grade_warn = 2131952993;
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
    /**
     * groupchat takes 2131953066 and follows every group_ field because '_' (95) is below 'c'
     * (99); the last group_ field, group_was_banned, sits just one below at 2131953065.
     */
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
    /**
     * hide_phone takes 2131953102 after hide at 2131953100; hide is its prefix and sorts first,
     * and 2131953101 goes unused between them.
     */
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
    /**
     * history_record holds 2131953114; the next field jumps 8 to 2131953122 and the one after it 2
     * more to 2131953124.
     */
    public static int history_record = 2131953114;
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
    /**
     * information_content takes 2131953157, two above index_average_score_x at 2131953155; 'ind'
     * sorts before 'inf' because 'd' is below 'f'.
     */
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
    /**
     * invalid_expired_time takes 2131953185, two above introduce_sign_open at 2131953183; 'int'
     * sorts before 'inv' because 't' (116) is below 'v' (118).
     */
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
    /**
     * jct_duty_hint takes 2131953222, two above the last item_notification field at 2131953220;
     * 'i' sorts before 'j', so the j fields begin here.
     */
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
    /**
     * know holds 2131953240. The class declares no synchronization, so if code assigns a new value
     * to a field after initialization, the Java memory model does not promise that another thread
     * reading it without synchronization sees that value; the values set by the initializers are
     * visible to every thread that uses the class, because class initialization completes before
     * any such use.
     */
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
    /**
     * launched_by_me takes 2131953254, two above launch_group_vote at 2131953252. 'launch_' sorts
     * before 'launche' because '_' (95) is below 'e' (101).
     */
    public static int launched_by_me = 2131953254;
    public static int leave_group_remind = 2131953255;
    public static int left_bracket = 2131953256;
    public static int left_bracket_number_right_bracket = 2131953257;
    public static int left_bracket_x_people_right_bracket = 2131953258;
    public static int left_rect_quote = 2131953259;
    public static int limit_download_hint = 2131953260;
    public static int limite_length_for_msg = 2131953261;
    public static int limite_size_for_msg = 2131953262;
    /**
     * lng_account_block_action at 2131953263 opens the lng_ fields, which run through
     * lng_vote_review_status_running at 2131954262: 1000 fields over a span of 999, so each is
     * exactly one above the one before, across the comment blocks inside the run. Within this
     * block a field's value minus 2131953263 equals its position counted from zero.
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
    public static int lng_account_cancel_block_action2 = 2131953280;
    public static int lng_account_register_new = 2131953281;
    public static int lng_aitranslate_manul_retry_alert = 2131953282;
    public static int lng_aitranslate_manul_retry_alert2 = 2131953283;
    public static int lng_aitranslate_manul_retry_btn = 2131953284;
    public static int lng_aitranslate_manul_retry_selectlang = 2131953285;
    public static int lng_aitranslate_manul_retry_title = 2131953286;
    public static int lng_aitranslate_send_message_over_limit = 2131953287;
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

/**
 * Static integer resource IDs for the complaint, account deactivation and error message strings.
 */

    public static int lng_complain_info_type = 2131953316;
    public static int lng_complain_item = 2131953317;
    public static int lng_complain_item_add_complain = 2131953318;
    public static int lng_complain_item_add_new = 2131953319;
    public static int lng_complain_item_already_withdraw = 2131953320;
    public static int lng_complain_item_show_detail = 2131953321;
    public static int lng_complain_item_title = 2131953322;
    public static int lng_complain_item_type = 2131953323;
    public static int lng_complain_item_withdraw = 2131953324;
    public static int lng_complain_withdraw_confirm = 2131953325;
    public static int lng_complain_withdraw_result = 2131953326;
    public static int lng_contacts = 2131953327;
    public static int lng_customer_nick = 2131953328;

    public static int lng_deactivate_account_auto = 2131953329;
    /**
     * lng_deactivate_account_auto_interval_1, _12, _24, _3 and _6 take 2131953330 to 2131953334 in
     * that order, decided by the first digit and then by the shorter prefix, so _12 and _24 sit
     * between _1 and _3.
     */
    public static int lng_deactivate_account_auto_interval_1 = 2131953330;
    public static int lng_deactivate_account_auto_interval_12 = 2131953331;
    public static int lng_deactivate_account_auto_interval_24 = 2131953332;
    public static int lng_deactivate_account_auto_interval_3 = 2131953333;
    public static int lng_deactivate_account_auto_interval_6 = 2131953334;
    public static int lng_deactivate_account_auto_interval_title = 2131953335;
    public static int lng_deactivate_account_auto_set_error_alert = 2131953336;
    public static int lng_deactivate_account_auto_tip_subtitle = 2131953337;
    public static int lng_deactivate_account_auto_tip_title = 2131953338;
    public static int lng_deactivate_account_auto_tip_title2 = 2131953339;
    public static int lng_deactivate_account_now = 2131953340;
    public static int lng_deactivate_account_tip1 = 2131953341;
    public static int lng_deactivate_account_tip2 = 2131953342;
    public static int lng_deactivate_account_tip3 = 2131953343;
    public static int lng_deactivate_account_tip4 = 2131953344;
    public static int lng_deactivate_account_title = 2131953345;

    public static int lng_desktop_openanother = 2131953346;
    public static int lng_download_desktop = 2131953347;

    public static int lng_email_invalid = 2131953348;
    /**
     * lng_error_1 holds 2131953349 and is followed by lng_error_10000001, not by lng_error_2,
     * because the suffix is compared digit by digit and a shorter prefix comes first; lng_error_2
     * only appears at 2131953416. Mapping a number to one of these fields needs an explicit table
     * or a lookup by name, since the suffix gives no fixed offset to the value.
     */
    public static int lng_error_1 = 2131953349;
    public static int lng_error_10000001 = 2131953350;
    public static int lng_error_10000002 = 2131953351;
    public static int lng_error_10000003 = 2131953352;
    public static int lng_error_1000001 = 2131953353;
    public static int lng_error_10001 = 2131953354;
    public static int lng_error_10002 = 2131953355;
    public static int lng_error_100025 = 2131953356;
    public static int lng_error_100026 = 2131953357;
    public static int lng_error_100027 = 2131953358;
    public static int lng_error_100028 = 2131953359;
    public static int lng_error_10003 = 2131953360;
    public static int lng_error_10004 = 2131953361;
    public static int lng_error_10005 = 2131953362;
    public static int lng_error_10006 = 2131953363;
    public static int lng_error_10008 = 2131953364;
    public static int lng_error_100100 = 2131953365;
    public static int lng_error_100101 = 2131953366;
    public static int lng_error_100102 = 2131953367;
    public static int lng_error_100104 = 2131953368;
    public static int lng_error_100105 = 2131953369;
    public static int lng_error_100106 = 2131953370;
    public static int lng_error_100107 = 2131953371;
    public static int lng_error_100108 = 2131953372;
    public static int lng_error_100109 = 2131953373;
    public static int lng_error_10011 = 2131953374;
    public static int lng_error_100110 = 2131953375;
    public static int lng_error_100111 = 2131953376;
    public static int lng_error_100112 = 2131953377;
    public static int lng_error_10012 = 2131953378;
    public static int lng_error_10013 = 2131953379;
    public static int lng_error_10015 = 2131953380;
    public static int lng_error_10016 = 2131953381;
    public static int lng_error_10017 = 2131953382;
    public static int lng_error_10018 = 2131953383;
    public static int lng_error_10020 = 2131953384;
    public static int lng_error_10021 = 2131953385;
    public static int lng_error_10022 = 2131953386;
    public static int lng_error_10023 = 2131953387;
    public static int lng_error_10024 = 2131953388;
    public static int lng_error_10103 = 2131953389;
    public static int lng_error_10104 = 2131953390;
    public static int lng_error_10105 = 2131953391;
    public static int lng_error_10106 = 2131953392;
    public static int lng_error_10201 = 2131953393;
    public static int lng_error_10202 = 2131953394;
    /**
     * lng_error_1065400 takes 2131953395 right after lng_error_10202 at 2131953394, because at the
     * third digit '2' sorts below '6'; the longer number follows the shorter one by that character
     * comparison, not by size.
     */
    public static int lng_error_1065400 = 2131953395;
    public static int lng_error_1065535 = 2131953396;
    public static int lng_error_1065536 = 2131953397;
    public static int lng_error_1065537 = 2131953398;
    public static int lng_error_1065538 = 2131953399;
    public static int lng_error_1065539 = 2131953400;
    public static int lng_error_1065540 = 2131953401;
    public static int lng_error_1065541 = 2131953402;
    public static int lng_error_1065542 = 2131953403;
    public static int lng_error_1065543 = 2131953404;
    public static int lng_error_1065544 = 2131953405;
    public static int lng_error_1065545 = 2131953406;
    public static int lng_error_1065546 = 2131953407;
    public static int lng_error_1065547 = 2131953408;
    public static int lng_error_1065548 = 2131953409;
    /**
     * lng_error_12 holds 2131953410 and comes after lng_error_1065548 because at the second digit
     * '2' (50) is above '0' (48), and before lng_error_131072 at 2131953411 because '2' is below
     * '3'. Numeric size plays no part in where a code lands.
     */
    public static int lng_error_12 = 2131953410;
    public static int lng_error_131072 = 2131953411;
    public static int lng_error_16 = 2131953412;
    public static int lng_error_17 = 2131953413;
    public static int lng_error_18 = 2131953414;
    public static int lng_error_19 = 2131953415;
    public static int lng_error_2 = 2131953416;
    public static int lng_error_20 = 2131953417;
    /**
     * lng_error_200000 at 2131953418 is a prefix of lng_error_200000001 at 2131953419 and so sorts
     * first, directly above lng_error_2 and the two-digit 20 code.
     */
    public static int lng_error_200000 = 2131953418;
    public static int lng_error_200000001 = 2131953419;
    public static int lng_error_200000003 = 2131953420;
    public static int lng_error_200000004 = 2131953421;
    public static int lng_error_200000005 = 2131953422;
    public static int lng_error_200000006 = 2131953423;
    public static int lng_error_200000007 = 2131953424;
    public static int lng_error_200000008 = 2131953425;
    public static int lng_error_200000010 = 2131953426;
    public static int lng_error_200000076 = 2131953427;
    public static int lng_error_200000115 = 2131953428;
    public static int lng_error_200100 = 2131953429;
    public static int lng_error_200101 = 2131953430;
    public static int lng_error_200102 = 2131953431;
    /**
     * lng_error_201000115 at 2131953432 precedes lng_error_20101 at 2131953433 because at the
     * fifth digit '0' sorts below '1'; a nine-digit number here sits before a five-digit one.
     */
    public static int lng_error_201000115 = 2131953432;
    public static int lng_error_20101 = 2131953433;
    public static int lng_error_20102 = 2131953434;
    public static int lng_error_20103 = 2131953435;
    public static int lng_error_20104 = 2131953436;
    public static int lng_error_20105 = 2131953437;
    public static int lng_error_20106 = 2131953438;
    public static int lng_error_20107 = 2131953439;
    public static int lng_error_20108 = 2131953440;
    public static int lng_error_20109 = 2131953441;
    public static int lng_error_20110 = 2131953442;
    public static int lng_error_20111 = 2131953443;
    public static int lng_error_20112 = 2131953444;
    public static int lng_error_20113 = 2131953445;
    public static int lng_error_20201 = 2131953446;
    public static int lng_error_20202 = 2131953447;
    public static int lng_error_20203 = 2131953448;
    public static int lng_error_20300 = 2131953449;
    public static int lng_error_20301 = 2131953450;
    public static int lng_error_20302 = 2131953451;
    public static int lng_error_20303 = 2131953452;
    public static int lng_error_20401 = 2131953453;
    public static int lng_error_20402 = 2131953454;
    public static int lng_error_20403 = 2131953455;
    public static int lng_error_20404 = 2131953456;
    public static int lng_error_20405 = 2131953457;
    public static int lng_error_20406 = 2131953458;
    public static int lng_error_20408 = 2131953459;
    public static int lng_error_20500 = 2131953460;
    public static int lng_error_20501 = 2131953461;
    public static int lng_error_20502 = 2131953462;
    public static int lng_error_20503 = 2131953463;
    public static int lng_error_20504 = 2131953464;
    public static int lng_error_20505 = 2131953465;
    public static int lng_error_20506 = 2131953466;
    public static int lng_error_20507 = 2131953467;
    public static int lng_error_20508 = 2131953468;
    public static int lng_error_21 = 2131953469;
    public static int lng_error_22 = 2131953470;
    public static int lng_error_23 = 2131953471;
    public static int lng_error_24 = 2131953472;
    public static int lng_error_28 = 2131953473;
    public static int lng_error_3 = 2131953474;
    public static int lng_error_30 = 2131953475;
    public static int lng_error_300000001 = 2131953476;
    public static int lng_error_300000002 = 2131953477;
    public static int lng_error_300000003 = 2131953478;
    public static int lng_error_300000004 = 2131953479;
    public static int lng_error_300000005 = 2131953480;
    public static int lng_error_300000006 = 2131953481;
    public static int lng_error_300000007 = 2131953482;
    public static int lng_error_300000008 = 2131953483;
    public static int lng_error_300000010 = 2131953484;
    public static int lng_error_300000115 = 2131953485;
    public static int lng_error_300001001 = 2131953486;
    public static int lng_error_300001002 = 2131953487;
    public static int lng_error_300001003 = 2131953488;
    public static int lng_error_300001004 = 2131953489;
    public static int lng_error_300001005 = 2131953490;
    public static int lng_error_300001007 = 2131953491;
    public static int lng_error_300001008 = 2131953492;
    public static int lng_error_300001009 = 2131953493;
    public static int lng_error_300001010 = 2131953494;
    public static int lng_error_300001011 = 2131953495;
    public static int lng_error_300001016 = 2131953496;
    public static int lng_error_300001017 = 2131953497;
    public static int lng_error_300001018 = 2131953498;
    public static int lng_error_300001019 = 2131953499;
    public static int lng_error_300001020 = 2131953500;
    public static int lng_error_300001021 = 2131953501;
    public static int lng_error_300001022 = 2131953502;
    public static int lng_error_300001023 = 2131953503;
    public static int lng_error_300001024 = 2131953504;
    public static int lng_error_300001025 = 2131953505;
    public static int lng_error_300001026 = 2131953506;
    public static int lng_error_300001027 = 2131953507;
    public static int lng_error_300001028 = 2131953508;
    public static int lng_error_300001029 = 2131953509;
    public static int lng_error_30001 = 2131953510;
    public static int lng_error_30002 = 2131953511;
    public static int lng_error_30003 = 2131953512;
    public static int lng_error_30004 = 2131953513;
    public static int lng_error_30005 = 2131953514;
    public static int lng_error_30006 = 2131953515;
    public static int lng_error_30007 = 2131953516;
    public static int lng_error_30008 = 2131953517;
    public static int lng_error_30009 = 2131953518;
    public static int lng_error_30010 = 2131953519;
    public static int lng_error_30011 = 2131953520;
    public static int lng_error_30012 = 2131953521;
    public static int lng_error_30013 = 2131953522;
    public static int lng_error_30014 = 2131953523;
    public static int lng_error_30015 = 2131953524;
    public static int lng_error_301000001 = 2131953525;
    public static int lng_error_301000002 = 2131953526;
    public static int lng_error_301000003 = 2131953527;
    public static int lng_error_301000004 = 2131953528;
    public static int lng_error_301000005 = 2131953529;
    public static int lng_error_301000006 = 2131953530;
    public static int lng_error_301000007 = 2131953531;
    public static int lng_error_301000008 = 2131953532;
    public static int lng_error_301000009 = 2131953533;
    public static int lng_error_301000010 = 2131953534;
    public static int lng_error_301000011 = 2131953535;
    public static int lng_error_301000012 = 2131953536;
    public static int lng_error_301000013 = 2131953537;
    public static int lng_error_301000014 = 2131953538;
    public static int lng_error_301000015 = 2131953539;
    public static int lng_error_301000016 = 2131953540;
    public static int lng_error_301000017 = 2131953541;
    public static int lng_error_301000018 = 2131953542;
    public static int lng_error_301000019 = 2131953543;
    public static int lng_error_301000020 = 2131953544;
    public static int lng_error_301000021 = 2131953545;
    public static int lng_error_301000022 = 2131953546;
    public static int lng_error_301000023 = 2131953547;
    public static int lng_error_301000024 = 2131953548;
    public static int lng_error_301000025 = 2131953549;
    public static int lng_error_301000026 = 2131953550;
    public static int lng_error_301000027 = 2131953551;
    public static int lng_error_301000028 = 2131953552;
    public static int lng_error_301000029 = 2131953553;
    public static int lng_error_301000030 = 2131953554;
    public static int lng_error_301000031 = 2131953555;
    public static int lng_error_301000032 = 2131953556;
    public static int lng_error_301000033 = 2131953557;
    public static int lng_error_301000034 = 2131953558;
    public static int lng_error_301000035 = 2131953559;
    public static int lng_error_302000001 = 2131953560;
    public static int lng_error_302000002 = 2131953561;
    public static int lng_error_302000003 = 2131953562;
    public static int lng_error_302000004 = 2131953563;
    public static int lng_error_302000005 = 2131953564;
    public static int lng_error_302000006 = 2131953565;
    public static int lng_error_302000007 = 2131953566;
    public static int lng_error_302000008 = 2131953567;
    public static int lng_error_302000009 = 2131953568;
    public static int lng_error_302000010 = 2131953569;
    public static int lng_error_302000011 = 2131953570;
    public static int lng_error_302000012 = 2131953571;
    public static int lng_error_302000013 = 2131953572;
    public static int lng_error_302000014 = 2131953573;
    public static int lng_error_302000015 = 2131953574;
    public static int lng_error_302000016 = 2131953575;
    public static int lng_error_302000017 = 2131953576;
    public static int lng_error_302000018 = 2131953577;
    public static int lng_error_302000019 = 2131953578;
    public static int lng_error_302000020 = 2131953579;
    public static int lng_error_302000021 = 2131953580;
    public static int lng_error_303000010 = 2131953581;
    public static int lng_error_303000011 = 2131953582;
    public static int lng_error_303000012 = 2131953583;
    public static int lng_error_303000013 = 2131953584;
    public static int lng_error_303000115 = 2131953585;
    public static int lng_error_303000116 = 2131953586;
    public static int lng_error_303000117 = 2131953587;
    public static int lng_error_303000118 = 2131953588;
    public static int lng_error_303000119 = 2131953589;
    public static int lng_error_303000120 = 2131953590;
    public static int lng_error_303000121 = 2131953591;
    public static int lng_error_303000122 = 2131953592;
    public static int lng_error_303000126 = 2131953593;
    /**
     * lng_error_31 takes 2131953594 after lng_error_303000126 at 2131953593, because at the second
     * digit '1' is above '0'; all the 30 and 300 codes therefore come before the short 31.
     */
    public static int lng_error_31 = 2131953594;
    public static int lng_error_32 = 2131953595;
    public static int lng_error_35 = 2131953596;
    public static int lng_error_36 = 2131953597;
    public static int lng_error_37 = 2131953598;
    public static int lng_error_38 = 2131953599;
    public static int lng_error_39 = 2131953600;
    public static int lng_error_4 = 2131953601;
    public static int lng_error_40 = 2131953602;
    public static int lng_error_41 = 2131953603;
    public static int lng_error_42 = 2131953604;
    public static int lng_error_43 = 2131953605;
    public static int lng_error_44 = 2131953606;
    public static int lng_error_45 = 2131953607;
    public static int lng_error_46 = 2131953608;
    public static int lng_error_48 = 2131953609;
    public static int lng_error_49 = 2131953610;
    public static int lng_error_50 = 2131953611;
    public static int lng_error_50004 = 2131953612;
    public static int lng_error_51 = 2131953613;
    public static int lng_error_52 = 2131953614;
    public static int lng_error_53 = 2131953615;
    public static int lng_error_54 = 2131953616;
    public static int lng_error_55 = 2131953617;
    public static int lng_error_56 = 2131953618;
    public static int lng_error_57 = 2131953619;
    public static int lng_error_58 = 2131953620;
    public static int lng_error_59 = 2131953621;
    public static int lng_error_6 = 2131953622;
    public static int lng_error_60 = 2131953623;
    public static int lng_error_60001 = 2131953624;
    public static int lng_error_60002 = 2131953625;
    public static int lng_error_60003 = 2131953626;
    public static int lng_error_60004 = 2131953627;
    public static int lng_error_60005 = 2131953628;
    public static int lng_error_61 = 2131953629;
    public static int lng_error_62 = 2131953630;
    public static int lng_error_63 = 2131953631;
    public static int lng_error_64 = 2131953632;
    public static int lng_error_65 = 2131953633;
    public static int lng_error_66 = 2131953634;
    public static int lng_error_67 = 2131953635;
    public static int lng_error_68 = 2131953636;
    public static int lng_error_69 = 2131953637;
    public static int lng_error_7 = 2131953638;
    public static int lng_error_70 = 2131953639;
    public static int lng_error_71 = 2131953640;
    public static int lng_error_72 = 2131953641;
    public static int lng_error_73 = 2131953642;
    public static int lng_error_74 = 2131953643;
    public static int lng_error_75 = 2131953644;
    public static int lng_error_76 = 2131953645;
    public static int lng_error_77 = 2131953646;
    public static int lng_error_78 = 2131953647;
    public static int lng_error_79 = 2131953648;
    public static int lng_error_80 = 2131953649;
    public static int lng_error_81 = 2131953650;
    public static int lng_error_82 = 2131953651;
    public static int lng_error_83 = 2131953652;
    public static int lng_error_84 = 2131953653;
    public static int lng_error_85 = 2131953654;
    public static int lng_error_86 = 2131953655;
    public static int lng_error_87 = 2131953656;
    public static int lng_error_88 = 2131953657;
    public static int lng_error_89 = 2131953658;
    /**
     * lng_error_9 at 2131953659 is the prefix of lng_error_90 at 2131953660 and sorts before it;
     * it follows lng_error_89 because '9' is above '8' at the first digit.
     */
    public static int lng_error_9 = 2131953659;
    public static int lng_error_90 = 2131953660;
    public static int lng_error_91 = 2131953661;
    public static int lng_error_92 = 2131953662;
    public static int lng_error_93 = 2131953663;
    /**
     * lng_error_99000100 through lng_error_99000105 take 2131953664 to 2131953669 and precede
     * lng_error_9901 at 2131953670, because '9900' sorts below '9901' at the fourth digit,
     * whatever the length.
     */
    public static int lng_error_99000100 = 2131953664;
    public static int lng_error_99000101 = 2131953665;
    public static int lng_error_99000102 = 2131953666;
    public static int lng_error_99000103 = 2131953667;
    public static int lng_error_99000104 = 2131953668;
    public static int lng_error_99000105 = 2131953669;
    public static int lng_error_9901 = 2131953670;
    public static int lng_error_9902 = 2131953671;
    public static int lng_error_9903 = 2131953672;
    public static int lng_error_9904 = 2131953673;
    public static int lng_error_9905 = 2131953674;
    public static int lng_error_9906 = 2131953675;
    public static int lng_error_9907 = 2131953676;
    public static int lng_error_9908 = 2131953677;
    public static int lng_error_9909 = 2131953678;
    public static int lng_error_9910 = 2131953679;
    /**
     * lng_error_99100000 at 2131953680 follows lng_error_9910 at 2131953679, since '9910' is its
     * prefix. The eight-digit codes beginning 991 then run from here until lng_error_9911 appears
     * at 2131953829, after lng_error_99101010.
     */
    public static int lng_error_99100000 = 2131953680;
    public static int lng_error_99100001 = 2131953681;
    public static int lng_error_99100002 = 2131953682;
    public static int lng_error_99100003 = 2131953683;
    public static int lng_error_99100004 = 2131953684;
    public static int lng_error_99100005 = 2131953685;
    public static int lng_error_99100006 = 2131953686;
    public static int lng_error_99100007 = 2131953687;
    public static int lng_error_99100008 = 2131953688;
    public static int lng_error_99100009 = 2131953689;
    public static int lng_error_99100010 = 2131953690;
    public static int lng_error_99100011 = 2131953691;
    public static int lng_error_99100012 = 2131953692;
    public static int lng_error_99100013 = 2131953693;
    public static int lng_error_99100014 = 2131953694;
    public static int lng_error_99100015 = 2131953695;
    public static int lng_error_99100016 = 2131953696;
    public static int lng_error_99100017 = 2131953697;
    public static int lng_error_99100018 = 2131953698;
    public static int lng_error_99100019 = 2131953699;
    public static int lng_error_99100020 = 2131953700;
    public static int lng_error_99100021 = 2131953701;
    public static int lng_error_99100100 = 2131953702;
    public static int lng_error_99100101 = 2131953703;
    public static int lng_error_99100102 = 2131953704;
    public static int lng_error_99100200 = 2131953705;
    public static int lng_error_99100201 = 2131953706;
    public static int lng_error_99100300 = 2131953707;
    public static int lng_error_99100400 = 2131953708;
    public static int lng_error_99100401 = 2131953709;
    public static int lng_error_99100402 = 2131953710;
    public static int lng_error_99100500 = 2131953711;
    public static int lng_error_99100501 = 2131953712;
    public static int lng_error_99100502 = 2131953713;
    public static int lng_error_99100503 = 2131953714;
    public static int lng_error_99100504 = 2131953715;
    public static int lng_error_99100505 = 2131953716;
    public static int lng_error_99100506 = 2131953717;
    public static int lng_error_99100507 = 2131953718;
    public static int lng_error_99100508 = 2131953719;
    public static int lng_error_99100600 = 2131953720;
    public static int lng_error_99100601 = 2131953721;
    public static int lng_error_99100602 = 2131953722;
    public static int lng_error_99100603 = 2131953723;
    public static int lng_error_99100604 = 2131953724;
    public static int lng_error_99100605 = 2131953725;
    public static int lng_error_99100606 = 2131953726;
    public static int lng_error_99100607 = 2131953727;
    public static int lng_error_99100608 = 2131953728;
    public static int lng_error_99100609 = 2131953729;
    public static int lng_error_99100610 = 2131953730;
    public static int lng_error_99100611 = 2131953731;
    public static int lng_error_99100612 = 2131953732;
    public static int lng_error_99100613 = 2131953733;
    public static int lng_error_99100614 = 2131953734;
    public static int lng_error_99100615 = 2131953735;
    public static int lng_error_99100616 = 2131953736;
    public static int lng_error_99100617 = 2131953737;
    public static int lng_error_99100618 = 2131953738;
    public static int lng_error_99100619 = 2131953739;
    public static int lng_error_99100620 = 2131953740;
    public static int lng_error_99100621 = 2131953741;
    public static int lng_error_99100622 = 2131953742;
    public static int lng_error_99100623 = 2131953743;
    public static int lng_error_99100624 = 2131953744;
    public static int lng_error_99100625 = 2131953745;

/*
 * Android string resource identifiers for user-facing text: error messages, feedback,
 * group settings, language names, lock and passcode settings and report types.
 */
	public static int lng_error_99100626 = 2131953746;
	public static int lng_error_99100627 = 2131953747;
	public static int lng_error_99100628 = 2131953748;
	public static int lng_error_99100629 = 2131953749;
	public static int lng_error_99100630 = 2131953750;
	public static int lng_error_99100631 = 2131953751;
	public static int lng_error_99100632 = 2131953752;
	public static int lng_error_99100633 = 2131953753;
	public static int lng_error_99100634 = 2131953754;
	public static int lng_error_99100700 = 2131953755;
	public static int lng_error_99100701 = 2131953756;
	public static int lng_error_99100702 = 2131953757;
	public static int lng_error_99100703 = 2131953758;
	public static int lng_error_99100704 = 2131953759;
	public static int lng_error_99100705 = 2131953760;
	public static int lng_error_99100706 = 2131953761;
	public static int lng_error_99100707 = 2131953762;
	public static int lng_error_99100708 = 2131953763;
	public static int lng_error_99100709 = 2131953764;
	public static int lng_error_99100710 = 2131953765;
	public static int lng_error_99100711 = 2131953766;
	public static int lng_error_99100712 = 2131953767;
	public static int lng_error_99100713 = 2131953768;
	public static int lng_error_99100714 = 2131953769;
	public static int lng_error_99100715 = 2131953770;
	public static int lng_error_99100716 = 2131953771;
	public static int lng_error_99100717 = 2131953772;
	public static int lng_error_99100718 = 2131953773;
	public static int lng_error_99100719 = 2131953774;
	public static int lng_error_99100720 = 2131953775;
	public static int lng_error_99100721 = 2131953776;
	public static int lng_error_99100722 = 2131953777;
	public static int lng_error_99100723 = 2131953778;
	public static int lng_error_99100724 = 2131953779;
	public static int lng_error_99100725 = 2131953780;
	public static int lng_error_99100726 = 2131953781;
	public static int lng_error_99100727 = 2131953782;
	public static int lng_error_99100728 = 2131953783;
	public static int lng_error_99100729 = 2131953784;
	public static int lng_error_99100800 = 2131953785;
	public static int lng_error_99100801 = 2131953786;
	public static int lng_error_99100802 = 2131953787;
	public static int lng_error_99100803 = 2131953788;
	public static int lng_error_99100804 = 2131953789;
	public static int lng_error_99100805 = 2131953790;
	public static int lng_error_99100900 = 2131953791;
	public static int lng_error_99100901 = 2131953792;
	public static int lng_error_99100902 = 2131953793;
	public static int lng_error_99100903 = 2131953794;
	public static int lng_error_99100904 = 2131953795;
	public static int lng_error_99100905 = 2131953796;
	public static int lng_error_99100907 = 2131953797;
	public static int lng_error_99100908 = 2131953798;
	public static int lng_error_99100909 = 2131953799;
	public static int lng_error_99100910 = 2131953800;
	public static int lng_error_99100911 = 2131953801;
	public static int lng_error_99100912 = 2131953802;
	public static int lng_error_99100913 = 2131953803;
	public static int lng_error_99100914 = 2131953804;
	public static int lng_error_99100915 = 2131953805;
	public static int lng_error_99100916 = 2131953806;
	public static int lng_error_99100917 = 2131953807;
	public static int lng_error_99100918 = 2131953808;
	public static int lng_error_99100919 = 2131953809;
	public static int lng_error_99100920 = 2131953810;
	public static int lng_error_99100921 = 2131953811;
	public static int lng_error_99100922 = 2131953812;
	public static int lng_error_99100923 = 2131953813;
	public static int lng_error_99100924 = 2131953814;
	public static int lng_error_99100925 = 2131953815;
	public static int lng_error_99100926 = 2131953816;
	public static int lng_error_99100927 = 2131953817;
	public static int lng_error_99101000 = 2131953818;
	public static int lng_error_99101001 = 2131953819;
	public static int lng_error_99101002 = 2131953820;
	public static int lng_error_99101003 = 2131953821;
	public static int lng_error_99101004 = 2131953822;
	public static int lng_error_99101005 = 2131953823;
	public static int lng_error_99101006 = 2131953824;
	public static int lng_error_99101007 = 2131953825;
	public static int lng_error_99101008 = 2131953826;
	public static int lng_error_99101009 = 2131953827;
	public static int lng_error_99101010 = 2131953828;
	/**
	 * lng_error_9911 holds 2131953829 and comes after lng_error_99101010 because at the fourth
	 * digit '0' is below '1', so every 9910-prefixed code precedes it; lng_error_99200000 follows
	 * at 2131953830 because '1' is below '2' at the third digit.
	 */
	public static int lng_error_9911 = 2131953829;
	public static int lng_error_99200000 = 2131953830;
	public static int lng_error_99200001 = 2131953831;
	public static int lng_error_99200002 = 2131953832;
	public static int lng_error_99300000 = 2131953833;
	/**
	 * lng_feedbacksession_display_name_format takes 2131953834 after lng_error_99300000 at
	 * 2131953833, ending the lng_error_ run; 'lng_e' sorts before 'lng_f' because 'e' (101) is
	 * below 'f' (102).
	 */
	public static int lng_feedbacksession_display_name_format = 2131953834;
	public static int lng_firebase_notificaiton_settig_1 = 2131953835;
	public static int lng_firebase_notificaiton_settig_2 = 2131953836;
	public static int lng_firebase_notificaiton_settig_3 = 2131953837;
	public static int lng_go_login = 2131953838;
	public static int lng_go_signup = 2131953839;
	public static int lng_goset = 2131953840;
	public static int lng_goset_close_talbevo = 2131953841;
	public static int lng_goset_security_passcode = 2131953842;
	public static int lng_group_message_storage_days = 2131953843;
	public static int lng_group_message_storage_days_edit = 2131953844;
	public static int lng_group_message_storage_days_edit_confirm = 2131953845;
	public static int lng_group_message_storage_days_edit_invalid = 2131953846;
	public static int lng_group_message_storage_days_edit_tip1 = 2131953847;
	public static int lng_group_message_storage_days_edit_tip2 = 2131953848;
	public static int lng_group_message_storage_days_edit_unit = 2131953849;
	public static int lng_group_message_storage_days_format = 2131953850;
	public static int lng_group_message_storage_days_serverset = 2131953851;
	public static int lng_group_message_visable_days = 2131953852;
	public static int lng_group_message_visable_days_format = 2131953853;
	public static int lng_group_profile_receipt_access_off = 2131953854;
	public static int lng_group_profile_receipt_access_on = 2131953855;
	public static int lng_group_profile_receipt_subtitle = 2131953856;
	public static int lng_group_profile_receipt_subtitle2 = 2131953857;
	public static int lng_group_profile_receipt_title = 2131953858;
	public static int lng_groupmember_lastseen_setting = 2131953859;
	public static int lng_image_fallback_send_subtitle = 2131953860;
	public static int lng_image_video_fallback_send_cancel = 2131953861;
	public static int lng_image_video_fallback_send_confirm = 2131953862;
	public static int lng_image_video_fallback_send_title = 2131953863;
	public static int lng_invaliddata = 2131953864;
	/**
	 * The lng_langname_ fields run from af_ZA at 2131953865 to zu_ZA at 2131954018, one step per
	 * field. The part after the prefix mixes lowercase and uppercase letters, and placement is by
	 * character code: a two-letter first part followed by '_' precedes a longer one with the same
	 * start, because '_' (95) is below every lowercase letter.
	 */
	public static int lng_langname_af_ZA = 2131953865;
	public static int lng_langname_ak_GH = 2131953866;
	public static int lng_langname_am_ET = 2131953867;
	public static int lng_langname_ar_AE = 2131953868;
	public static int lng_langname_as_IN = 2131953869;
	public static int lng_langname_az_AZ = 2131953870;
	public static int lng_langname_ba_RU = 2131953871;
	public static int lng_langname_be_BY = 2131953872;
	public static int lng_langname_bg_BG = 2131953873;
	public static int lng_langname_bn_BD = 2131953874;
	public static int lng_langname_br_FR = 2131953875;
	public static int lng_langname_bs_BA = 2131953876;
	public static int lng_langname_ca_ES = 2131953877;
	public static int lng_langname_ce_RU = 2131953878;
	/**
	 * lng_langname_ceb_PH at 2131953879 follows lng_langname_ce_RU at 2131953878 because '_' (95)
	 * is below 'b' (98), and lng_langname_ckb_IQ at 2131953880 follows it because 'e' is below
	 * 'k'. Length does not decide order; the first differing character does.
	 */
	public static int lng_langname_ceb_PH = 2131953879;
	public static int lng_langname_ckb_IQ = 2131953880;
	public static int lng_langname_cs_CZ = 2131953881;
	public static int lng_langname_cv_RU = 2131953882;
	public static int lng_langname_cy_GB = 2131953883;
	public static int lng_langname_da_DK = 2131953884;
	/**
	 * lng_langname_de_AT, de_BE, de_CH and de_DE take 2131953885 to 2131953888 in order of their
	 * uppercase second parts A, B, C, D; uppercase letters compare among themselves by the same
	 * character codes.
	 */
	public static int lng_langname_de_AT = 2131953885;
	public static int lng_langname_de_BE = 2131953886;
	public static int lng_langname_de_CH = 2131953887;
	public static int lng_langname_de_DE = 2131953888;
	public static int lng_langname_dv_MV = 2131953889;
	public static int lng_langname_ee_GH = 2131953890;
	public static int lng_langname_el_GR = 2131953891;
	public static int lng_langname_en_AU = 2131953892;
	public static int lng_langname_en_CA = 2131953893;
	public static int lng_langname_en_GB = 2131953894;
	public static int lng_langname_en_US = 2131953895;
	/**
	 * lng_langname_eo, at 2131953896, has no second part; it sorts after en_US because 'n' is
	 * below 'o' and before es_AR because 'o' is below 's'. A name without the underscore part is
	 * placed like any other.
	 */
	public static int lng_langname_eo = 2131953896;
	public static int lng_langname_es_AR = 2131953897;
	public static int lng_langname_es_CO = 2131953898;
	public static int lng_langname_es_ES = 2131953899;
	public static int lng_langname_es_MX = 2131953900;
	public static int lng_langname_et_EE = 2131953901;
	public static int lng_langname_eu_ES = 2131953902;
	public static int lng_langname_fa_IR = 2131953903;
	public static int lng_langname_ff_NG = 2131953904;
	public static int lng_langname_fi_FI = 2131953905;
	public static int lng_langname_fj_FJ = 2131953906;
	public static int lng_langname_fo_FO = 2131953907;
	public static int lng_langname_fr_BE = 2131953908;
	public static int lng_langname_fr_CA = 2131953909;
	public static int lng_langname_fr_CH = 2131953910;
	public static int lng_langname_fr_FR = 2131953911;
	public static int lng_langname_ga_IE = 2131953912;
	public static int lng_langname_gl_ES = 2131953913;
	public static int lng_langname_gu_IN = 2131953914;
	public static int lng_langname_ha_NG = 2131953915;
	/**
	 * lng_langname_haw_US at 2131953916 follows ha_NG at 2131953915 because '_' (95) is below 'w'
	 * (119); a three-letter first part sits after the two-letter one that shares its first two
	 * letters.
	 */
	public static int lng_langname_haw_US = 2131953916;
	public static int lng_langname_he_IL = 2131953917;
	public static int lng_langname_hi_IN = 2131953918;
	public static int lng_langname_hr_HR = 2131953919;
	public static int lng_langname_ht_HT = 2131953920;
	public static int lng_langname_hu_HU = 2131953921;
	public static int lng_langname_hy_AM = 2131953922;
	public static int lng_langname_id_ID = 2131953923;
	public static int lng_langname_ig_NG = 2131953924;
	public static int lng_langname_is_IS = 2131953925;
	public static int lng_langname_it_IT = 2131953926;
	public static int lng_langname_ja_JP = 2131953927;
	public static int lng_langname_jv_ID = 2131953928;
	public static int lng_langname_ka_GE = 2131953929;
	public static int lng_langname_kk_KZ = 2131953930;
	public static int lng_langname_km_KH = 2131953931;
	public static int lng_langname_kmr_TR = 2131953932;
	public static int lng_langname_kn_IN = 2131953933;
	public static int lng_langname_ko_KR = 2131953934;
	/**
	 * lng_langname_kok_IN at 2131953935 follows ko_KR at 2131953934 because '_' sorts below 'k',
	 * and comes before ky_KG at 2131953936 because 'o' is below 'y'.
	 */
	public static int lng_langname_kok_IN = 2131953935;
	public static int lng_langname_ky_KG = 2131953936;
	public static int lng_langname_lb_LU = 2131953937;
	public static int lng_langname_lg_UG = 2131953938;
	public static int lng_langname_ln_CD = 2131953939;
	public static int lng_langname_lo_LA = 2131953940;
	public static int lng_langname_lt_LT = 2131953941;
	public static int lng_langname_lv_LV = 2131953942;
	public static int lng_langname_mg_MG = 2131953943;
	public static int lng_langname_mi_NZ = 2131953944;
	public static int lng_langname_mk_MK = 2131953945;
	public static int lng_langname_ml_IN = 2131953946;
	public static int lng_langname_mn_MN = 2131953947;
	public static int lng_langname_mr_IN = 2131953948;
	public static int lng_langname_ms_MY = 2131953949;
	public static int lng_langname_mt_MT = 2131953950;
	public static int lng_langname_my_MM = 2131953951;
	public static int lng_langname_nb_NO = 2131953952;
	public static int lng_langname_ne_NP = 2131953953;
	public static int lng_langname_nl_BE = 2131953954;
	public static int lng_langname_nl_NL = 2131953955;
	public static int lng_langname_nn_NO = 2131953956;
	public static int lng_langname_no_NO = 2131953957;
	public static int lng_langname_ns_ZA = 2131953958;
	public static int lng_langname_ny_MW = 2131953959;
	public static int lng_langname_oc_FR = 2131953960;
	public static int lng_langname_om_ET = 2131953961;
	public static int lng_langname_om_KE = 2131953962;
	public static int lng_langname_or_IN = 2131953963;
	public static int lng_langname_pa_IN = 2131953964;
	public static int lng_langname_pl_PL = 2131953965;
	public static int lng_langname_ps_AF = 2131953966;
	public static int lng_langname_pt_BR = 2131953967;
	public static int lng_langname_pt_PT = 2131953968;
	public static int lng_langname_qu_BO = 2131953969;
	public static int lng_langname_qu_EC = 2131953970;
	public static int lng_langname_qu_PE = 2131953971;
	public static int lng_langname_rm_CH = 2131953972;
	public static int lng_langname_ro_RO = 2131953973;
	public static int lng_langname_ru_RU = 2131953974;
	public static int lng_langname_rw_RW = 2131953975;
	public static int lng_langname_sa_IN = 2131953976;
	public static int lng_langname_sah_RU = 2131953977;
	public static int lng_langname_sc_IT = 2131953978;
	public static int lng_langname_sd_PK = 2131953979;
	public static int lng_langname_si_LK = 2131953980;
	public static int lng_langname_sk_SK = 2131953981;
	public static int lng_langname_sl_SI = 2131953982;
	public static int lng_langname_sm_WS = 2131953983;
	public static int lng_langname_sn_ZW = 2131953984;
	public static int lng_langname_so_SO = 2131953985;
	public static int lng_langname_sq_AL = 2131953986;
	public static int lng_langname_sr_RS = 2131953987;
	public static int lng_langname_st_ZA = 2131953988;
	public static int lng_langname_su_ID = 2131953989;
	public static int lng_langname_sv_SE = 2131953990;
	public static int lng_langname_sw_KE = 2131953991;
	/**
	 * lng_langname_symbol takes 2131953992 between sw_KE at 2131953991 and syr_SY at 2131953993:
	 * 'sw' sorts before 'sy' because 'w' is below 'y', and 'sym' before 'syr' because 'm' is below
	 * 'r'.
	 */
	public static int lng_langname_symbol = 2131953992;
	public static int lng_langname_syr_SY = 2131953993;
	public static int lng_langname_ta_IN = 2131953994;
	public static int lng_langname_te_IN = 2131953995;
	public static int lng_langname_tg_TJ = 2131953996;
	public static int lng_langname_th_TH = 2131953997;
	public static int lng_langname_ti_ER = 2131953998;
	public static int lng_langname_tk_TM = 2131953999;
	public static int lng_langname_tl_PH = 2131954000;
	public static int lng_langname_tn_ZA = 2131954001;
	public static int lng_langname_to_TO = 2131954002;
	public static int lng_langname_tr_TR = 2131954003;
	public static int lng_langname_tt_RU = 2131954004;
	public static int lng_langname_uk_UA = 2131954005;
	/**
	 * lng_langname_unknown takes 2131954006 between uk_UA and ur_PK, because at the second
	 * character 'k' is below 'n' and 'n' below 'r'; it is placed by spelling alone, not kept apart
	 * from the others.
	 */
	public static int lng_langname_unknown = 2131954006;
	public static int lng_langname_ur_PK = 2131954007;
	public static int lng_langname_uz_UZ = 2131954008;
	public static int lng_langname_vi_VN = 2131954009;
	public static int lng_langname_wo_SN = 2131954010;
	public static int lng_langname_xh_ZA = 2131954011;
	public static int lng_langname_yo_NG = 2131954012;
	public static int lng_langname_zgh_MA = 2131954013;
	/**
	 * lng_langname_zh_CN, zh_HK, zh_SG and zh_TW take 2131954014 to 2131954017 in the order of
	 * their uppercase parts C, H, S, T; lng_langname_zu_ZA then closes the group at 2131954018
	 * since 'h' is below 'u'.
	 */
	public static int lng_langname_zh_CN = 2131954014;
	public static int lng_langname_zh_HK = 2131954015;
	public static int lng_langname_zh_SG = 2131954016;
	public static int lng_langname_zh_TW = 2131954017;
	public static int lng_langname_zu_ZA = 2131954018;
	public static int lng_login_login_button = 2131954019;
	public static int lng_login_loginaccountinput_placeholder = 2131954020;
	public static int lng_login_loginpwdinput_placeholder = 2131954021;
	public static int lng_login_need_maindevicecode_feedback = 2131954022;
	public static int lng_login_need_maindevicecode_report = 2131954023;
	public static int lng_login_subtitle_with_appname_login_label = 2131954024;
	public static int lng_login_subtitle_with_appname_signup_label = 2131954025;
	public static int lng_login_title_label = 2131954026;
	public static int lng_maintain_localdata_refresh = 2131954027;
	public static int lng_maintain_localdata_refresh_alert = 2131954028;
	public static int lng_maintain_localdata_refresh_success = 2131954029;
	public static int lng_maintain_troubleshooting = 2131954030;
	/**
	 * lng_manager_groupmembers_active_status_1 through _6 take 2131954031 to 2131954036; with
	 * single-digit suffixes only, text and numeric order agree, so status n holds 2131954030 plus
	 * n.
	 */
	public static int lng_manager_groupmembers_active_status_1 = 2131954031;
	public static int lng_manager_groupmembers_active_status_2 = 2131954032;
	public static int lng_manager_groupmembers_active_status_3 = 2131954033;
	public static int lng_manager_groupmembers_active_status_4 = 2131954034;
	public static int lng_manager_groupmembers_active_status_5 = 2131954035;
	public static int lng_manager_groupmembers_active_status_6 = 2131954036;
	public static int lng_message_delete = 2131954037;
	public static int lng_message_delete_for_everyone = 2131954038;
	public static int lng_message_delete_for_me = 2131954039;
	public static int lng_message_menu_aitranslate = 2131954040;
	public static int lng_message_unread_banner_title = 2131954041;
	public static int lng_msg_menu_clearmsg_access = 2131954042;
	public static int lng_network_timeout = 2131954043;
	public static int lng_next = 2131954044;
	public static int lng_nicklock_inlock_feedback_tip = 2131954045;
	public static int lng_nicklock_inlock_feedback_tip2 = 2131954046;
	public static int lng_nicklock_inlock_tip = 2131954047;
	public static int lng_nicklock_inlock_tip2 = 2131954048;
	public static int lng_nicklock_inlock_tip3 = 2131954049;
	public static int lng_nicklock_inlock_toast_1 = 2131954050;
	public static int lng_nicklock_inlock_toast_2 = 2131954051;
	public static int lng_nicklock_inlock_toast_3 = 2131954052;
	public static int lng_nicklock_setting_description_titile = 2131954053;
	public static int lng_nicklock_setting_switch_titile = 2131954054;
	public static int lng_nicklock_setting_timepicker_cancel = 2131954055;
	public static int lng_nicklock_setting_timepicker_confirm = 2131954056;
	public static int lng_nicklock_setting_timepicker_end = 2131954057;
	public static int lng_nicklock_setting_timepicker_error_alert = 2131954058;
	public static int lng_nicklock_setting_timepicker_start = 2131954059;
	public static int lng_nicklock_setting_timepicker_titile = 2131954060;
	public static int lng_nicklock_setting_tips1 = 2131954061;
	public static int lng_nicklock_setting_tips2 = 2131954062;
	public static int lng_nicklock_setting_tips3 = 2131954063;
	public static int lng_nicklock_setting_tips4 = 2131954064;
	public static int lng_nicklock_setting_tips5 = 2131954065;
	public static int lng_nicklock_setting_tips6 = 2131954066;
	public static int lng_nicklock_setting_title = 2131954067;
	public static int lng_nicklock_unlock = 2131954068;
	public static int lng_nicklock_unlock_verify_by_email = 2131954069;
	public static int lng_nicklock_unlock_verify_by_phone = 2131954070;
	public static int lng_nicklock_unlock_verify_cancel = 2131954071;
	public static int lng_nicklock_unlock_verify_inputcode_tip = 2131954072;
	public static int lng_nicklock_unlock_verify_regetcode = 2131954073;
	public static int lng_nicklock_unlock_verify_regetcode_countdown = 2131954074;
	public static int lng_nicklock_unlock_verify_subtitle = 2131954075;
	public static int lng_nicklock_unlock_verify_title = 2131954076;
	public static int lng_nickname_contain_sensitive = 2131954077;
	public static int lng_notification_complain = 2131954078;
	public static int lng_notification_complain_have_result = 2131954079;
	public static int lng_notification_complain_request = 2131954080;
	public static int lng_openwith_external_browser = 2131954081;
	public static int lng_previous = 2131954082;
	public static int lng_register_set_pwd = 2131954083;
	public static int lng_replay_quoted_audio = 2131954084;
	public static int lng_replay_quoted_recalled = 2131954085;
	public static int lng_report = 2131954086;
	public static int lng_report_added = 2131954087;
	public static int lng_report_alert_confirm = 2131954088;
	public static int lng_report_alert_subtitle = 2131954089;
	public static int lng_report_alert_title = 2131954090;
	public static int lng_report_canceled = 2131954091;
	public static int lng_report_close = 2131954092;
	public static int lng_report_handled = 2131954093;
	public static int lng_report_pending = 2131954094;
	public static int lng_report_platform_handled = 2131954095;
	public static int lng_report_platform_pending = 2131954096;
	public static int lng_report_platform_processing = 2131954097;
	public static int lng_report_server = 2131954098;
	/**
	 * lng_report_type_2 at 2131954099 precedes _21 through _27, which take 2131954100 to
	 * 2131954106, because it is their prefix; _3 follows at 2131954107 since '2' is below '3', and
	 * _4, _5 and _8 end the group at 2131954110.
	 */
	public static int lng_report_type_2 = 2131954099;
	public static int lng_report_type_21 = 2131954100;
	public static int lng_report_type_22 = 2131954101;
	public static int lng_report_type_23 = 2131954102;
	public static int lng_report_type_24 = 2131954103;
	public static int lng_report_type_25 = 2131954104;
	public static int lng_report_type_26 = 2131954105;
	public static int lng_report_type_27 = 2131954106;
	public static int lng_report_type_3 = 2131954107;
	public static int lng_report_type_4 = 2131954108;
	public static int lng_report_type_5 = 2131954109;
	public static int lng_report_type_8 = 2131954110;
	public static int lng_report_unkown_error = 2131954111;
	public static int lng_searchserver_join_button = 2131954112;
	public static int lng_searchserver_scanjoin_button = 2131954113;
	public static int lng_searchserver_serverinput_placeholder = 2131954114;
	public static int lng_searchserver_subtitle_with_appname_label = 2131954115;
	public static int lng_security_identity_verify = 2131954116;
	public static int lng_security_identity_verify_passcode_tip1 = 2131954117;
	public static int lng_security_identity_verify_switch = 2131954118;
	public static int lng_security_passcode = 2131954119;
	public static int lng_security_passcode_change_success = 2131954120;
	public static int lng_security_passcode_change_tip1 = 2131954121;
	public static int lng_security_passcode_close = 2131954122;
	public static int lng_security_passcode_close_action = 2131954123;
	public static int lng_security_passcode_close_alert = 2131954124;
	public static int lng_security_passcode_close_success = 2131954125;
	public static int lng_security_passcode_close_tip = 2131954126;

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
    /**
     * lng_userlastseen_offline_timeformat_today_hour at 2131954239 is the prefix of today_hours at
     * 2131954240 and sorts first; today_minute and today_minutes follow the same way at 2131954241
     * and 2131954242, and today_time comes last at 2131954243 because 'm' is below 't'.
     */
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
    /**
     * lng_vote_review_status_running at 2131954262 closes the lng_ fields; load_after_click
     * follows at 2131954263, so the values stay consecutive across the change of prefix, 'ln'
     * before 'lo' because 'n' is below 'o'.
     */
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
     * logged_in takes 2131954285, three above lock_mode_now at 2131954282; 'loc' sorts before
     * 'log' because 'c' (99) is below 'g' (103).
     */
    public static int logged_in = 2131954285;
    public static int logged_off = 2131954286;
    public static int login = 2131954287;
    public static int login_by_account = 2131954288;
    public static int login_by_akey = 2131954289;
    public static int login_by_phone = 2131954290;
    public static int login_error_hint_1 = 2131954291;
    public static int login_error_hint_2 = 2131954292;
    /**
     * login_failed_hint_1 through _22 run from 2131954293 to 2131954314, with _9 last by character
     * order. Login_failed_hint_23, which differs by a capital L, is declared first at 2131951616
     * because 'L' (76) sorts before every lowercase letter; Java treats the two spellings as
     * unrelated names, so anything that builds or scans the lowercase family does not reach it.
     */
    public static int login_failed_hint_1 = 2131954293;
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
    public static int login_type_1 = 2131954320;
    public static int login_type_2 = 2131954321;
    /**
     * login_type_4 holds 2131954322, only one above login_type_2 at 2131954321, so the suffix
     * numbers are not offsets: they differ by 2 in the names but by 1 in the values. Code mapping
     * a type number to its field has to name the field directly.
     */
    public static int login_type_4 = 2131954322;
    public static int login_with_id = 2131954323;
    public static int login_with_phone = 2131954324;
    public static int login_x = 2131954325;
    public static int logo_text = 2131954326;
    public static int loudspeaker_mode = 2131954327;
    /**
     * mac_address takes 2131954344, a jump of 17 over loudspeaker_mode at 2131954327; 'lo' sorts
     * before 'ma' because 'l' is below 'm'.
     */
    public static int mac_address = 2131954344;
    public static int male = 2131954345;
    public static int mall = 2131954346;
    public static int manage_online_sessions = 2131954347;
    public static int manager_choose_img_1 = 2131954348;
    public static int manager_choose_img_2 = 2131954349;
    public static int manager_choose_img_3 = 2131954350;
    public static int manager_choose_img_4 = 2131954351;
    public static int mark_as_read = 2131954353;
    public static int master_device = 2131954354;
    /**
     * maxCount_image takes 2131954377, a jump of 23 over master_device at 2131954354, and sorts
     * before max_capacity at 2131954378 because uppercase 'C' (67) is below '_' (95). 'mas' sorts
     * before 'max' because 's' (115) is below 'x' (120).
     */
    public static int maxCount_image = 2131954377;
    public static int max_capacity = 2131954378;
    public static int max_value = 2131954379;
    public static int mcu_invite_call_timeout = 2131954380;
    public static int me = 2131954381;
    /**
     * media_file_does_not takes 2131954388, seven above the preceding field at 2131954381. It is
     * the prefix of media_file_does_not_decodefile and media_file_does_not_exist and sorts before
     * both, which follow at 2131954389 and 2131954390.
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
    public static int msg_status_error = 2131954464;
    public static int msg_txt = 2131954465;
    public static int mtls_expire_hint = 2131954466;
    /**
     * multi_select takes 2131954529, a jump of 63 over mtls_expire_hint at 2131954466; 'mt' sorts
     * before 'mu' because 't' (116) is below 'u' (117).
     */
    public static int multi_select = 2131954529;
    /**
     * The multilingual_ suffixes sort by letters: ar, cn, en, es, fr, id, ja, pt, ru, scn, sys,
     * title, vi, taking 2131954530 to 2131954542. scn precedes sys because 'c' is below 'y', and
     * title falls between sys and vi because 's' is below 't' and 't' below 'v'.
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
     * must_be_integer_and_greate_than_0 takes 2131954545, two above the field before it. 'mul'
     * sorts before 'mus' because 'l' (108) is below 's' (115).
     */
    public static int must_be_integer_and_greate_than_0 = 2131954545;
    public static int must_be_pdf = 2131954546;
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
     * navi_contacts takes 2131954568, three above name_should_be_chinese_word at 2131954565; 'nam'
     * sorts before 'nav' because 'm' (109) is below 'v' (118).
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
     * new_transform_1 at 2131954605 and new_transform_10 at 2131954606 come before new_transform_2
     * at 2131954607, again by character comparison; new_transform_9 closes the group at
     * 2131954614.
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
    /**
     * news takes 2131954618 after every new_ field because '_' (95) is below 's' (115);
     * new_user_sign_up, the last of them, holds 2131954617.
     */
    public static int news = 2131954618;
    public static int next_step = 2131954619;
    public static int nickname = 2131954620;
    public static int nickname_invalid = 2131954621;
    public static int nickname_not_null = 2131954622;
    public static int nickname_remark_update = 2131954623;
    /**
     * nickname_remark_update_err holds 2131954624 after nickname_remark_update at 2131954623, its
     * prefix; the field that follows jumps to 2131954626.
     */
    public static int nickname_remark_update_err = 2131954624;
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

// String resource IDs.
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
     * no_special_atten_mem takes 2131954665, two above no_shot_msg_title at 2131954663; 'no_sh'
     * sorts before 'no_sp' because 'h' is below 'p'.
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
     * not_find_group takes 2131954681, three above not_bind at 2131954678; 'not_b' sorts before
     * 'not_f' because 'b' is below 'f'.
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
     * one_key_login_btn takes 2131954788, two above on_speakerphone at 2131954786; 'on_' sorts
     * before 'one' because '_' (95) is below 'e' (101).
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
    public static int only_read_1 = 2131954804;
    public static int only_read_2 = 2131954805;
    public static int only_read_3 = 2131954806;
    public static int only_read_4 = 2131954807;
    public static int only_read_5 = 2131954808;
    public static int only_read_mode = 2131954809;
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
    /**
     * open at 2131954820 is the prefix of open_other_web and the other open_ names; operate_agree
     * at 2131954830 follows all of them because at the fourth character 'n' is below 'r'.
     */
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
     * participate_video_conf_member takes 2131954857, two above package_not_same at 2131954855;
     * 'pac' sorts before 'par' because 'c' is below 'r'.
     */
    public static int participate_video_conf_member = 2131954857;
    public static int passcode_too_short = 2131954858;
    public static int passitive_cancel = 2131954859;
    public static int passitive_refuse = 2131954860;
    public static int passwd_not_null = 2131954861;
    public static int password = 2131954862;
    public static int password_alter_success = 2131954863;
    /**
     * password_num0 to password_num9 take 2131954864 to 2131954873, so password_numN holds
     * 2131954864 plus N for a single digit N. password_numclear follows at 2131954874 because
     * digits (48 to 57) sort below lowercase letters.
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
    public static int password_numclear = 2131954874;
    public static int password_ok = 2131954875;
    public static int password_reset_success = 2131954876;
    /**
     * people takes 2131954885, a step of 9 over password_reset_success at 2131954876; 'pa' sorts
     * before 'pe' because 'a' is below 'e'.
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
     * pick_day_format takes 2131954914, three above phone_should_not_be_null at 2131954911; 'ph'
     * sorts before 'pi' because 'h' is below 'i'.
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
     * points takes 2131954979, two above pls_repeat_choose_server at 2131954977; 'pl' sorts before
     * 'po' because 'l' is below 'o'.
     */
    public static int points = 2131954979;
    public static int points_details = 2131954980;
    public static int points_mall = 2131954981;
    public static int pop_add_friends = 2131954982;
    public static int pop_ctrate_group_chat = 2131954983;
    public static int pop_introduce = 2131954984;
    public static int pop_scan = 2131954985;
    /**
     * preparing_for_the_first_start_after_an_update takes 2131954988, three above pop_scan at
     * 2131954985; 'po' sorts before 'pr' because 'o' is below 'r'.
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
    public static int public_group = 2131955006;
    public static int public_group_ismember = 2131955007;
    public static int public_info_switch = 2131955008;
    public static int publish = 2131955009;
    public static int pull_down_for_refresh = 2131955010;
    public static int pulling = 2131955011;
    /**
     * pwd_complexity_tips takes 2131955014, three above pulling at 2131955011; 'pu' sorts before
     * 'pw' because 'u' (117) is below 'w' (119).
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

    /**
     * request_join_group takes 2131955116 right after request_join at 2131955115, its prefix; the
     * blank line between them is only whitespace and does not break the sequence.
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
    public static int resource_Linux = 2131955143;
    public static int resource_OSX = 2131955144;
    public static int resource_windows = 2131955145;
    public static int restore_dialog_btn = 2131955146;
    public static int restore_dialog_title = 2131955147;
    public static int restore_login_info_hint = 2131955148;
    /**
     * retry takes 2131955149, with retry_certificate_failed right after at 2131955150 as its
     * extension; 'res' sorts before 'ret' because 's' is below 't', so the restore_ fields come
     * first, ending at 2131955148.
     */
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
    public static int runbackground_abkey_auto_lock = 2131955192;
    public static int satellite_connected = 2131955194;
    public static int satellite_device_connected_x = 2131955195;
    public static int satellite_device_not_connect = 2131955196;
    public static int satellite_not_connect_hint = 2131955197;
    public static int satellite_not_connected = 2131955198;
    public static int satellite_tip = 2131955199;
    public static int save = 2131955200;
    public static int save_30 = 2131955201;
    public static int save_7 = 2131955202;
    public static int save_as = 2131955203;
    public static int save_picture = 2131955204;
    /**
     * scan_suggest takes 2131955206, two above save_picture at 2131955204; 'sa' sorts before 'sc'
     * because 'a' is below 'c'.
     */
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
    /**
     * searched_nothing at 2131955268 comes after search_x at 2131955266 because '_' (95) is below
     * 'e' (101) at the seventh character; searching and searching_ then follow at 2131955269 and
     * 2131955270, the bare name first as the prefix.
     */
    public static int searched_nothing = 2131955268;
    public static int searching = 2131955269;
    public static int searching_ = 2131955270;
    public static int searching_akey_id_is_x = 2131955271;
    public static int searching_contacts = 2131955272;
    public static int searching_pls_wait = 2131955273;
    /**
     * sec_mode_auto_close takes 2131955276, three above searching_pls_wait at 2131955273; 'sea'
     * sorts before 'sec' because 'a' is below 'c'.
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
    /**
     * send, at 2131955306, is the prefix of every send_ field and of the sender_ fields, and
     * sender_had_destoried_pic follows all send_ fields at 2131955327 because '_' (95) is below
     * 'e' (101).
     */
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
    /**
     * set_as_owner takes 2131955355, two above set at 2131955353; set is the prefix of every set_
     * name and sorts first.
     */
    public static int set_as_owner = 2131955355;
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
     * set_securityPhone_by_smsCode at 2131955365 precedes set_security_phone_failed at 2131955366
     * because at the thirteenth character uppercase 'P' (80) is below '_' (95); the two stay
     * separate ids despite their likeness.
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
     * settime_unstablechat_10seconds through _60seconds take 2131955373 to 2131955379 in character
     * order: 10, 15, 1, 2, 30, 5, 60. The 1seconds name falls after 15seconds because at its
     * second character '5' (53) is below 's' (115); settime_unstablechat_off follows at 2131955380
     * since digits precede letters.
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
    public static int setting_sign = 2131955411;
    /**
     * setting_sign_five through setting_sign_two are ordered by spelling: five, four, one, seven,
     * six, success, three, two, taking 2131955412 to 2131955419. setting_sign_success at
     * 2131955417 lands between six and three because 'si' is below 'su' and 'su' below 'th'.
     */
    public static int setting_sign_five = 2131955412;
    public static int setting_sign_four = 2131955413;
    public static int setting_sign_one = 2131955414;
    public static int setting_sign_seven = 2131955415;
    public static int setting_sign_six = 2131955416;
    public static int setting_sign_success = 2131955417;
    public static int setting_sign_three = 2131955418;
    public static int setting_sign_two = 2131955419;
    /**
     * settings at 2131955420 follows every setting_ field because '_' (95) is below 's' (115), and
     * it is the prefix of the settings_ fields that follow from 2131955421.
     */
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
     * sex takes 2131955433, two above setup_passcode_failed at 2131955431; 'set' sorts before
     * 'sex' because 't' (116) is below 'x' (120).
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
     * sign_detail_btn takes 2131955456, five above show_phone_switch at 2131955451; 'sh' sorts
     * before 'si' because 'h' is below 'i'.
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
     * sip_channel_name takes 2131955469, three above single_capacity at 2131955466; 'sin' sorts
     * before 'sip' because 'n' is below 'p'.
     */
    public static int sip_channel_name = 2131955469;
    public static int sip_is_init = 2131955470;
    public static int sip_is_not_init = 2131955471;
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
     * src_file_loss_hint takes 2131955498, three above splitflag at 2131955495; 'sp' sorts before
     * 'sr' because 'p' is below 'r'.
     */
    public static int src_file_loss_hint = 2131955498;
    public static int ssl_handshake_failed = 2131955499;
    /**
     * standard takes 2131955502, three above ssl_handshake_failed at 2131955499; 'ss' sorts before
     * 'st' because 's' is below 't'.
     */
    public static int standard = 2131955502;
    public static int start_download_file_x = 2131955503;
    public static int start_right_now = 2131955504;
    public static int state_area = 2131955505;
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
    public static int success = 2131955528;
    /**
     * switch_account takes 2131955531, three above success at 2131955528; 'suc' sorts before 'swi'
     * because 'u' (117) is below 'w' (119).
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
     * system_hint_1 takes 2131955542, two above sys_tip at 2131955540; 'sys_' sorts before 'syst'
     * because '_' (95) is below 't' (116).
     */
    public static int system_hint_1 = 2131955542;
    public static int system_hint_2 = 2131955543;
    public static int system_hint_3 = 2131955544;
    public static int system_reply = 2131955545;
    public static int tab_had_download = 2131955546;
    public static int tab_is_download = 2131955547;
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
     * there_is takes 2131955566, a step of 6 over the_account_was_logout at 2131955560; the, at
     * 2131955559, is the prefix of both, and 'the_' sorts before 'ther' because '_' is below 'r'.
     */
    public static int there_is = 2131955566;
    public static int this_group_has_been_muted = 2131955567;
    public static int this_is_should_burn_msg = 2131955568;
    public static int this_is_should_encrypt_msg = 2131955569;
    /**
     * time_remain_x_second takes 2131955572, three above this_is_should_encrypt_msg at 2131955569;
     * 'thi' sorts before 'tim' because 'h' is below 'i'.
     */
    public static int time_remain_x_second = 2131955572;
    public static int time_select_time_set_x = 2131955573;
    public static int time_too_short = 2131955574;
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
    public static int topic_export_format = 2131955613;

// String resource IDs for the strings from "topic_export_sender_time" through "zm_new_report".

    public static int topic_export_sender_time = 2131955614;
    public static int topic_export_time_foramt = 2131955615;
    public static int tos = 2131955616;
    public static int tos_prefix = 2131955617;
    public static int total_capacity_x_used_x = 2131955618;
    public static int total_x_all_open = 2131955619;
    public static int total_x_groups = 2131955620;
    public static int total_x_not_all_open = 2131955621;
    /**
     * transForm_dialog_hint_content1, content2 and title take 2131955622 to 2131955624 and come
     * before transfer at 2131955625, because uppercase 'F' (70) is below lowercase 'f' (102) at
     * the sixth character. Java names are case-sensitive, so transForm_ and the lowercase
     * transform_ fields are unrelated; transform_download sits later at 2131955630.
     */
    public static int transForm_dialog_hint_content1 = 2131955622;
    public static int transForm_dialog_hint_content2 = 2131955623;
    public static int transForm_dialog_hint_title = 2131955624;
    public static int transfer = 2131955625;
    public static int transfer_group_owner = 2131955626;
    public static int transfer_success = 2131955627;
    public static int transfer_target_too_much = 2131955628;
    public static int transfering_group_owner = 2131955629;
    public static int transform_download = 2131955630;
    public static int transform_failed = 2131955631;
    public static int transition_four_bottom = 2131955632;
    public static int transition_four_top = 2131955633;
    public static int transition_hint = 2131955634;
    public static int transition_one_bottom = 2131955635;
    public static int transition_one_top = 2131955636;
    public static int transition_three_bottom = 2131955637;
    public static int transition_three_top = 2131955638;
    public static int transition_two_bottom = 2131955639;
    public static int transition_two_top = 2131955640;
    public static int transmit = 2131955641;
    public static int transmit_feedback = 2131955642;
    public static int transmit_include_audio_msg = 2131955643;
    public static int transmit_include_not_supported_msg = 2131955644;
    public static int turn_over_approval = 2131955646;
    public static int tv_approval_expedite = 2131955647;
    public static int tv_approval_undo = 2131955648;
    public static int tv_buy_enterprise = 2131955649;
    public static int tv_click_here = 2131955650;
    public static int tv_dlp_send = 2131955651;
    public static int tv_dlp_setting = 2131955652;
    public static int tv_feedback = 2131955653;
    public static int tv_found_ptn = 2131955654;
    public static int tv_notification_list_empty_hint = 2131955655;
    public static int tv_trial_server = 2131955656;
    public static int tv_validation_messages = 2131955657;
    public static int twice_password_is_different = 2131955658;
    public static int type_colon = 2131955660;
    /**
     * un_customer_service_sendfile takes 2131955669, a step of 9 over type_colon at 2131955660;
     * 'ty' sorts before 'un' because 't' is below 'u'.
     */
    public static int un_customer_service_sendfile = 2131955669;
    public static int un_support_unstable = 2131955670;
    public static int unban_time = 2131955671;
    public static int unbind_btn = 2131955672;
    public static int unbind_phonenumber_tips_back = 2131955673;
    public static int unbind_security_phone = 2131955674;
    public static int unbinding_passcode_fail = 2131955675;
    public static int unburn_more = 2131955676;
    public static int unburn_preson_counts = 2131955677;
    public static int unchoose = 2131955678;
    public static int under_approval = 2131955679;
    public static int undestroy_person_counts = 2131955680;
    public static int undownload = 2131955681;
    public static int unfollow = 2131955682;
    public static int unfollow_bot_success = 2131955683;
    public static int unfollow_channel_success = 2131955684;
    public static int unfollowing = 2131955685;
    public static int unknow_err_transfer_failed = 2131955686;
    public static int unknow_error = 2131955687;
    public static int unknow_error_asim_will_exit = 2131955688;
    public static int unknow_error_open_failed = 2131955689;
    public static int unknown_msg_hint = 2131955690;
    public static int unknown_msg_type = 2131955691;
    public static int unknown_size = 2131955692;
    public static int unknown_source = 2131955693;
    /**
     * unkown_error holds 2131955694 while unknow_error holds 2131955687; the two names differ only
     * in letter order and sort apart, 'unkn' before 'unko' because 'n' is below 'o', and as ints
     * they do not compare equal, so a check against one will not match the other.
     */
    public static int unkown_error = 2131955694;
    public static int unkown_excp = 2131955695;
    public static int unread_more = 2131955696;
    public static int unread_preson_counts = 2131955697;
    public static int unrecoverable_error = 2131955698;
    public static int unreview_total_count_x = 2131955699;
    public static int unreview_x_x = 2131955700;
    public static int unset = 2131955701;
    public static int unset_nickname_remark = 2131955702;
    public static int unstable_chat = 2131955703;
    public static int unstablechatcall_state_connecting = 2131955704;
    public static int unstablechatcall_state_disconnected = 2131955705;
    public static int unstablechatcall_state_incall = 2131955706;
    public static int unstablechatcall_state_incoming = 2131955707;
    public static int unstablechatcall_state_incoming1 = 2131955708;
    public static int unstablechatcall_state_null = 2131955709;
    public static int unstablechatcall_state_refuse = 2131955710;
    public static int unstablechatcall_state_unstablechatcalling = 2131955711;
    public static int unstablechatcall_state_unstablechatcalling1 = 2131955712;
    public static int unstablechatcall_state_wait_for_accept = 2131955713;
    public static int unstablechatcall_state_wait_for_accept1 = 2131955714;
    public static int unsupport_burn_msg = 2131955715;
    public static int unsupport_send_card_to_akey_assistant = 2131955716;
    public static int unsupported_feature = 2131955717;
    public static int unsupported_menu_type = 2131955718;
    public static int unsupportsendfile_group = 2131955719;
    public static int unvote_detail = 2131955720;
    public static int unvote_total_count_x = 2131955721;
    public static int unvote_x_x = 2131955722;
    public static int up_log_failed = 2131955723;
    public static int up_log_success = 2131955724;
    public static int up_log_to_qiniu = 2131955725;
    public static int update_avatar_fail = 2131955726;
    public static int update_blackboard = 2131955727;
    public static int update_blackboard_fromat = 2131955728;
    public static int update_user_me_fail = 2131955729;
    public static int updateing_group = 2131955730;
    public static int updateing_group_description = 2131955731;
    public static int updating_ca = 2131955732;
    public static int updating_org_info = 2131955733;
    public static int upload_bug = 2131955734;
    public static int upload_complete = 2131955735;
    public static int upload_failed = 2131955736;
    public static int upload_finish_wait_send = 2131955737;
    public static int upload_id_material = 2131955738;
    public static int upload_log_auto = 2131955739;
    public static int uploading = 2131955740;
    public static int uploading_avatar_pls_wait = 2131955741;
    public static int uri_for_sms = 2131955742;
    public static int use_new_sdcard = 2131955743;
    public static int use_other_type = 2131955744;
    public static int user_card = 2131955745;
    public static int user_characteristic = 2131955746;
    public static int user_do_not_register = 2131955747;
    public static int user_group = 2131955748;
    public static int user_info_address = 2131955749;
    public static int user_info_asimid = 2131955750;
    public static int user_info_bds_id = 2131955751;
    public static int user_info_card_share = 2131955752;
    public static int user_info_department = 2131955753;
    public static int user_info_email_address = 2131955754;
    public static int user_info_group_akey_id = 2131955755;
    public static int user_info_group_owner = 2131955756;
    public static int user_info_label = 2131955757;
    public static int user_info_remark = 2131955758;
    public static int user_info_telephone = 2131955759;
    public static int user_info_thuraya = 2131955760;
    public static int user_info_wechat = 2131955761;
    public static int user_info_whatsapp_id = 2131955762;
    public static int user_notify = 2131955763;
    public static int user_phone_same_with_security_phone = 2131955764;
    public static int user_total = 2131955765;
    public static int users_info = 2131955768;
    /**
     * validation_password_tips takes 2131955771, three above users_info at 2131955768, which is
     * itself three above user_total at 2131955765; 'us' sorts before 'va' because 'u' is below
     * 'v'.
     */
    public static int validation_password_tips = 2131955771;
    public static int varified_passcode_fail_failedconnection = 2131955773;
    public static int varified_verf_code_fail = 2131955774;
    public static int verification_code = 2131955775;
    public static int verification_code_err_1 = 2131955776;
    public static int verification_code_hint = 2131955777;
    public static int verification_code_no_network = 2131955778;
    public static int verification_code_no_ok = 2131955779;
    public static int verify_1 = 2131955780;
    public static int verify_2 = 2131955781;
    public static int verify_3 = 2131955782;
    public static int verify_code = 2131955783;
    public static int verifying = 2131955784;
    public static int verifying_password = 2131955785;
    public static int version_update = 2131955786;
    public static int version_update_btn_hint_1 = 2131955787;
    public static int version_update_btn_hint_2 = 2131955788;
    public static int version_update_btn_hint_3 = 2131955789;
    public static int version_update_btn_hint_4 = 2131955790;
    public static int version_update_cancel_hint = 2131955791;
    public static int version_update_client_error = 2131955792;
    public static int version_update_description_1 = 2131955793;
    public static int version_update_description_2 = 2131955794;
    public static int version_update_downloading_hint = 2131955795;
    public static int version_update_get_role_error = 2131955796;
    public static int version_update_package_size_hint = 2131955797;
    public static int version_update_server_error = 2131955798;
    public static int version_update_time_hint = 2131955799;
    public static int version_update_title = 2131955800;
    public static int version_update_version_hint = 2131955801;
    public static int veryficate_info = 2131955802;
    public static int video_call = 2131955803;
    public static int video_call_brit = 2131955804;
    public static int video_call_not_accept = 2131955805;
    public static int video_call_not_response = 2131955806;
    public static int video_conf = 2131955807;
    public static int video_conf_launcher = 2131955808;
    public static int video_conf_people_count_limit_hint = 2131955809;
    public static int video_conf_sub = 2131955810;
    public static int video_had_destoried = 2131955811;
    public static int video_has_saved_as = 2131955812;
    public static int video_member_manage = 2131955813;
    public static int video_msg_x = 2131955814;
    public static int video_preview = 2131955815;
    public static int video_save_success = 2131955816;
    public static int video_time_format = 2131955817;
    public static int video_undownload = 2131955818;
    public static int view_all = 2131955819;
    public static int view_more = 2131955820;
    public static int vip_capacity_limit_hint = 2131955821;
    public static int virtual_number_hint = 2131955822;
    public static int voice_call = 2131955823;
    public static int void_cancle = 2131955824;
    public static int voip_camera = 2131955825;
    public static int voip_cancel_mute = 2131955826;
    public static int voip_colapso = 2131955827;
    public static int voip_conf_gone = 2131955828;
    public static int voip_handsfree = 2131955829;
    public static int voip_hungup = 2131955830;
    public static int voip_invite_member = 2131955831;
    public static int voip_invite_notify_mute = 2131955832;
    public static int voip_invite_notify_single = 2131955833;
    public static int voip_mute = 2131955834;
    public static int voip_state_busyhere = 2131955835;
    public static int voip_state_decline = 2131955836;
    public static int voip_state_forbidden = 2131955837;
    public static int voip_state_internal_server_error = 2131955838;
    public static int voip_state_not_found = 2131955839;
    public static int voip_state_ringing = 2131955840;
    public static int voip_state_trying = 2131955841;
    /**
     * vote, at 2131955842, precedes every vote_ field as their prefix, and voter_detail at
     * 2131955881 comes after all of them because '_' (95) is below 'r' (114).
     */
    public static int vote = 2131955842;
    public static int vote_add = 2131955843;
    public static int vote_deleting = 2131955844;
    public static int vote_detail = 2131955845;
    public static int vote_feedback_hint_all = 2131955846;
    public static int vote_feedback_hint_manager = 2131955847;
    public static int vote_feedback_hint_only_launcher = 2131955848;
    public static int vote_feedback_input_hint = 2131955849;
    public static int vote_info_error = 2131955850;
    public static int vote_len_overflow_hint = 2131955851;
    public static int vote_not_allow_tips = 2131955852;
    public static int vote_op_add_too_much_x = 2131955853;
    public static int vote_op_changed = 2131955854;
    public static int vote_op_count_limit_hint = 2131955855;
    public static int vote_op_str_x = 2131955856;
    public static int vote_op_too_much_x = 2131955857;
    public static int vote_op_x = 2131955858;
    public static int vote_option = 2131955859;
    public static int vote_option_empty_hint = 2131955860;
    public static int vote_option_repeat_hint = 2131955861;
    public static int vote_publish_failed = 2131955862;
    public static int vote_publish_success = 2131955863;
    public static int vote_publishing = 2131955864;
    public static int vote_right_now = 2131955865;
    public static int vote_share_to = 2131955866;
    public static int vote_sub_empty_hint = 2131955867;
    public static int vote_sub_input_hint = 2131955868;
    public static int vote_sub_size_limit_hint = 2131955869;
    public static int vote_success = 2131955870;
    public static int vote_this_x_x = 2131955871;
    public static int vote_total_count_x = 2131955872;
    public static int vote_total_x = 2131955873;
    public static int vote_type = 2131955874;
    public static int vote_type_multi_no_limit = 2131955875;
    public static int vote_type_multi_x = 2131955876;
    public static int vote_type_single = 2131955877;
    public static int vote_visible_all = 2131955878;
    public static int vote_visible_manager = 2131955879;
    public static int vote_visible_only_myself = 2131955880;
    public static int voter_detail = 2131955881;
    public static int wait_binding = 2131955882;
    public static int wait_unbinding = 2131955883;
    public static int wait_verification = 2131955884;
    public static int wait_x_start_send = 2131955885;
    public static int waiting = 2131955886;
    public static int waiting_answer = 2131955887;
    public static int waiting_close_passcode = 2131955888;
    public static int waiting_close_secmode = 2131955889;
    public static int waiting_download = 2131955890;
    public static int waiting_for_accept = 2131955891;
    public static int waiting_open_passcode = 2131955892;
    public static int waiting_open_secmode = 2131955893;
    public static int waiting_pls = 2131955894;
    public static int waiting_upload = 2131955895;
    public static int waiting_verify_passcode = 2131955896;
    public static int warning = 2131955897;
    /**
     * way_to_add_me takes 2131955899, two above warning at 2131955897; 'war' sorts before 'way'
     * because 'r' is below 'y'.
     */
    public static int way_to_add_me = 2131955899;
    public static int web_open_service_warning = 2131955900;
    public static int wechat_str = 2131955901;
    public static int weixin = 2131955903;
    public static int wheel_im = 2131955904;
    public static int whether_delete_desktop_session = 2131955905;
    public static int whether_or_not_delete_selected_file = 2131955906;
    public static int whether_to_abandon_the_review = 2131955907;
    public static int whether_to_abandon_the_vote = 2131955908;
    public static int whether_to_send_record = 2131955909;
    public static int window_subscribe = 2131955910;
    public static int with = 2131955911;
    public static int withdraw_alart_content = 2131955912;
    public static int withdraw_and_edit = 2131955913;
    public static int workflow_list_accepted = 2131955914;
    public static int workflow_list_reject = 2131955915;
    public static int workflow_list_title = 2131955916;
    public static int workflow_list_wait_for_approval = 2131955917;
    public static int workflow_list_wait_my_approval = 2131955918;
    public static int workflow_list_withdraw = 2131955919;
    public static int working_certify = 2131955920;
    public static int workspace = 2131955921;
    public static int write_name = 2131955922;
    public static int write_password = 2131955923;
    public static int write_phone_no = 2131955924;
    public static int write_sms_code = 2131955925;
    public static int write_sms_code_new = 2131955926;
    public static int write_your_enterprise = 2131955927;
    /**
     * x_agree_x_join_group at 2131955928 starts the x_ fields, which run to x_yuan at 2131955977;
     * they precede every name starting xi, xm or xx because '_' (95) is below 'i' (105), 'm' (109)
     * and 'x' (120).
     */
    public static int x_agree_x_join_group = 2131955928;
    public static int x_as_your_friend = 2131955929;
    public static int x_at_ref_you = 2131955930;
    public static int x_at_you = 2131955931;
    public static int x_call_log = 2131955932;
    public static int x_caller = 2131955933;
    public static int x_change_screenshot_publish_state = 2131955934;
    public static int x_contact_wait_for_add = 2131955935;
    public static int x_counts = 2131955936;
    public static int x_enjoin_group = 2131955937;
    public static int x_enter_conf = 2131955938;
    public static int x_exclude_group_member = 2131955939;
    public static int x_exit_conf = 2131955940;
    public static int x_hope_to_be_your_friend = 2131955941;
    public static int x_inlcude_x = 2131955942;
    public static int x_invite_you_into_group = 2131955943;
    public static int x_join_group = 2131955944;
    public static int x_member = 2131955945;
    public static int x_msg = 2131955946;
    public static int x_must_bigger_than_x = 2131955947;
    public static int x_must_bigger_than_x2 = 2131955948;
    public static int x_new_message = 2131955949;
    public static int x_new_unstablemessage = 2131955950;
    public static int x_p = 2131955951;
    public static int x_project_mode_x = 2131955952;
    public static int x_quit_group = 2131955953;
    public static int x_quit_group_by_system = 2131955954;
    public static int x_recipient = 2131955955;
    public static int x_relate_chat_record = 2131955956;
    public static int x_removed_group = 2131955957;
    public static int x_result = 2131955958;
    public static int x_s_resend = 2131955959;
    public static int x_score = 2131955960;
    public static int x_seconds_send_again = 2131955961;
    public static int x_seconds_send_again_resetpassed = 2131955962;
    public static int x_selected = 2131955963;
    public static int x_slash_x = 2131955964;
    public static int x_special_attention = 2131955965;
    public static int x_switch_off = 2131955966;
    public static int x_switch_on = 2131955967;
    public static int x_ticket = 2131955968;
    public static int x_ticket_x = 2131955969;
    public static int x_transfer_group_to_x = 2131955970;
    public static int x_voip_audio_ctrl_hint = 2131955971;
    public static int x_voip_audio_resume_ctrl_hint = 2131955972;
    public static int x_voip_conf_stop_hint = 2131955973;
    public static int x_voip_kick_hint = 2131955974;
    public static int x_voip_video_ctrl_hint = 2131955975;
    public static int x_voip_video_resume_ctrl_hint = 2131955976;
    public static int x_yuan = 2131955977;
    public static int xinlang = 2131955978;
    public static int xmpp_certificate_verify_failed = 2131955979;
    public static int xmpp_disconnect_retry_hint = 2131955980;
    /**
     * xx_agree_join_group at 2131955981 begins the xx_ fields, which end at xx_should_not_be_empty
     * with 2131955987; they come after the xm names because 'm' (109) is below 'x' (120) at the
     * second character.
     */
    public static int xx_agree_join_group = 2131955981;
    public static int xx_agree_your_join_request = 2131955982;
    public static int xx_over_max_count = 2131955983;
    public static int xx_reject_join_group = 2131955984;
    public static int xx_reject_your_join_request = 2131955985;
    public static int xx_req_join_group = 2131955986;
    public static int xx_should_not_be_empty = 2131955987;
    public static int yes = 2131955988;
    public static int ylt_account_balance = 2131955989;
    public static int ylt_account_pwd = 2131955990;
    public static int ylt_confirm_transform_pwd = 2131955991;
    public static int ylt_current_mode_identical = 2131955992;
    public static int ylt_current_mode_random = 2131955993;
    public static int ylt_hint_input_account_pwd = 2131955994;
    public static int ylt_identical_red_packet = 2131955995;
    public static int ylt_input_transform_pwd = 2131955996;
    public static int ylt_insufficient_account_balance = 2131955997;
    public static int ylt_open_red_packet_from_send = 2131955998;
    public static int ylt_pay = 2131955999;
    public static int ylt_random_red_packet = 2131956000;
    public static int ylt_red_package = 2131956001;
    public static int ylt_red_packet_expired = 2131956002;
    public static int ylt_red_packet_group_number = 2131956003;
    public static int ylt_red_packet_group_sum = 2131956004;
    public static int ylt_red_packet_group_time = 2131956005;
    public static int ylt_red_packet_not_open = 2131956006;
    public static int ylt_red_packet_number = 2131956007;
    public static int ylt_red_packet_of_somebody = 2131956008;
    public static int ylt_red_packet_of_somebody_mode = 2131956009;
    public static int ylt_red_packet_opened = 2131956010;
    public static int ylt_red_packet_over = 2131956011;
    public static int ylt_red_packet_records = 2131956012;
    public static int ylt_red_packet_theme = 2131956013;
    public static int ylt_set_transform_pwd_success = 2131956014;
    public static int ylt_setting_pwd = 2131956015;
    public static int ylt_some_open_red_packet_from_some = 2131956016;
    public static int ylt_some_opened_your_red_packet = 2131956017;
    public static int ylt_sum = 2131956018;
    public static int ylt_time_hours = 2131956019;
    public static int ylt_time_minutes = 2131956020;
    public static int ylt_time_seconds = 2131956021;
    public static int ylt_view_my_fortune = 2131956022;
    public static int ylt_you_open_red_packet_from = 2131956023;
    /**
     * you, at 2131956024, is the prefix of every you_ field and sorts first; the your_ fields
     * follow all you_ fields, from 2131956058, because '_' (95) is below 'r' (114).
     */
    public static int you = 2131956024;
    public static int you_agreed_this_invite = 2131956025;
    public static int you_allow_x = 2131956026;
    public static int you_be_canceled_friend_relationship = 2131956027;
    public static int you_cancel_friend_relationship = 2131956028;
    public static int you_create_group = 2131956029;
    public static int you_had_add_x = 2131956030;
    public static int you_had_ban = 2131956031;
    public static int you_had_join_group = 2131956032;
    public static int you_have_accepted_the_request = 2131956033;
    public static int you_have_been_muted = 2131956034;
    public static int you_have_rejected_the_request = 2131956035;
    public static int you_may_want_send = 2131956036;
    public static int you_not_in_group = 2131956037;
    public static int you_recv_a_call = 2131956038;
    public static int you_recv_a_card_msg = 2131956039;
    public static int you_recv_a_review_msg = 2131956040;
    public static int you_recv_a_screenshot_burn = 2131956041;
    public static int you_recv_a_screenshot_group = 2131956042;
    public static int you_recv_a_screenshot_single = 2131956043;
    public static int you_recv_a_screenshot_unstable = 2131956044;
    public static int you_recv_a_video_call = 2131956045;
    public static int you_recv_a_vote_msg = 2131956046;
    public static int you_send_a_burn = 2131956047;
    public static int you_send_a_call = 2131956048;
    public static int you_send_a_file = 2131956049;
    public static int you_send_a_picture = 2131956050;
    public static int you_send_a_screenshot = 2131956051;
    public static int you_send_a_video = 2131956052;
    public static int you_send_a_video_call = 2131956053;
    public static int you_send_a_voice = 2131956054;
    public static int you_snd_a_card_msg = 2131956055;
    public static int you_snd_a_review_msg = 2131956056;
    public static int you_snd_a_vote_msg = 2131956057;
    public static int your_account_is_logged_in_other_device = 2131956058;
    public static int your_card_do_not_need_watch = 2131956059;
    public static int your_request_has_been_accepted = 2131956060;
    public static int your_request_has_been_rejected = 2131956061;
    public static int your_verifycode = 2131956062;
    public static int yu = 2131956063;
    /**
     * yyyy_mm_dd at 2131956064 is the prefix of yyyy_mm_dd_c and yyyy_mm_dd_hh_mm, which follow at
     * 2131956065 and 2131956066, and yyyy_mm_dd_hh_mm2 at 2131956067 follows its own prefix
     * yyyy_mm_dd_hh_mm.
     */
    public static int yyyy_mm_dd = 2131956064;
    public static int yyyy_mm_dd_c = 2131956065;
    public static int yyyy_mm_dd_hh_mm = 2131956066;
    public static int yyyy_mm_dd_hh_mm2 = 2131956067;
    /**
     * zm_log takes 2131956069, two above the preceding field at 2131956067; 'zm_l' sorts before
     * 'zm_n' because 'l' is below 'n'.
     */
    public static int zm_log = 2131956069;
    /**
     * zm_new_report holds 2131956070, the value of the last field declared. The span from the
     * first value, 2131951616, is 4454, and 2131956070 still leaves 15527577 below
     * Integer.MAX_VALUE of 2147483647, so the values here stay positive ints and compare correctly
     * with < and >.
     */
    public static int zm_new_report = 2131956070;
}
