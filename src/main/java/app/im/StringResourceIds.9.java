package app.im;

// String resource IDs for the strings from "topic_export_sender_time" through "zm_new_report".
public abstract class StringResourceIds {

    /**
     * Every field is static but not final, so none is a compile-time constant. Other classes read
     * the current value at run time instead of copying the number into their own code. Any code
     * can assign a new value, and every reader then sees it. None of these fields can be used as a
     * switch case label, which needs a constant expression.
     */
    public static int topic_export_sender_time = 2131955614;
    /**
     * Neighbours in name order differ by one wherever no value is skipped. For example,
     * topic_export_sender_time is 2131955614 and this field is 2131955615.
     */
    public static int topic_export_time_foramt = 2131955615;
    public static int tos = 2131955616;
    public static int tos_prefix = 2131955617;
    public static int total_capacity_x_used_x = 2131955618;
    public static int total_x_all_open = 2131955619;
    public static int total_x_groups = 2131955620;
    public static int total_x_not_all_open = 2131955621;
    /**
     * The three transForm_ fields sort ahead of transfer because uppercase F (70) comes before
     * lowercase f (102) in ASCII. Case alone decides their place.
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
    /**
     * The value 2131955645 is skipped. No field in this class holds it, so a lookup by that number
     * finds no name here.
     */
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
    /**
     * The value 2131955659 is skipped between twice_password_is_different and this field.
     */
    public static int type_colon = 2131955660;
    /**
     * The eight values from 2131955661 through 2131955668 are skipped before this field. That is
     * the longest run in the class without a field.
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
    /**
     * This field and unstablechatcall_state_incoming are separate fields with separate values,
     * 2131955708 and 2131955707. Passing one never yields the string of the other.
     */
    public static int unstablechatcall_state_incoming1 = 2131955708;
    public static int unstablechatcall_state_null = 2131955709;
    public static int unstablechatcall_state_refuse = 2131955710;
    public static int unstablechatcall_state_unstablechatcalling = 2131955711;
    /**
     * The same holds here. The suffix 1 marks a separate field, 2131955712, not an index into
     * unstablechatcall_state_unstablechatcalling at 2131955711.
     */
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
    /**
     * The values 2131955766 and 2131955767 are skipped between user_total and this field.
     */
    public static int users_info = 2131955768;
    /**
     * The values 2131955769 and 2131955770 are skipped before this field.
     */
    public static int validation_password_tips = 2131955771;
    /**
     * The value 2131955772 is skipped before this field.
     */
    public static int varified_passcode_fail_failedconnection = 2131955773;
    public static int varified_verf_code_fail = 2131955774;
    public static int verification_code = 2131955775;
    public static int verification_code_err_1 = 2131955776;
    public static int verification_code_hint = 2131955777;
    public static int verification_code_no_network = 2131955778;
    public static int verification_code_no_ok = 2131955779;
    /**
     * verify_1 through verify_3 are consecutive (2131955780 to 2131955782) only because of where
     * their names fall in the order. Refer to each by its field. Adding 1 to verify_1 relies on no
     * name sorting between them, and the code does not guarantee that.
     */
    public static int verify_1 = 2131955780;
    public static int verify_2 = 2131955781;
    public static int verify_3 = 2131955782;
    public static int verify_code = 2131955783;
    public static int verifying = 2131955784;
    public static int verifying_password = 2131955785;
    public static int version_update = 2131955786;
    /**
     * The same applies to version_update_btn_hint_1 through _4 (2131955787 to 2131955790). Their
     * closeness comes from name order, not from any rule.
     */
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
     * The value 2131955898 is skipped between warning and this field.
     */
    public static int way_to_add_me = 2131955899;
    public static int web_open_service_warning = 2131955900;
    public static int wechat_str = 2131955901;
    /**
     * The value 2131955902 is skipped between wechat_str and this field.
     */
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
     * The x_ fields come after write_your_enterprise because 'x' (120) follows 'w' (119). Inside
     * the x group, '_' (95) sorts before any lowercase letter.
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
    /**
     * These two fields differ only by the trailing 2 and hold separate values, 2131955947 and
     * 2131955948.
     */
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
    /**
     * This field follows x_yuan and not the earlier x_ fields. Its second character 'i' (105)
     * sorts after '_' (95), so every x_ name comes first.
     */
    public static int xinlang = 2131955978;
    public static int xmpp_certificate_verify_failed = 2131955979;
    public static int xmpp_disconnect_retry_hint = 2131955980;
    /**
     * The xx_ fields come after xmpp_disconnect_retry_hint because the second character 'x' (120)
     * follows 'm' (109).
     */
    public static int xx_agree_join_group = 2131955981;
    public static int xx_agree_your_join_request = 2131955982;
    public static int xx_over_max_count = 2131955983;
    public static int xx_reject_join_group = 2131955984;
    public static int xx_reject_your_join_request = 2131955985;
    public static int xx_req_join_group = 2131955986;
    public static int xx_should_not_be_empty = 2131955987;
    public static int yes = 2131955988;
    /**
     * The ylt_ fields follow yes because 'l' (108) sorts after 'e' (101). They end before you
     * because 'l' sorts before 'o' (111).
     */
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
     * you sorts before the longer you_ names because a name that is a prefix of another comes
     * first.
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
     * The four yyyy_mm_dd fields hold separate IDs, 2131956064 through 2131956067. Using the wrong
     * one yields a different string, not an error.
     */
    public static int yyyy_mm_dd = 2131956064;
    public static int yyyy_mm_dd_c = 2131956065;
    public static int yyyy_mm_dd_hh_mm = 2131956066;
    public static int yyyy_mm_dd_hh_mm2 = 2131956067;
    /**
     * The value 2131956068 is skipped between yyyy_mm_dd_hh_mm2 and this field.
     */
    public static int zm_log = 2131956069;
    /**
     * This is the largest value in the class. It lies 15527577 below Integer.MAX_VALUE
     * (2147483647), so every value here fits in a signed int without overflow.
     */
    public static int zm_new_report = 2131956070;
}
