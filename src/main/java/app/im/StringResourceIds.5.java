package app.im;

/*
 * Android string resource identifiers for user-facing text: error messages, feedback,
 * group settings, language names, lock and passcode settings and report types.
 */
public abstract class StringResourceIds {
	/**
	 * The class is abstract and has only static fields, so it is never instantiated and serves as
	 * a holder of ids. Each field holds one int, and the values rise by exactly one from field to
	 * field in the order written. They run from 2131953746 here to 2131954126 on the last field,
	 * 381 ids for 381 fields. The fields are ordered by their names compared as plain strings, not
	 * by any number inside a name, and the id sequence follows that lexical order. Inserting or
	 * removing a field in the middle without renumbering everything after it breaks the one-step
	 * pattern. Two fields sharing a value could not be told apart by their id.
	 */
	public static int lng_error_99100626 = 2131953746;
	/**
	 * The fields are static but not final, so they are not compile-time constants. They cannot
	 * serve as case labels in a switch, and every reader fetches the current value at run time, so
	 * an assignment anywhere changes what all later readers see. If a value does not match a
	 * string resource packaged with the app, looking it up through the Android Resources API
	 * throws Resources.NotFoundException.
	 */
	public static int lng_error_99100627 = 2131953747;
	/**
	 * In the Android 0xPPTTEEEE resource id layout, 2131953746 on the first field is 0x7F130852:
	 * package byte 0x7F, type byte 0x13, entry 0x0852. The last value, 2131954126, is 0x7F1309CE,
	 * with the same package and type bytes, so every field in this class is an entry of one
	 * resource type with entry numbers 0x0852 through 0x09CE.
	 */
	public static int lng_error_99100628 = 2131953748;
	public static int lng_error_99100629 = 2131953749;
	public static int lng_error_99100630 = 2131953750;
	public static int lng_error_99100631 = 2131953751;
	public static int lng_error_99100632 = 2131953752;
	public static int lng_error_99100633 = 2131953753;
	public static int lng_error_99100634 = 2131953754;
	/**
	 * The numeric codes in the names jump here from 99100634 to 99100700, but the ids do not:
	 * 2131953754 above is followed by 2131953755. A gap in the codes never means a gap in the ids.
	 */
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
	 * Compared as a string, "9911" sorts after "99101010" because its fourth character '1' is
	 * greater than '0', and before "99200000" because its third character '1' is less than '2'.
	 * That is why this shorter code sits among eight-digit codes with an id in the same run.
	 */
	public static int lng_error_9911 = 2131953829;
	public static int lng_error_99200000 = 2131953830;
	public static int lng_error_99200001 = 2131953831;
	public static int lng_error_99200002 = 2131953832;
	public static int lng_error_99300000 = 2131953833;
	/**
	 * The error-code names end above. From here on the names are word keys, still in lexical
	 * order, and the ids continue the same run: 2131953833 above, 2131953834 here.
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
	 * Language name entries are keyed by a language code, usually followed by a region code, and
	 * sorted by the whole suffix as a string. Three-letter language codes therefore sit among the
	 * two-letter ones by their leading letters, as in ce_RU, ceb_PH, ckb_IQ, cs_CZ. The entry eo
	 * has no region part and sorts before es_AR because 'o' precedes 's'.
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
	public static int lng_langname_ceb_PH = 2131953879;
	public static int lng_langname_ckb_IQ = 2131953880;
	public static int lng_langname_cs_CZ = 2131953881;
	public static int lng_langname_cv_RU = 2131953882;
	public static int lng_langname_cy_GB = 2131953883;
	public static int lng_langname_da_DK = 2131953884;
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
	 * This name is not a language code, but it still sorts in among them: "symbol" falls between
	 * "sw_KE" and "syr_SY" because 'w' precedes 'y' and 'm' precedes 'r'.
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
	 * Like "symbol", "unknown" is not a language code and sorts by letters alone: "uk_UA" <
	 * "unknown" < "ur_PK".
	 */
	public static int lng_langname_unknown = 2131954006;
	public static int lng_langname_ur_PK = 2131954007;
	public static int lng_langname_uz_UZ = 2131954008;
	public static int lng_langname_vi_VN = 2131954009;
	public static int lng_langname_wo_SN = 2131954010;
	public static int lng_langname_xh_ZA = 2131954011;
	public static int lng_langname_yo_NG = 2131954012;
	public static int lng_langname_zgh_MA = 2131954013;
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
	 * Report type suffixes also follow string order: 2, then 21 to 27, then 3, 4, 5 and 8. Ids
	 * therefore do not rise with the number in the name. Type 3 (2131954107) has a larger id than
	 * type 27 (2131954106), so a type number cannot be turned into an id by adding an offset to
	 * one base value.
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
	/**
	 * This is the last report entry. The search-server names that follow continue the run without
	 * a gap: 2131954111 here, 2131954112 next.
	 */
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
	/**
	 * This is the final entry. 2131954126 is 2131953746 + 380, which together with the first field
	 * gives 381 consecutive ids for the 381 fields. A field appended after this one without
	 * touching the others would take 2131954127 only if its name sorts after
	 * "lng_security_passcode_close_tip".
	 */
	public static int lng_security_passcode_close_tip = 2131954126;
}
