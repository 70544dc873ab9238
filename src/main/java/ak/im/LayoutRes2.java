/*
 * Maps 558 names to fixed int values through public static fields. The class has no methods and is
 * never instantiated, so callers read a field such as LayoutRes2.activity_main directly to get its
 * number. Every value is a plain literal assigned during static initialization of the class, which
 * the first read of any field triggers, so nothing is computed or looked up later. The
 * declarations run in ASCII order of name, and the values rise with every line from 2131558428 at
 * the top to 2131559142 at the bottom, so no two fields share a number. No field is final, so any
 * code can overwrite one, and every later reader then sees the new number.
 */
package ak.im;

/**
 * Being abstract, the class cannot be created with new, and since every member is static no
 * instance is ever needed. Because no field is final, none is a compile-time constant. A read is
 * resolved against this class at run time instead of being copied into the caller when it is
 * compiled. For the same reason a field cannot appear as a case label in a switch statement, since
 * Java requires a constant expression there.
 */
public abstract class LayoutRes2 {
  /**
   * First entry and lowest value, 2131558428. From here the values climb by exactly one per line
   * through activity_cal_three_tee: 2131558474 minus 2131558428 is 46, which matches the 46 lines
   * between them. All values are positive ints. The largest, 2131559142, still leaves 15924505
   * below Integer.MAX_VALUE, 2147483647.
   */
  public static int abkey_device_item = 2131558428;
  public static int abkey_keyfeedback = 2131558429;
  public static int abkey_lock = 2131558430;
  public static int abkey_settings = 2131558431;
  public static int account_apply_popup_layout = 2131558432;
  public static int account_list_end_layout = 2131558433;
  public static int account_list_layout = 2131558434;
  /**
   * Every name from here through activity_workflow_select starts with activity_. That is 145
   * fields holding 2131558435 up to 2131558583, with two numbers skipped inside the run.
   */
  public static int activity_about_app = 2131558435;
  public static int activity_account_apply = 2131558436;
  public static int activity_add_phone = 2131558437;
  public static int activity_add_server = 2131558438;
  public static int activity_add_user = 2131558439;
  public static int activity_akey_launcher = 2131558440;
  public static int activity_akflutter = 2131558441;
  public static int activity_aktest_layout = 2131558442;
  public static int activity_approval_detail = 2131558443;
  public static int activity_approval_manger = 2131558444;
  public static int activity_approval_notice = 2131558445;
  public static int activity_approval_opinion = 2131558446;
  public static int activity_article_list_layout = 2131558447;
  public static int activity_auto_logout_time = 2131558448;
  public static int activity_axt_launcher = 2131558449;
  public static int activity_beep_input_data = 2131558450;
  public static int activity_beep_register = 2131558451;
  public static int activity_beep_setting = 2131558452;
  public static int activity_binding_phone = 2131558453;
  public static int activity_bonchat_forget_pwd = 2131558454;
  public static int activity_bot_info = 2131558455;
  public static int activity_bot_list_layout = 2131558456;
  public static int activity_box_delete_success = 2131558457;
  public static int activity_box_find_net = 2131558458;
  public static int activity_box_reset_pwd_success = 2131558459;
  public static int activity_box_talk_activited = 2131558460;
  public static int activity_box_talk_check_master = 2131558461;
  public static int activity_box_talk_check_master_success = 2131558462;
  public static int activity_box_talk_connect_success = 2131558463;
  public static int activity_box_talk_register = 2131558464;
  public static int activity_boxtalk_input_code = 2131558465;
  public static int activity_boxtalk_manage = 2131558466;
  public static int activity_boxtalk_manage_add = 2131558467;
  public static int activity_boxtalk_manage_delet = 2131558468;
  public static int activity_boxtalk_manage_detail = 2131558469;
  public static int activity_boxtalk_manage_list = 2131558470;
  public static int activity_boxtalk_register_pwd = 2131558471;
  public static int activity_broadcast_messsage_layout = 2131558472;
  public static int activity_burn_layout = 2131558473;
  public static int activity_cal_three_tee = 2131558474;
  /**
   * Two numbers are skipped here: activity_cal_three_tee holds 2131558474 and activity_call holds
   * 2131558477. Neither 2131558475 nor 2131558476 belongs to any field, so mapping those numbers
   * back to a name finds nothing. The names sort this way because '_' comes before 'l' in ASCII,
   * so activity_cal_three_tee precedes activity_call.
   */
  public static int activity_call = 2131558477;
  public static int activity_cancellation_settings = 2131558478;
  public static int activity_capture = 2131558479;
  public static int activity_cert_debug = 2131558480;
  public static int activity_cert_manage = 2131558481;
  public static int activity_change_account = 2131558482;
  public static int activity_change_lan = 2131558483;
  public static int activity_change_phone = 2131558484;
  public static int activity_channel_info = 2131558485;
  public static int activity_channel_list_layout = 2131558486;
  public static int activity_channel_org_intro = 2131558487;
  public static int activity_chat_setting_layout = 2131558488;
  public static int activity_chatimage_preview = 2131558489;
  public static int activity_chatimagegridview = 2131558490;
  public static int activity_complain = 2131558491;
  public static int activity_complain_submit = 2131558492;
  public static int activity_complaint_detail = 2131558493;
  public static int activity_custom_radio = 2131558494;
  public static int activity_deactive = 2131558495;
  public static int activity_deal_add_server = 2131558496;
  public static int activity_destop_list = 2131558497;
  public static int activity_device_detail = 2131558498;
  public static int activity_discover = 2131558499;
  public static int activity_dlp_limit_setting = 2131558500;
  public static int activity_dlp_setting = 2131558501;
  public static int activity_email_register = 2131558502;
  public static int activity_emoticon_manager = 2131558503;
  /**
   * One number, 2131558504, is skipped between activity_emoticon_manager (2131558503) and
   * activity_fcm_tips (2131558505).
   */
  public static int activity_fcm_tips = 2131558505;
  public static int activity_feed_back = 2131558506;
  public static int activity_feedback_list = 2131558507;
  public static int activity_file_download_layout = 2131558508;
  public static int activity_folder_preview = 2131558509;
  public static int activity_font_size = 2131558510;
  public static int activity_fortune_detail = 2131558511;
  public static int activity_group_preview = 2131558512;
  public static int activity_group_review_layout = 2131558513;
  public static int activity_group_vote_layout = 2131558514;
  public static int activity_identity_verify = 2131558515;
  public static int activity_image_preview = 2131558516;
  public static int activity_image_selected_preview = 2131558517;
  public static int activity_imagegridview = 2131558518;
  public static int activity_input_file_pwd = 2131558519;
  public static int activity_input_name = 2131558520;
  public static int activity_input_password = 2131558521;
  public static int activity_input_phone = 2131558522;
  public static int activity_input_profile = 2131558523;
  public static int activity_input_sms_code = 2131558524;
  public static int activity_label_layout = 2131558525;
  public static int activity_lauch_review = 2131558526;
  public static int activity_lauch_vote = 2131558527;
  public static int activity_main = 2131558528;
  public static int activity_manager_lan = 2131558529;
  public static int activity_member_list = 2131558530;
  public static int activity_modify_phone = 2131558531;
  public static int activity_modify_pwd_calculator = 2131558532;
  public static int activity_more_info = 2131558533;
  public static int activity_new_broadcast_layout = 2131558534;
  public static int activity_new_choose_enterprise = 2131558535;
  public static int activity_new_complaint_detail = 2131558536;
  public static int activity_new_complaint_list = 2131558537;
  public static int activity_new_group_info = 2131558538;
  public static int activity_new_manage_online_device = 2131558539;
  public static int activity_new_media_record = 2131558540;
  public static int activity_new_user_info = 2131558541;
  public static int activity_noshot_preview = 2131558542;
  public static int activity_notification = 2131558543;
  public static int activity_notification_detail = 2131558544;
  public static int activity_organization_edit_pre = 2131558545;
  /**
   * activity_pdf_preview_layout (2131558546) and activity_pdfpreview (2131558547) are two separate
   * fields with adjacent values. They sort in this order because '_' comes before 'p'.
   */
  public static int activity_pdf_preview_layout = 2131558546;
  public static int activity_pdfpreview = 2131558547;
  public static int activity_profile = 2131558548;
  public static int activity_pwd_valid_date = 2131558549;
  public static int activity_query_apply = 2131558550;
  public static int activity_red_package_detail = 2131558551;
  public static int activity_reset_pin = 2131558552;
  public static int activity_review_detail = 2131558553;
  public static int activity_review_info_layout = 2131558554;
  public static int activity_satellite_send = 2131558555;
  public static int activity_send_red_package = 2131558556;
  public static int activity_set_pwd = 2131558557;
  public static int activity_set_storage_day = 2131558558;
  public static int activity_setting_account = 2131558559;
  public static int activity_setting_general = 2131558560;
  public static int activity_sign_detail = 2131558561;
  public static int activity_sign_rank_list = 2131558562;
  public static int activity_sign_setting = 2131558563;
  public static int activity_sign_up_success = 2131558564;
  public static int activity_signup = 2131558565;
  public static int activity_stamp_layout = 2131558566;
  public static int activity_start_layout = 2131558567;
  public static int activity_system_settings = 2131558568;
  /**
   * 2131558569 is skipped between activity_system_settings (2131558568) and activity_tips
   * (2131558570).
   */
  public static int activity_tips = 2131558570;
  public static int activity_transition = 2131558571;
  public static int activity_unstable = 2131558572;
  public static int activity_user_info = 2131558573;
  public static int activity_video_reference_manage_layout = 2131558574;
  public static int activity_video_subscribe_layout = 2131558575;
  public static int activity_vote_info_layout = 2131558576;
  public static int activity_vote_op_detail_layout = 2131558577;
  public static int activity_vote_review_share_to = 2131558578;
  public static int activity_vote_type_set = 2131558579;
  public static int activity_voter_layout = 2131558580;
  public static int activity_webview_layout = 2131558581;
  public static int activity_workflow_apply = 2131558582;
  public static int activity_workflow_select = 2131558583;
  public static int add_contact_item = 2131558584;
  public static int add_other_box_content = 2131558585;
  public static int add_other_box_head = 2131558586;
  public static int add_other_box_title = 2131558587;
  public static int add_review_index_layout = 2131558588;
  public static int address_book_item = 2131558589;
  public static int address_load_status = 2131558590;
  /**
   * akey_device_item differs from abkey_device_item at the top of the class by one letter. Its
   * value is different too: 2131558591 here against 2131558428 there. Writing one name in place of
   * the other still compiles and quietly yields the other number.
   */
  public static int akey_device_item = 2131558591;
  /**
   * 2131558592 is skipped between akey_device_item and alert_dialog_item.
   */
  public static int alert_dialog_item = 2131558593;
  public static int alert_dialog_with_title = 2131558594;
  public static int app_guide_layout = 2131558595;
  public static int app_logo_layout = 2131558596;
  public static int app_title_only_left_back = 2131558597;
  /**
   * app_title_style_1 through app_title_style_4 take four consecutive values, 2131558598 to
   * 2131558601. Inside this run the suffix n and the value follow value = 2131558597 + n; for
   * example, style_3 gives 2131558597 + 3 = 2131558600. That relation holds only for these four
   * lines.
   */
  public static int app_title_style_1 = 2131558598;
  public static int app_title_style_2 = 2131558599;
  public static int app_title_style_3 = 2131558600;
  public static int app_title_style_4 = 2131558601;
  public static int apply_info_item = 2131558602;
  public static int area_annot_layout = 2131558603;
  public static int article_list_item = 2131558604;
  public static int article_popup_layout = 2131558605;
  public static int attach_file_manage_item = 2131558606;
  public static int attach_manage_activity = 2131558607;
  public static int attach_single_item = 2131558608;
  public static int attach_view_item = 2131558609;
  public static int attention_msg_list_layout = 2131558610;
  /**
   * Two numbers, 2131558611 and 2131558612, are skipped between attention_msg_list_layout and
   * base.
   */
  public static int base = 2131558613;
  public static int base_fragment_layout = 2131558614;
  public static int bottom_chat_toolbar = 2131558615;
  public static int bottom_loading_txt = 2131558616;
  public static int box_invite_code_layout_activity = 2131558617;
  public static int box_list_head_view = 2131558618;
  public static int boxtalk_member_list_layout = 2131558619;
  public static int broadcast_header_layout = 2131558620;
  /**
   * Eleven fields from here on share the broadcast_msg_ prefix and hold 2131558621 to 2131558631
   * without a break. The text entry in this group is spelled txt, whereas the chat_msg_ entries
   * below spell it text. Names built by swapping one prefix for the other therefore do not line
   * up.
   */
  public static int broadcast_msg_audio_item = 2131558621;
  public static int broadcast_msg_burn_item = 2131558622;
  public static int broadcast_msg_card_item = 2131558623;
  public static int broadcast_msg_file_item = 2131558624;
  public static int broadcast_msg_image_item = 2131558625;
  public static int broadcast_msg_item_new_broadcast_view = 2131558626;
  public static int broadcast_msg_noshot_item = 2131558627;
  public static int broadcast_msg_popup_layout = 2131558628;
  public static int broadcast_msg_txt_item = 2131558629;
  public static int broadcast_msg_unknown_item = 2131558630;
  public static int broadcast_msg_video_item = 2131558631;
  public static int burn_popup_layout = 2131558632;
  /**
   * call_float_window (2131558633), call_float_window_new (2131558634) and floating_call_window
   * further down (2131558781) are three distinct fields with three distinct values.
   */
  public static int call_float_window = 2131558633;
  public static int call_float_window_new = 2131558634;
  public static int card_msg_layout = 2131558635;
  public static int cert_item = 2131558636;
  public static int cert_op_menu = 2131558637;
  public static int change_server_dialog = 2131558638;
  public static int change_server_dialog_item = 2131558639;
  public static int change_verification_dialog = 2131558640;
  public static int channel_article_multi_layout = 2131558641;
  public static int channel_article_single_layout = 2131558642;
  public static int chat_activity = 2131558643;
  public static int chat_choose_transform_to_bottom_dialog = 2131558644;
  public static int chat_msg_base = 2131558645;
  public static int chat_msg_head = 2131558646;
  public static int chat_msg_history_msg_hint = 2131558647;
  /**
   * The chat_msg_recv_ run holds 19 fields, 2131558648 to 2131558666, and the chat_msg_send_ run
   * after it holds 17, 2131558667 to 2131558683. The recv run has burn1 and dlp entries, and the
   * send run has neither. The two runs are therefore not one-to-one by suffix.
   */
  public static int chat_msg_recv_audio = 2131558648;
  public static int chat_msg_recv_burn = 2131558649;
  /**
   * chat_msg_recv_burn1 is its own field, one above chat_msg_recv_burn at 2131558650 against
   * 2131558649.
   */
  public static int chat_msg_recv_burn1 = 2131558650;
  public static int chat_msg_recv_call = 2131558651;
  public static int chat_msg_recv_card = 2131558652;
  public static int chat_msg_recv_dlp = 2131558653;
  public static int chat_msg_recv_encrypted = 2131558654;
  public static int chat_msg_recv_file = 2131558655;
  public static int chat_msg_recv_image = 2131558656;
  public static int chat_msg_recv_pure_link = 2131558657;
  public static int chat_msg_recv_red_packet = 2131558658;
  public static int chat_msg_recv_review = 2131558659;
  public static int chat_msg_recv_share_web = 2131558660;
  public static int chat_msg_recv_sign = 2131558661;
  public static int chat_msg_recv_single_article = 2131558662;
  public static int chat_msg_recv_text = 2131558663;
  public static int chat_msg_recv_unknown = 2131558664;
  public static int chat_msg_recv_video = 2131558665;
  public static int chat_msg_recv_vote = 2131558666;
  /**
   * No fixed offset turns a recv value into the send value with the same suffix. For audio the
   * step is 2131558667 minus 2131558648, which is 19, and burn also gives 19. From call it drops
   * to 18 (2131558669 minus 2131558651), because recv_burn1 sits in between. From encrypted onward
   * it is 17 (2131558671 minus 2131558654), because recv_dlp adds one more.
   */
  public static int chat_msg_send_audio = 2131558667;
  public static int chat_msg_send_burn = 2131558668;
  public static int chat_msg_send_call = 2131558669;
  public static int chat_msg_send_card = 2131558670;
  public static int chat_msg_send_encrypted = 2131558671;
  public static int chat_msg_send_file = 2131558672;
  public static int chat_msg_send_image = 2131558673;
  public static int chat_msg_send_pure_link = 2131558674;
  public static int chat_msg_send_red_packet = 2131558675;
  public static int chat_msg_send_review = 2131558676;
  public static int chat_msg_send_share_web = 2131558677;
  public static int chat_msg_send_sign = 2131558678;
  public static int chat_msg_send_single_article = 2131558679;
  public static int chat_msg_send_text = 2131558680;
  public static int chat_msg_send_unknown = 2131558681;
  public static int chat_msg_send_video = 2131558682;
  public static int chat_msg_send_vote = 2131558683;
  /**
   * chat_msg_timestamp, chat_msg_tips and chat_msg_unread_tips follow the send run, and neither
   * recv nor send appears in their names.
   */
  public static int chat_msg_timestamp = 2131558684;
  public static int chat_msg_tips = 2131558685;
  public static int chat_msg_unread_tips = 2131558686;
  public static int chat_settings_activity = 2131558687;
  public static int chat_transform_bottom_dialog = 2131558688;
  /**
   * chat_uitl_op_item and chat_util_bottom_dialog are different identifiers and must be written
   * exactly as spelled. The first sorts ahead because 'i' comes before 't'.
   */
  public static int chat_uitl_op_item = 2131558689;
  public static int chat_util_bottom_dialog = 2131558690;
  public static int choose_enterprise_layout = 2131558691;
  public static int choose_enterprise_view = 2131558692;
  public static int choose_organization_view = 2131558693;
  public static int choose_session_for_tag_fragment = 2131558694;
  public static int circle_avatar_layout = 2131558695;
  public static int circle_image = 2131558696;
  /**
   * complain_adapter_layout (2131558697) and complaint_adapter_layout (2131558698) differ by one
   * letter. A third, new_complaint_adapter_layout, holds 2131558936 further down. Only the
   * spelling tells these three apart.
   */
  public static int complain_adapter_layout = 2131558697;
  public static int complaint_adapter_layout = 2131558698;
  public static int complaint_reply_view = 2131558699;
  public static int complaint_submit_layout = 2131558700;
  public static int contact_expand_item = 2131558701;
  public static int contact_item = 2131558702;
  public static int contact_list_item = 2131558703;
  public static int contact_with_org_layout = 2131558704;
  /**
   * contactor_delview, delview and unstablechatdelview near the end are three separate fields
   * holding 2131558705, 2131558718 and 2131559114.
   */
  public static int contactor_delview = 2131558705;
  public static int contacts_header = 2131558706;
  public static int coogame_country_item = 2131558707;
  public static int country_relative_view = 2131558708;
  public static int country_selector_activity = 2131558709;
  public static int create_session_tag_activity = 2131558710;
  public static int create_user_folder_fragment = 2131558711;
  public static int custom_board = 2131558712;
  /**
   * Three numbers, 2131558713 to 2131558715, are skipped between custom_board and date_pick_view.
   */
  public static int date_pick_view = 2131558716;
  public static int date_pick_view_block = 2131558717;
  public static int delview = 2131558718;
  /**
   * Fifteen numbers are skipped between delview (2131558718) and desktop_bottom_dialog
   * (2131558734), since 734 minus 718 minus 1 is 15.
   */
  public static int desktop_bottom_dialog = 2131558734;
  public static int desktop_list_layout = 2131558735;
  public static int device_list = 2131558736;
  public static int device_list_title = 2131558737;
  public static int dialog_buttons_layout = 2131558738;
  public static int dialog_captcha = 2131558739;
  public static int dialog_check_update = 2131558740;
  public static int dialog_clearcache = 2131558741;
  public static int dialog_edittext = 2131558742;
  public static int dialog_error_expedite = 2131558743;
  public static int dialog_for_audio_conf = 2131558744;
  public static int dialog_more_options = 2131558745;
  public static int dialog_progress = 2131558746;
  public static int dialog_progressbar_hor = 2131558747;
  public static int dialog_show_status = 2131558748;
  public static int dialog_tip = 2131558749;
  public static int dialog_title = 2131558750;
  public static int dialog_whether_send_record_content = 2131558751;
  public static int display_search_user_layout = 2131558752;
  public static int document_activity = 2131558753;
  public static int download_progress_layout = 2131558754;
  public static int emoticon_adapter_layout = 2131558755;
  public static int emoticon_list_layout = 2131558756;
  public static int enterprise_address_book_activity = 2131558757;
  public static int error_net_view = 2131558758;
  public static int error_sys_notify_view = 2131558759;
  /**
   * Eleven numbers, 2131558760 to 2131558770, are skipped between error_sys_notify_view and
   * fake_title_style_1.
   */
  public static int fake_title_style_1 = 2131558771;
  public static int feedback_code_login = 2131558772;
  public static int feedback_session_item = 2131558773;
  public static int feedback_waring_view = 2131558774;
  public static int file_download_item = 2131558775;
  public static int file_floder_item = 2131558776;
  public static int file_item = 2131558777;
  public static int file_transmission_item = 2131558778;
  /**
   * 2131558779 is skipped between file_transmission_item and float_dialog_layout.
   */
  public static int float_dialog_layout = 2131558780;
  public static int floating_call_window = 2131558781;
  public static int flutter_fragment_page = 2131558782;
  public static int folder_preview_item = 2131558783;
  public static int fortune_details_item = 2131558784;
  public static int fragment_address_book = 2131558785;
  public static int fragment_address_book_org_arch = 2131558786;
  public static int fragment_approval_list = 2131558787;
  public static int fragment_article_list = 2131558788;
  public static int fragment_attach_file_manage = 2131558789;
  public static int fragment_block_member_list = 2131558790;
  public static int fragment_change_theme = 2131558791;
  public static int fragment_fortune = 2131558792;// 财富
  public static int fragment_jct = 2131558793;
  public static int fragment_notification_list = 2131558794;
  public static int fragment_online_status_change = 2131558795;
  public static int fragment_security_code = 2131558796;
  public static int fragment_session = 2131558797;
  public static int fragment_shopping_mall = 2131558798;// 商城
  public static int fragment_user_work_lock = 2131558799;
  public static int full_screen_mark_layout = 2131558800;
  public static int grade_dialog = 2131558801;
  public static int gray_line = 2131558802;
  public static int grid_chat_image = 2131558803;
  public static int grid_item = 2131558804;
  public static int group_info_activity = 2131558805;// 群信息
  public static int group_item = 2131558806;
  public static int group_list_title_item = 2131558807;
  public static int group_msg_details_layout = 2131558808;
  public static int group_permission_activity = 2131558809;
  public static int group_review_item = 2131558810;
  public static int group_vote_item = 2131558811;
  public static int groupslist_activity = 2131558812;
  /**
   * Three numbers, 2131558813 to 2131558815, are skipped between groupslist_activity and
   * image_preview_activity.
   */
  public static int image_preview_activity = 2131558816;
  public static int include_bluetooth_setting = 2131558817;
  public static int include_satellite_toolbar = 2131558818;
  public static int include_title_bar_translucent = 2131558819;
  public static int index_collection_score_item = 2131558820;
  public static int input_content_layout = 2131558821;
  public static int input_enterprise_history_layout = 2131558822;
  public static int input_view_item = 2131558823;
  public static int invitecode_layout_activity = 2131558824;// 输入邀请码
  public static int item_approval_detail = 2131558825;
  public static int item_approval_in_details = 2131558826;
  public static int item_approval_notification = 2131558827;
  public static int item_asckey = 2131558828;
  public static int item_bluetooth_device = 2131558829;
  public static int item_cc_user = 2131558830;
  public static int item_face = 2131558831;
  public static int item_feedback_ai = 2131558832;
  public static int item_labels = 2131558833;
  public static int item_notification = 2131558834;
  public static int item_oa_approval = 2131558835;
  public static int item_oprator_step = 2131558836;
  public static int item_org_dep = 2131558837;
  public static int item_pager_image = 2131558838;
  /**
   * The trailing underscore is part of the identifier item_public_group_, and references must
   * include it.
   */
  public static int item_public_group_ = 2131558839;
  public static int item_radio = 2131558840;
  public static int item_receive_detail = 2131558841;
  public static int item_redpackage_theme = 2131558842;
  public static int king_grid_stamp_item = 2131558843;
  public static int king_grid_user_item = 2131558844;
  public static int lan_item_layout = 2131558845;
  public static int layout_album = 2131558846;
  /**
   * 2131558847 and 2131558848 are skipped between layout_album and layout_photoitem.
   */
  public static int layout_photoitem = 2131558849;
  public static int list_display_item = 2131558850;
  public static int load_more_list_layout = 2131558851;
  public static int loading_anim = 2131558852;
  public static int location_list_item = 2131558853;
  public static int location_province = 2131558854;
  public static int lock_mode_item = 2131558855;
  public static int login_layout = 2131558856;// 登陆框
  public static int login_switch = 2131558857;
  public static int lolib_activity_main = 2131558858;
  public static int lolib_activity_slide_show = 2131558859;
  public static int lolib_dialog_loading = 2131558860;
  public static int long_click_popup_window = 2131558861;
  /**
   * Five numbers, 2131558862 to 2131558866, are skipped between long_click_popup_window and
   * main_view_bar_layout.
   */
  public static int main_view_bar_layout = 2131558867;
  public static int manager_session_tag_fragment = 2131558868;
  public static int manager_session_tag_item = 2131558869;
  /**
   * Twenty-two numbers are skipped between manager_session_tag_item (2131558869) and
   * member_list_item (2131558892).
   */
  public static int member_list_item = 2131558892;
  public static int message_notice_settings_activity = 2131558893;
  public static int mi_yun_classify_activity = 2131558894;
  public static int miyun_add_classify_dialog = 2131558895;
  public static int miyun_classify_item = 2131558896;
  public static int miyun_classify_long_click_dialog = 2131558897;
  public static int modify_asimid_layout_activity = 2131558898;
  public static int modify_password_layout_activity = 2131558899;
  public static int modify_user_info_layout = 2131558900;
  public static int more_popup_win_layout = 2131558901;
  /**
   * This is the widest skip in the class: 32 numbers, from 2131558902 to 2131558933, between
   * more_popup_win_layout and my_notice.
   */
  public static int my_notice = 2131558934;
  public static int nav_header = 2131558935;
  public static int new_complaint_adapter_layout = 2131558936;
  public static int new_contact_fragment_item = 2131558937;
  public static int new_contacts_fragment = 2131558938;
  public static int new_group_father_item = 2131558939;
  public static int new_group_head_layout = 2131558940;
  public static int new_long_click_adapter_layout = 2131558941;
  public static int new_slide_menu = 2131558942;
  public static int new_user_info_dialog = 2131558943;
  public static int notice_detail_layout = 2131558944;
  public static int notice_new_item = 2131558945;
  public static int notice_notify_view = 2131558946;
  /**
   * Fifteen numbers, 2131558947 to 2131558961, are skipped between notice_notify_view and
   * online_device_item.
   */
  public static int online_device_item = 2131558962;
  public static int online_sessions_activity = 2131558963;
  public static int online_sessions_item = 2131558964;
  public static int open_biometric_dialog = 2131558965;
  public static int open_file_item = 2131558966;
  public static int open_file_layout = 2131558967;
  public static int open_read_item = 2131558968;
  public static int open_with_other_browser_popup_layout = 2131558969;
  public static int org_ach_contacts = 2131558970;
  public static int organization_edit_layout = 2131558971;
  public static int organization_select_layout = 2131558972;
  /**
   * 2131558973 and 2131558974 are skipped between organization_select_layout and passcode_input.
   */
  public static int passcode_input = 2131558975;
  public static int pen_color_item = 2131558976;
  public static int pen_setting_layout = 2131558977;
  public static int phone_content_title_item = 2131558978;
  public static int pl_base_pattern_activity = 2131558979;
  public static int pop_dlp = 2131558980;
  public static int pop_privacy = 2131558981;
  public static int pop_receive_red_package = 2131558982;
  public static int pop_send_red_package = 2131558983;
  public static int popu_account = 2131558984;
  public static int popu_account_list = 2131558985;
  public static int popup_channel_info = 2131558986;
  public static int popup_chat_img = 2131558987;
  public static int popup_delete_vote = 2131558988;
  public static int popup_image_long_click = 2131558989;
  public static int popup_notice_select_layout = 2131558990;
  public static int popup_topic = 2131558991;
  public static int popup_user_info = 2131558992;
  public static int popupwindow_list_item = 2131558993;
  public static int popupwindow_list_layout = 2131558994;
  public static int popuwindow_image_preview = 2131558995;
  public static int popuwindow_privacy_layout = 2131558996;
  public static int popuwindow_privacy_layout_down = 2131558997;
  /**
   * Sixteen numbers, 2131558998 to 2131559013, are skipped between popuwindow_privacy_layout_down
   * and privacy_settings_activity. The values carry on rising across that break.
   */
  public static int privacy_settings_activity = 2131559014;
  public static int progress_bar = 2131559015;
  public static int pull_refresh_recycler_view = 2131559016;
  /**
   * Eight numbers, 2131559017 to 2131559024, are skipped between pull_refresh_recycler_view and
   * qr_code_popup_layout.
   */
  public static int qr_code_popup_layout = 2131559025;
  public static int qrcode_layout_activity = 2131559026;
  public static int rate_layout_dialog = 2131559027;
  public static int recent_chat_list_activity = 2131559028;
  public static int recent_chat_list_item = 2131559029;
  public static int recycler_view_footer = 2131559030;
  public static int ref_head = 2131559031;
  public static int ref_head_send = 2131559032;
  public static int reset_akey_and_password = 2131559033;
  public static int reset_password_layout = 2131559034;
  public static int restore_layout = 2131559035;
  public static int restore_list_layout = 2131559036;
  public static int review_collection_item = 2131559037;
  public static int review_details_index_footer_layout = 2131559038;
  public static int review_details_index_header_layout = 2131559039;
  public static int review_index_item = 2131559040;
  public static int review_info_index_item = 2131559041;
  public static int review_item = 2131559042;
  /**
   * review_msg_laout is the identifier exactly as declared, and callers must use that spelling.
   */
  public static int review_msg_laout = 2131559043;
  public static int rv_selected_img_item = 2131559044;
  public static int search_activity_layout = 2131559045;
  public static int search_bar_style_1 = 2131559046;
  public static int search_box_layout = 2131559047;
  public static int search_header = 2131559048;
  public static int search_national_phone = 2131559049;
  public static int search_result_call_item = 2131559050;
  public static int search_result_more_item = 2131559051;
  public static int search_result_msg_item = 2131559052;
  public static int search_result_remote_item = 2131559053;
  public static int search_result_title_item = 2131559054;
  public static int search_result_u_g_item = 2131559055;
  public static int search_txt = 2131559056;
  public static int second_level_article_item = 2131559057;
  public static int secondsitem = 2131559058;
  public static int secondsview = 2131559059;
  public static int security_settings_activity = 2131559060;
  public static int security_settings_modify_password = 2131559061;
  /**
   * Three numbers, 2131559062 to 2131559064, are skipped between security_settings_modify_password
   * and select_org_item.
   */
  public static int select_org_item = 2131559065;
  public static int select_org_item_org = 2131559066;
  public static int select_user_horizon_layout = 2131559067;
  public static int select_view_item = 2131559068;
  public static int selected_file_item = 2131559069;
  public static int selected_user_item = 2131559070;
  public static int session_item = 2131559071;// 最近聊天列表项
  public static int session_tag_chose_list_item = 2131559072;
  public static int session_tag_deal_dialog = 2131559073;
  public static int session_tag_item = 2131559074;
  public static int session_tag_list_item = 2131559075;
  public static int set_area_pop_layout = 2131559076;
  public static int set_speak_frequency_activity = 2131559077;
  public static int settings_activity = 2131559078;
  public static int share_web_msg_layout = 2131559079;
  public static int shoot_pic_or_select_dialog_layout = 2131559080;
  public static int sign_rank_layout = 2131559081;
  public static int simple_bot_item = 2131559082;
  public static int simple_user_item = 2131559083;
  public static int single_article_msg_layout = 2131559084;
  public static int slide_menu = 2131559085;
  public static int sort_pop_layout = 2131559086;
  /**
   * 2131559087 is skipped before stamp_pop_layout, and 2131559090 is skipped two lines later
   * before switch_language_layout.
   */
  public static int stamp_pop_layout = 2131559088;
  public static int start_end_date_view_item = 2131559089;
  public static int switch_language_layout = 2131559091;
  public static int system_notify_view = 2131559092;
  public static int system_warning_layout = 2131559093;
  public static int t3video_view = 2131559094;
  public static int text_item = 2131559095;
  public static int textarea_view_item = 2131559096;
  public static int timepicker = 2131559097;
  public static int title_back = 2131559098;
  public static int titlemenu = 2131559099;
  public static int titlemenuitem = 2131559100;
  public static int transition_content_layout = 2131559101;
  public static int transition_load_layout = 2131559102;
  public static int translate_retry_bottom_dialog = 2131559103;
  public static int txt_item = 2131559104;
  /**
   * Seven numbers, 2131559105 to 2131559111, are skipped between txt_item and
   * unbinding_phonenumber_layout.
   */
  public static int unbinding_phonenumber_layout = 2131559112;
  public static int unstablechat_call = 2131559113;
  public static int unstablechatdelview = 2131559114;
  public static int user_clock_verification_dialog = 2131559115;
  public static int user_info_modify_activity = 2131559116;
  public static int user_list_activity_layout = 2131559117;
  public static int user_single_item = 2131559118;
  public static int user_view_item = 2131559119;
  public static int validation_password = 2131559120;// 密码验证
  public static int ver_tips_input_activity_layout = 2131559121;// 输入验证信息
  public static int verify_code = 2131559122;
  public static int video_call_layout = 2131559123;
  public static int video_conf_manage_item = 2131559124;
  public static int video_conf_popup_layout = 2131559125;
  public static int video_preview_activity = 2131559126;
  public static int view_photopreview = 2131559127;
  public static int voice_rcd_hint_window = 2131559128;
  public static int voip_control_layout = 2131559129;
  public static int vote_msg_layout = 2131559130;
  public static int vote_op_detail_feedback_item = 2131559131;
  public static int vote_op_item = 2131559132;
  public static int vote_type_item = 2131559133;
  public static int voter_item = 2131559134;
  /**
   * Three numbers, 2131559135 to 2131559137, are skipped between voter_item and
   * workflow_base_item.
   */
  public static int workflow_base_item = 2131559138;
  public static int workflow_submit_item = 2131559139;
  public static int workspace_app_item = 2131559140;
  public static int workspace_item = 2131559141;
  /**
   * Last entry and highest value. The span from 2131558428 to 2131559142 covers 715 numbers; 558
   * of them belong to a field, so 157 are skipped in all. Keeping both the name order and the
   * rising values means a new name must receive a value between those of its alphabetical
   * neighbours. The compiler enforces neither order.
   */
  public static int workspace_layout = 2131559142;
}
