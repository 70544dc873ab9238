/*
 * Maps names to int drawable resource ids, held as public static fields of an abstract class that
 * cannot be instantiated directly and is read as DrawableResources2.name. None of the fields is
 * final, so none is a compile-time constant: javac does not inline them into callers, every read
 * fetches the current value at run time, none can appear as a switch case label, and any code may
 * reassign one so that every later read sees the new value. The values rise from top to bottom,
 * from 2131230839 to 2131234164, while the names climb in ASCII character order, so a name's place
 * in the list fixes its place among the numbers. The class has no methods and no call order; its
 * only state is these shared fields, initialised once when the class is first used.
 */
package app.im;

/**
 * Drawable resource ids.
 */
public abstract class DrawableResources2
{
	/**
	 * Lowest value in the class. The double underscore sorts this name ahead of abkey_lock_1
	 * because '_' (95) is below 'l' (108), and its value 2131230839 is one less than
	 * abkey_lock_1's 2131230840, matching that order.
	 */
	public static int abkey__loading = 2131230839;
	/**
	 * Starts a run of three adjacent values, 2131230840 to 2131230842; abkey_lock_anim follows
	 * abkey_lock_2 because the character '2' (50) is below 'a' (97).
	 */
	public static int abkey_lock_1 = 2131230840;
	public static int abkey_lock_2 = 2131230841;
	public static int abkey_lock_anim = 2131230842;
	/**
	 * abkey_rssi1 through abkey_rssi4 hold the consecutive values 2131230843 to 2131230846, so
	 * with the initial values abkey_rssi1 + 3 equals abkey_rssi4. That arithmetic holds only while
	 * no field is declared between them and none of the four is reassigned, since the fields are
	 * mutable.
	 */
	public static int abkey_rssi1 = 2131230843;
	public static int abkey_rssi2 = 2131230844;
	public static int abkey_rssi3 = 2131230845;
	/**
	 * The fourth of the rssi run, 2131230846, is three above abkey_rssi1 (2131230843); suffix
	 * digits here are single characters, so character order and numeric order agree.
	 */
	public static int abkey_rssi4 = 2131230846;
	/**
	 * abkey_shell is 2131230847 while the next field, account_choose, is 2131230849, so no field
	 * in this class holds 2131230848.
	 */
	public static int abkey_shell = 2131230847;
	
	// Account & user icons
	public static int account_choose = 2131230849;
	/**
	 * From account_choose (2131230849) down to ai_rob_select (2131230865) the 17 names take 17
	 * consecutive values with no break, so each value here is exactly one above the field before
	 * it.
	 */
	public static int account_dismiss = 2131230850;
	public static int account_sv = 2131230851;
	public static int add_emoji_icon = 2131230852;
	public static int add_friend_vs = 2131230853;
	public static int add_group_vs = 2131230854;
	public static int add_main_theme_sv = 2131230855;
	public static int add_other_box = 2131230856;
	public static int add_sv = 2131230857;
	public static int add_tag_sv = 2131230858;
	public static int add_user_icon = 2131230859;
	public static int add_user_sv = 2131230860;
	public static int addman_normal = 2131230861;
	public static int address_book_icon = 2131230862;
	public static int address_icon_img = 2131230863;
	public static int ai_bot_head = 2131230864;
	/**
	 * Ends the unbroken run at 2131230865; aixin_police follows at 2131230866, and the next field
	 * after that jumps to 2131230869, leaving 2131230867 and 2131230868 held by no field here.
	 */
	public static int ai_rob_select = 2131230865;
	
	// Police icons
	public static int aixin_police = 2131230866;
	
	// Buttons
	public static int ak_dialog_btn_bg = 2131230869;
	/**
	 * ak_dialog_btn_bg (2131230869) sorts before its _normal (2131230870) and _pressed
	 * (2131230871) forms because a name that is a prefix of another always precedes it in
	 * character order.
	 */
	public static int ak_dialog_btn_bg_normal = 2131230870;
	public static int ak_dialog_btn_bg_pressed = 2131230871;
	
	// Cloud & key
	public static int akcloud_barcolor = 2131230873;
	/**
	 * akcloud_barcolor2 is one above akcloud_barcolor, 2131230874 against 2131230873; the trailing
	 * digit extends the shorter name, which again puts the extended name second.
	 */
	public static int akcloud_barcolor2 = 2131230874;
	public static int akey_bind = 2131230875;
	public static int akey_face = 2131230876;
	public static int akey_lookfor = 2131230877;
	public static int akey_progress_dialog_shape = 2131230878;
	public static int akey_update = 2131230879;
	
	// Read status
	public static int all_read_group = 2131230880;
	/**
	 * Directly follows all_read_group, 2131230881 against 2131230880; each _white name in this
	 * table sits right after its base name for the same prefix reason.
	 */
	public static int all_read_group_white = 2131230881;
	
	// Media
	public static int all_video_icon_play = 2131230882;
	
	// Emoji
	public static int angry = 2131230883;
	
	// Security
	public static int app_lock_pattern = 2131230884;
	/**
	 * app_lock_pattern (2131230884) precedes app_name_vs (2131230885) because 'l' is below 'n',
	 * even though the two names share only the app_ prefix.
	 */
	public static int app_name_vs = 2131230885;
	
	// Share icons
	public static int app_share_placeholder = 2131230886;
	/**
	 * app_share_placeholder (2131230886) comes before app_share_small_placeholder (2131230887)
	 * since 'p' (112) is below 's' (115) at the first differing character.
	 */
	public static int app_share_small_placeholder = 2131230887;
	
	// Emoji faces
	public static int applaud = 2131230888;
	
	// Arrows
	public static int arrow = 2131230889;
	public static int arrow_down = 2131230890;
	/**
	 * arrow, arrow_down and arrow_right hold 2131230889 to 2131230891; the bare name arrow is
	 * lowest because it is a prefix of the other two.
	 */
	public static int arrow_right = 2131230891;
	public static int asimid_userinfo = 2131230892;
	
	// Attention
	public static int attention_msg_img_chose = 2131230893;
	/**
	 * The pair attention_msg_img_chose and attention_msg_img_unchose differ only from the
	 * character 'c' versus 'u', so they land on adjacent values 2131230893 and 2131230894.
	 */
	public static int attention_msg_img_unchose = 2131230894;
	
	// Audio animations
	public static int audio_animation_list_left_1 = 2131230895;
	/**
	 * audio_animation_list_left_1 to _left_3 and _right_1 to _right_3 take six consecutive values,
	 * 2131230895 to 2131230900; all left names come before all right names because 'l' (108) is
	 * below 'r' (114), not because of the digit.
	 */
	public static int audio_animation_list_left_2 = 2131230896;
	public static int audio_animation_list_left_3 = 2131230897;
	public static int audio_animation_list_right_1 = 2131230898;
	public static int audio_animation_list_right_2 = 2131230899;
	/**
	 * With the initial values, audio_animation_list_right_3 minus audio_animation_list_left_3 is
	 * 2131230900 - 2131230897 = 3, the same step as between any left frame and its right
	 * counterpart in this run.
	 */
	public static int audio_animation_list_right_3 = 2131230900;
	
	// Voice play animations
	public static int audio_play_anim_left = 2131230901;
	/**
	 * audio_play_anim_right is 2131230902 and the next field, avatar_radio, is 2131230915,
	 * thirteen higher, so no field in this class holds any value from 2131230903 through
	 * 2131230914.
	 */
	public static int audio_play_anim_right = 2131230902;

	// Avatar radio
	public static int avatar_radio = 2131230915;
	/**
	 * avatar_radio_2 is 2131230916, one above avatar_radio; the following field awkward is
	 * 2131230919, leaving 2131230917 and 2131230918 held by no field here.
	 */
	public static int avatar_radio_2 = 2131230916;
	
	// More emoji
	public static int awkward = 2131230919;
	
	// Backgrounds
	public static int background_btn_normal = 2131230920;
	/**
	 * background_btn_normal and background_btn_pressed hold 2131230920 and 2131230921;
	 * backspace_gray then jumps to 2131230924, and barcolor to 2131230927, each skipping two
	 * values.
	 */
	public static int background_btn_pressed = 2131230921;
	
	// Keyboard & UI
	public static int backspace_gray = 2131230924;
	
	// Colors
	public static int barcolor = 2131230927;
	
	/**
	 * beep_server (2131230928) and before (2131230929) are adjacent; "bee" sorts before "bef"
	 * because 'e' is below 'f'.
	 */
	public static int beep_server = 2131230928;
	public static int before = 2131230929;
	
	// Album
	public static int bg_album_border = 2131230931;
	/**
	 * From bg_album_border (2131230931) through bg_new_white_bot (2131230988) the bg_ names take
	 * 58 consecutive values without a break.
	 */
	public static int bg_approval_item = 2131230932;
	public static int bg_back_arrow_white_selector = 2131230933;
	public static int bg_bonchat_bot = 2131230934;
	public static int bg_bonchat_channel = 2131230935;
	public static int bg_bottom_circle_corner = 2131230936;
	public static int bg_bottom_ling = 2131230937;
	public static int bg_button = 2131230938;
	public static int bg_button_cancel = 2131230939;
	public static int bg_call = 2131230940;
	public static int bg_call_plain = 2131230941;
	public static int bg_cancel = 2131230942;
	public static int bg_cancel_p = 2131230943;
	public static int bg_captcha_dialog_card = 2131230944;
	public static int bg_captcha_dialog_content = 2131230945;
	public static int bg_dark = 2131230946;
	public static int bg_dark_selector = 2131230947;
	public static int bg_dialog = 2131230948;
	public static int bg_dialog_edit = 2131230949;
	/**
	 * bg_dotted_line is 2131230950, directly before bg_ec_20 at 2131230951; "bg_d" sorts before
	 * "bg_e" at the fourth character.
	 */
	public static int bg_dotted_line = 2131230950;
	
	/**
	 * bg_ec_20 lands between bg_dotted_line and bg_emoji_tab_normal because "ec" sorts below "em"
	 * ('c' is 99, 'm' is 109); its value 2131230951 follows from that position.
	 */
	public static int bg_ec_20 = 2131230951;
	
	// Emoji tabs
	public static int bg_emoji_tab_normal = 2131230952;
	public static int bg_emoji_tab_press = 2131230953;
	
	public static int bg_ep_call = 2131230954;
	public static int bg_et_underline = 2131230955;
	
	// Fortune & functions
	public static int bg_fortune = 2131230956;
	/**
	 * bg_gray_12_top (2131230957) precedes bg_gray_6 (2131230958) because digits compare as
	 * characters: '1' (49) is below '6' (54), so "12" sorts before "6" even though 12 is
	 * numerically larger.
	 */
	public static int bg_gray_12_top = 2131230957;
	public static int bg_gray_6 = 2131230958;
	public static int bg_green = 2131230959;
	public static int bg_green_btn = 2131230960;
	public static int bg_green_p = 2131230961;
	public static int bg_grey = 2131230962;
	/**
	 * bg_grey_6 is 2131230963, right after bg_grey at 2131230962; "gray" names all come before
	 * "grey" names because 'a' is below 'e'.
	 */
	public static int bg_grey_6 = 2131230963;
	public static int bg_grey_btn = 2131230964;
	public static int bg_grey_dark = 2131230965;
	public static int bg_holder_img = 2131230966;
	public static int bg_launcher = 2131230967;
	public static int bg_left_circle_corner = 2131230968;
	public static int bg_login_choose = 2131230969;
	public static int bg_login_server = 2131230970;
	public static int bg_manual_login = 2131230971;
	public static int bg_member_manager = 2131230972;
	public static int bg_member_own = 2131230973;
	
	// Menu & menu selectors
	public static int bg_menu_female = 2131230974;
	public static int bg_menu_male = 2131230975;
	public static int bg_message_select = 2131230976;
	
	// Messages
	public static int bg_mine = 2131230977;
	public static int bg_new_blue = 2131230978;
	public static int bg_new_cancel = 2131230979;
	public static int bg_new_card = 2131230980;
	public static int bg_new_check = 2131230981;
	public static int bg_new_green_bot = 2131230982;
	public static int bg_new_read = 2131230983;
	public static int bg_new_recalled = 2131230984;
	public static int bg_new_reply = 2131230985;
	public static int bg_new_theme = 2131230986;
	public static int bg_new_unread = 2131230987;
	/**
	 * bg_new_white_bot closes the first unbroken bg_ run at 2131230988; the next field,
	 * bg_record_audio, is 2131230990, so 2131230989 is the one value inside the bg_ names that no
	 * field here holds.
	 */
	public static int bg_new_white_bot = 2131230988;
	
	// Record & audio
	public static int bg_record_audio = 2131230990;
	/**
	 * bg_red_8 at 2131230991 continues the second bg_ run that started at bg_record_audio
	 * (2131230990) and goes on without a break to bg_white_6_border at 2131231016.
	 */
	public static int bg_red_8 = 2131230991;
	
	// Corners
	public static int bg_right_circle_corner = 2131230992;
	public static int bg_semi_circle_left = 2131230993;
	public static int bg_semi_circle_right = 2131230994;
	
	// SIP call
	public static int bg_sip_green = 2131230995;
	/**
	 * bg_theme_4 (2131230996) follows bg_sip_green (2131230995) and precedes bg_time (2131230997);
	 * "th" sorts before "ti" because 'h' is below 'i'.
	 */
	public static int bg_theme_4 = 2131230996;
	public static int bg_time = 2131230997;
	
	// Title
	public static int bg_title = 2131230998;
	public static int bg_title_normal = 2131230999;
	public static int bg_title_pressed = 2131231000;
	public static int bg_top_circle_corner = 2131231001;
	public static int bg_update_progress = 2131231002;
	public static int bg_video_conf_popup_window = 2131231003;
	
	// VoIP
	public static int bg_voip = 2131231004;
	public static int bg_voip_green = 2131231005;
	public static int bg_voip_new = 2131231006;
	
	// White backgrounds
	public static int bg_white_12 = 2131231007;
	public static int bg_white_12_border = 2131231008;
	public static int bg_white_12_border_dark = 2131231009;
	public static int bg_white_12_bottom = 2131231010;
	public static int bg_white_12_no = 2131231011;
	public static int bg_white_12_top = 2131231012;
	/**
	 * bg_white_16 (2131231013) sits after bg_white_12_top (2131231012) and two before bg_white_6
	 * (2131231015): the names order by character, so 12, 16 and 6 appear in that sequence whatever
	 * the numbers mean.
	 */
	public static int bg_white_16 = 2131231013;
	public static int bg_white_16_top = 2131231014;
	public static int bg_white_6 = 2131231015;
	/**
	 * bg_white_6_border ends the second bg_ run at 2131231016; from bg_record_audio at 2131230990
	 * that run spans 27 values, all consecutive.
	 */
	public static int bg_white_6_border = 2131231016;
	
	// Workspace
	public static int bg_workspace_banner = 2131231017;
	
	// More police icons
	public static int bizui_police = 2131231018;
	
	/**
	 * bkey_gray (2131231019), bkey_normal (2131231020) and bkey_normal1 (2131231021) are adjacent;
	 * "bi" names such as bizui_police come first because 'i' is below 'k'.
	 */
	public static int bkey_gray = 2131231019;
	public static int bkey_normal = 2131231020;
	/**
	 * bkey_normal1 extends bkey_normal by one character, so it is the later name and the higher
	 * value, 2131231021 against 2131231020.
	 */
	public static int bkey_normal1 = 2131231021;
	
	// Shapes
	public static int black_background = 2131231022;
	public static int black_background_down = 2131231023;
	public static int black_circle = 2131231024;
	public static int black_shape = 2131231025;
	public static int black_shape_bonchat = 2131231026;
	public static int black_stroke_white_solid = 2131231027;
	
	// Text colors
	public static int black_text_selector = 2131231028;
	public static int black_title_pressed = 2131231029;
	public static int black_title_selector = 2131231030;
	public static int black_title_unpress = 2131231031;
	/**
	 * block_friend_vs (2131231032) follows black_title_unpress (2131231031) because "bla" sorts
	 * before "blo"; the b-names from black_background at 2131231022 up to boxtalk_scan at
	 * 2131231053 run without a break.
	 */
	public static int block_friend_vs = 2131231032;
	
	// More emoji
	public static int blush = 2131231033;
	
	// Bonchat
	public static int bonchat_8_red_grey = 2131231034;
	/**
	 * bonchat_8_red_grey (2131231034) sorts before bonchat_btn_style (2131231035) because the
	 * digit '8' (56) is below 'b' (98).
	 */
	public static int bonchat_btn_style = 2131231035;
	public static int bonchat_divider_line = 2131231036;
	public static int bonchat_input_chat = 2131231037;
	public static int bonchat_launcher_vs = 2131231038;
	public static int bonchat_sent_selector = 2131231039;
	public static int bonchat_tips_bg = 2131231040;
	public static int bonchat_tips_bg_bigger = 2131231041;
	public static int bonchat_title_btn_selector = 2131231042;
	public static int bonchat_translate_selector = 2131231043;
	public static int bot_menu_bg_selector = 2131231044;
	public static int box_copy = 2131231045;
	public static int box_invite_bg = 2131231046;
	public static int box_invite_gray = 2131231047;
	public static int box_manage_gray = 2131231048;
	public static int box_master = 2131231049;
	public static int boxtalk_btn_blue = 2131231050;
	public static int boxtalk_edit = 2131231051;
	public static int boxtalk_edit_blue = 2131231052;
	/**
	 * boxtalk_scan (2131231053) closes a run of 32 consecutive values that began at
	 * black_background (2131231022).
	 */
	public static int boxtalk_scan = 2131231053;
	
	// Broadcast
	public static int broadcast_new_broadcast_bg_unpress = 2131231054;
	public static int broadcast_new_broadcast_view_bg_selector = 2131231055;
	
	// Emoji
	public static int broken_heart = 2131231056;
	
	// Approval buttons
	public static int btn_approval_reject_press = 2131231057;
	/**
	 * btn_approval_reject_press, _sel and _unpress hold 2131231057 to 2131231059; "press" comes
	 * before "sel" and "sel" before "unpress" only because 'p' < 's' < 'u'.
	 */
	public static int btn_approval_reject_sel = 2131231058;
	public static int btn_approval_reject_unpress = 2131231059;
	public static int btn_back_selector = 2131231060;
	public static int btn_black_textcolor_selector = 2131231061;
	
	// Additional buttons
	public static int btn_chat_pressed = 2131231065;
	/**
	 * btn_chat_pressed is 2131231065 while btn_black_textcolor_selector, the field before it, is
	 * 2131231061, so no field here holds 2131231062 through 2131231064.
	 */
	public static int btn_chat_selector = 2131231066;
	public static int btn_chat_unpress = 2131231067;
	
	/**
	 * btn_checkbox_selector (2131231070) stands alone between two gaps: 2131231068 and 2131231069
	 * before it and 2131231071 and 2131231072 after it are held by no field in this class.
	 */
	public static int btn_checkbox_selector = 2131231070;
	
	// Gray buttons
	public static int btn_gray_back_press = 2131231073;
	public static int btn_gray_back_sel = 2131231074;
	public static int btn_gray_back_unpress = 2131231075;
	public static int btn_gray_rectangle = 2131231076;
	public static int btn_gray_rectangle_sign = 2131231077;
	/**
	 * From btn_gray_back_press (2131231073) through btn_radius_gray_bg... no: through
	 * btn_positive_unpress (2131231085) the values are consecutive; btn_radius_gray_bg then jumps
	 * to 2131231090, skipping 2131231086 to 2131231089.
	 */
	public static int btn_green_selector_rectangle = 2131231078;
	
	// Navigation
	public static int btn_nav_back = 2131231079;
	public static int btn_nav_forward = 2131231080;
	
	// Pink
	public static int btn_pink = 2131231081;
	
	// Positive buttons
	public static int btn_positive_disable = 2131231082;
	public static int btn_positive_pressed = 2131231083;
	public static int btn_positive_selector = 2131231084;
	/**
	 * btn_positive_unpress (2131231085) is the last of the positive group; btn_positive_disable,
	 * _pressed, _selector and _unpress climb by one because 'd' < 'p' < 's' < 'u'.
	 */
	public static int btn_positive_unpress = 2131231085;
	
	// Radius buttons
	public static int btn_radius_gray_bg = 2131231090;
	public static int btn_radius_white_pressed = 2131231091;
	public static int btn_radius_white_selector = 2131231092;
	public static int btn_radius_white_unpress = 2131231093;
	
	// Rect buttons
	public static int btn_rect_white_pressed = 2131231094;
	public static int btn_rect_white_selector = 2131231095;
	public static int btn_rect_white_unpress = 2131231096;
	/**
	 * btn_red_ff9090_bg_selector (2131231097) comes after btn_rect_white_unpress (2131231096)
	 * because "rec" sorts before "red" at the fifth character.
	 */
	public static int btn_red_ff9090_bg_selector = 2131231097;
	
	// Round buttons
	public static int btn_round_gray_solid_white_pressed = 2131231098;
	public static int btn_round_gray_solid_white_selector = 2131231099;
	public static int btn_round_gray_solid_white_unpress = 2131231100;
	
	// Send button
	public static int btn_send_pressed = 2131231101;
	public static int btn_send_selector = 2131231102;
	/**
	 * btn_send_pressed, btn_send_selector and btn_send_unpress hold 2131231101 to 2131231103; the
	 * same pressed, selector, unpress order repeats for the signup and start_experience triples
	 * that follow.
	 */
	public static int btn_send_unpress = 2131231103;
	
	// Sign up buttons
	public static int btn_signup_pressed = 2131231104;
	public static int btn_signup_selector = 2131231105;
	public static int btn_signup_unpress = 2131231106;
	
	// Start experience button
	public static int btn_start_experience_pressed = 2131231107;
	public static int btn_start_experience_selector = 2131231108;
	public static int btn_start_experience_unpress = 2131231109;
	
	// Title back button
	public static int btn_title_back_selector = 2131231110;
	
	// White buttons
	public static int btn_white_num_press = 2131231111;
	public static int btn_white_num_unpress = 2131231112;
	public static int btn_white_sel = 2131231113;
	
	/**
	 * burn_voice_play_anim (2131231114) precedes button (2131231115) because "bur" sorts before
	 * "but" ('r' is 114, 't' is 116).
	 */
	public static int burn_voice_play_anim = 2131231114;
	
	// Generic buttons
	public static int button = 2131231115;
	/**
	 * button (2131231115) sorts first of the button names as a prefix of all of them, and
	 * button_globaldialog through button_white_pressed continue one by one up to 2131231120.
	 */
	public static int button_globaldialog = 2131231116;
	public static int button_gray_pressed = 2131231117;
	public static int button_solid_background = 2131231118;
	public static int button_status_color = 2131231119;
	public static int button_white_pressed = 2131231120;
	
	public static int bye = 2131231121;
	public static int call_sv = 2131231122;
	public static int call_white_sv = 2131231123;
	/**
	 * cell_info closes a run of four, bye (2131231121) to cell_info (2131231124), that crosses
	 * from the b- names into the c- names without a gap.
	 */
	public static int cell_info = 2131231124;
	
	// Account management
	public static int change_account_icon = 2131231125;
	public static int change_ent_icon = 2131231126;
	
	// Channel
	public static int channel_article_pressed = 2131231127;
	public static int channel_article_selector = 2131231128;
	/**
	 * channel_article_pressed, _selector and _unpress hold 2131231127 to 2131231129, keeping the
	 * same three-step layout as the button triples above.
	 */
	public static int channel_article_unpress = 2131231129;
	
	// Chat UI
	public static int chat_bar_grid_item_shape = 2131231130;
	public static int chat_bar_shape = 2131231131;
	public static int chat_bottom_selector_collect = 2131231132;
	public static int chat_bottom_selector_delete = 2131231133;
	public static int chat_bottom_selector_f = 2131231134;
	public static int chat_bottom_selector_r = 2131231135;
	/**
	 * chat_forbidden (2131231136) follows the chat_bottom_selector names; chat_bottom_selector_f
	 * and chat_bottom_selector_r sit at 2131231134 and 2131231135 because 'f' is below 'r'.
	 */
	public static int chat_forbidden = 2131231136;
	
	// Chat info
	public static int chat_info_icon_sv = 2131231137;
	public static int chat_input_edit_text_plain_gray_shape = 2131231138;
	public static int chat_input_edit_text_shape = 2131231139;
	/**
	 * chat_micro_video is 2131231140 and the next field, chat_online_circle, is 2131231149, so
	 * eight values, 2131231141 through 2131231148, are held by no field in this class.
	 */
	public static int chat_micro_video = 2131231140;
	
	// Chat messages
	public static int chat_online_circle = 2131231149;
	public static int chat_send_file = 2131231150;
	public static int chat_send_vcard = 2131231151;
	public static int chat_tool_bg_normal = 2131231152;
	public static int chat_tool_bg_pressed = 2131231153;
	public static int chat_tool_click_bg = 2131231154;
	public static int chat_voice_call = 2131231155;
	
	// Checkbox
	public static int check_box_vs = 2131231156;
	public static int checkbox_select_sv = 2131231157;
	public static int checkbox_selector_rec = 2131231158;
	/**
	 * checkbox_status is 2131231159 and circle_blue is 2131231161, so 2131231160 has no field
	 * here.
	 */
	public static int checkbox_status = 2131231159;
	
	// Circle shapes
	public static int circle_blue = 2131231161;
	public static int circle_btn = 2131231162;
	public static int circle_choose_enterprise_shape = 2131231163;
	public static int circle_corner_img_shape = 2131231164;
	public static int circle_feedback_selector = 2131231165;
	public static int circle_green = 2131231166;
	public static int circle_green_btn_shape = 2131231167;
	public static int circle_green_with_stroke = 2131231168;
	public static int circle_grey = 2131231169;
	public static int circle_grey_with_stroke = 2131231170;
	public static int circle_red = 2131231171;
	public static int circle_seek_bar_shape = 2131231172;
	/**
	 * circle_shape (2131231173) closes the thirteen circle_ names that start at circle_blue
	 * (2131231161), each one above the last.
	 */
	public static int circle_shape = 2131231173;
	
	// Clear button
	public static int clear_btn_normal = 2131231174;
	public static int clickable_background = 2131231175;
	public static int clickable_background_dark = 2131231176;
	public static int clickable_background_fit_dark = 2131231177;
	public static int clickable_background_normal = 2131231178;
	/**
	 * clickable_background_normal_search (2131231179) comes right after
	 * clickable_background_normal (2131231178) because the shorter name is its prefix, and before
	 * clickable_background_pressed since 'n' is below 'p'.
	 */
	public static int clickable_background_normal_search = 2131231179;
	public static int clickable_background_pressed = 2131231180;
	public static int clickable_background_pressed_dark = 2131231181;
	/**
	 * clickable_background_search (2131231182) is the last of eight clickable_background names
	 * starting at 2131231175; the bare name clickable_background is lowest as a prefix of the
	 * rest.
	 */
	public static int clickable_background_search = 2131231182;
	
	// Close buttons
	public static int close = 2131231183;
	public static int close_icon = 2131231184;
	public static int close_new = 2131231185;
	public static int close_sv = 2131231186;
	/**
	 * color_cursor (2131231187) follows close_sv (2131231186); "clo" sorts before "col" because
	 * 'l' is below 'o'.
	 */
	public static int color_cursor = 2131231187;
	
	// Emoji
	public static int comfort = 2131231188;
	public static int comm_list_divider = 2131231189;
	/**
	 * complaint_background_shape is 2131231212, 23 above comm_list_divider at 2131231189, so 22
	 * values, 2131231190 through 2131231211, are held by no field in this class.
	 */
	public static int complaint_background_shape = 2131231212;
	public static int complaint_code_shape = 2131231213;
	
	// Conference mute
	public static int conf_man_mute = 2131231214;
	public static int conf_man_mute_dark = 2131231215;
	public static int conf_man_unmute = 2131231216;
	/**
	 * conf_man_mute, conf_man_mute_dark, conf_man_unmute and confirm_image hold 2131231214 to
	 * 2131231217; "conf_" sorts before "confi" because '_' (95) is below 'i' (105).
	 */
	public static int confirm_image = 2131231217;
	
	// Emoji & contacts
	public static int confused = 2131231218;
	public static int contact_head_group = 2131231219;
	public static int contact_sv = 2131231220;
	
	// Checkbox variants
	public static int content_checkbox_default = 2131231221;
	public static int content_checkbox_empty = 2131231222;
	/**
	 * The content_checkbox names order as default, empty, focused (2131231221 to 2131231223),
	 * which is plain character order of 'd', 'e', 'f'.
	 */
	public static int content_checkbox_focused = 2131231223;
	
	// More emoji
	public static int cool = 2131231224;
	public static int cry = 2131231225;
	public static int cursor_search = 2131231226;
	/**
	 * custom_board_bg is 2131231227 and daku_police is 2131231229, leaving 2131231228 with no
	 * field here.
	 */
	public static int custom_board_bg = 2131231227;
	
	// Police icons
	public static int daku_police = 2131231229;
	public static int dao_police = 2131231230;
	
	// Divider
	public static int dash_line_divider_horizontal = 2131231231;
	
	// Delete
	public static int del = 2131231232;
	public static int delete_black_sv = 2131231233;
	public static int delete_red = 2131231234;
	public static int delete_sv = 2131231235;
	
	// Department & desktop
	public static int department_icon = 2131231236;
	/**
	 * desktop is 2131231242 while department_icon before it is 2131231236, so five values,
	 * 2131231237 through 2131231241, have no field in this class.
	 */
	public static int desktop = 2131231242;
	public static int desktop_back = 2131231243;
	public static int desktop_back_selector = 2131231244;
	public static int desktop_icon = 2131231245;
	public static int desktop_icon_sv = 2131231246;
	public static int desktop_online = 2131231247;
	public static int desktop_online_white = 2131231248;
	public static int desktop_ring = 2131231249;
	public static int desktop_ring_no = 2131231250;
	/**
	 * desktop_white (2131231251) is the last of ten desktop names from 2131231242; desktop_ring
	 * and desktop_ring_no sit at 2131231249 and 2131231250 by the prefix rule.
	 */
	public static int desktop_white = 2131231251;
	
	// Emoji
	public static int despise = 2131231252;
	public static int devil = 2131231253;
	public static int deyi_police = 2131231254;
	
	// Dialog buttons
	public static int dialog_bottom_btn = 2131231255;
	public static int dialog_bottom_btn_pressed = 2131231256;
	/**
	 * dialog_bottom_btn_unpress is 2131231257 and the next field, dislike, is 2131231260, so
	 * 2131231258 and 2131231259 have no field here.
	 */
	public static int dialog_bottom_btn_unpress = 2131231257;
	
	// More emoji
	public static int dislike = 2131231260;
	/**
	 * divider is 2131231262, one value past dislike's 2131231260 plus a skip: no field holds
	 * 2131231261.
	 */
	public static int divider = 2131231262;
	public static int divider_line = 2131231263;
	public static int dot_avatar = 2131231264;
	public static int down_arrow_sv = 2131231265;
	public static int down_sv = 2131231266;
	public static int down_sv_black = 2131231267;
	/**
	 * drag_sv (2131231268) and edit_sv (2131231269) are adjacent; the next field after edit_sv
	 * jumps far ahead.
	 */
	public static int drag_sv = 2131231268;
	
	// Edit
	public static int edit_sv = 2131231269;
	
	/**
	 * emoji_delete_default is 2131232892, which is 1623 above edit_sv at 2131231269, so the 1622
	 * values between them are held by no field in this class; this is by far the widest step
	 * between neighbouring fields here.
	 */
	public static int emoji_delete_default = 2131232892;
	public static int emoji_imageview_selector = 2131232893;
	public static int emoji_tab = 2131232894;
	public static int emotation_delete = 2131232895;
	public static int emotation_set = 2131232896;
	public static int empty_folder = 2131232897;
	public static int en_police = 2131232898;
	public static int enterprise_icon = 2131232899;
	
	// Input fields
	public static int et_delete = 2131232900;
	public static int et_underline_selected = 2131232901;
	/**
	 * et_underline_unselected (2131232902) follows et_underline_selected (2131232901) because 's'
	 * is below 'u'; the next field, eye_off_sv, is 82 higher at 2131232984.
	 */
	public static int et_underline_unselected = 2131232902;
	
	// Eye
	public static int eye_off_sv = 2131232984;
	
	// Face
	public static int face_bg = 2131232985;
	public static int face_bg_selected = 2131232986;
	public static int face_bg_unselected = 2131232987;
	/**
	 * face_bg, face_bg_selected, face_bg_unselected and face_id_sv hold 2131232985 to 2131232988;
	 * the three face_bg names precede face_id_sv since 'b' is below 'i'.
	 */
	public static int face_id_sv = 2131232988;
	
	// Fast actions
	public static int fast_down = 2131232989;
	public static int fast_down_sv = 2131232990;
	
	// Feedback
	public static int feedback_icon = 2131232991;
	public static int feedback_icon_draw = 2131232992;
	public static int feedback_icon_sv = 2131232993;
	public static int feedback_icon_user = 2131232994;
	public static int feedback_login_icon = 2131232995;
	public static int feedback_master = 2131232996;
	public static int feedback_status_akey = 2131232997;
	public static int feedback_status_cancel = 2131232998;
	public static int feedback_status_delete = 2131232999;
	public static int feedback_status_limit = 2131233000;
	/**
	 * feedback_status_phone (2131233001) ends the eleven feedback_ names, which run from
	 * feedback_icon at 2131232991 with no break.
	 */
	public static int feedback_status_phone = 2131233001;
	
	// File
	public static int file_download_sv = 2131233002;
	public static int file_message_close = 2131233003;
	public static int file_open_sv = 2131233004;
	public static int file_sv = 2131233005;
	
	// Finger & light
	public static int finger = 2131233006;
	/**
	 * fingerlight (2131233007) follows finger (2131233006) by the prefix rule; flash_green then
	 * starts at 2131233010, leaving 2131233008 and 2131233009 with no field.
	 */
	public static int fingerlight = 2131233007;
	
	// Flash
	public static int flash_green = 2131233010;
	public static int flash_white = 2131233011;
	public static int folder_sv = 2131233012;
	
	// Forward
	public static int forward_fill_sv = 2131233013;
	
	// More emoji
	public static int frightened = 2131233014;
	/**
	 * g_delete_black_icon_normal (2131233015) sorts before ga_toutiao (2131233018) because '_'
	 * (95) is below 'a' (97) at the second character.
	 */
	public static int g_delete_black_icon_normal = 2131233015;
	public static int g_delete_black_icon_normal_for_security = 2131233016;
	public static int g_ic_failed = 2131233017;
	/**
	 * ga_toutiao is 2131233018, directly after g_ic_failed at 2131233017.
	 */
	public static int ga_toutiao = 2131233018;
	public static int get_sms_code_selector = 2131233019;
	/**
	 * global_search is 2131233022 while get_sms_code_selector before it is 2131233019, and
	 * gray_circle_clickable after it is 2131233025, so 2131233020, 2131233021, 2131233023 and
	 * 2131233024 have no field here.
	 */
	public static int global_search = 2131233022;
	public static int gray_circle_clickable = 2131233025;
	public static int gray_stroke_white_frame = 2131233026;
	public static int greedy = 2131233027;
	public static int green_button = 2131233028;
	public static int green_button_frame = 2131233029;
	public static int green_button_frame2 = 2131233030;
	/**
	 * green_button_frame_can_not_presse (2131233031) sits before green_button_frame_pressed
	 * (2131233032) because 'c' is below 'p'; the name is used exactly as spelled.
	 */
	public static int green_button_frame_can_not_presse = 2131233031;
	public static int green_button_frame_pressed = 2131233032;
	public static int green_white_gradient = 2131233033;
	public static int grin = 2131233034;
	
	// Group
	public static int group_annouce_sv = 2131233035;
	public static int group_follow_sv = 2131233036;
	public static int group_icon = 2131233037;
	public static int group_list_divider = 2131233038;
	public static int group_more = 2131233039;
	public static int group_nick_sv = 2131233040;
	public static int group_only_audio_icon = 2131233041;
	public static int group_only_owner_voice_icon = 2131233042;
	public static int group_permission_sv = 2131233043;
	public static int group_push_status_icon = 2131233044;
	public static int group_read_sv = 2131233045;
	public static int group_review = 2131233046;
	public static int group_review_in_chat = 2131233047;
	public static int group_sv = 2131233048;
	/**
	 * group_sv_gray (2131233049) is the last of fifteen group_ names running without a break from
	 * group_annouce_sv at 2131233035.
	 */
	public static int group_sv_gray = 2131233049;
	
	// More police
	public static int haha_police = 2131233050;
	public static int han_police = 2131233051;
	
	// More emoji
	public static int heart = 2131233053;
	public static int hehe_police = 2131233054;
	
	// Help
	public static int help_circle = 2131233055;
	public static int heng_police = 2131233056;
	
	// Account application
	public static int ic_account_apply_add_attach = 2131233057;
	public static int ic_account_apply_display_pwd = 2131233058;
	public static int ic_account_apply_hide_pwd = 2131233059;
	public static int ic_account_apply_id = 2131233060;
	public static int ic_account_apply_name = 2131233061;
	public static int ic_account_apply_org = 2131233062;
	public static int ic_account_apply_phone = 2131233063;
	public static int ic_account_apply_pwd = 2131233064;
	public static int ic_account_apply_remark = 2131233065;
	public static int ic_account_apply_sex = 2131233066;
	/**
	 * ic_account_apply_smscode (2131233067) closes eleven ic_account_apply_ names starting at
	 * 2131233057; display_pwd precedes hide_pwd because 'd' is below 'h'.
	 */
	public static int ic_account_apply_smscode = 2131233067;
	
	// Attachments
	public static int ic_add_attach = 2131233068;
	
	// Login
	public static int ic_akid_login = 2131233069;
	public static int ic_all_done = 2131233070;
	public static int ic_app_logo = 2131233071;
	
	// Approval
	public static int ic_approval = 2131233072;
	public static int ic_approval_agree = 2131233073;
	public static int ic_approval_notice = 2131233074;
	public static int ic_approval_reject = 2131233075;
	public static int ic_approval_undo = 2131233076;
	
	/**
	 * ic_arrow_drop_down_black_24dp is 2131233079 while ic_approval_undo before it is 2131233076,
	 * so 2131233077 and 2131233078 have no field here.
	 */
	public static int ic_arrow_drop_down_black_24dp = 2131233079;
	public static int ic_article_favorite = 2131233080;
	public static int ic_article_refresh = 2131233081;
	public static int ic_article_transmit = 2131233082;
	public static int ic_attach_manage = 2131233083;
	public static int ic_attention_unchose_unse = 2131233084;
	public static int ic_audio_call = 2131233085;
	public static int ic_auth_green = 2131233086;
	public static int ic_auth_white = 2131233087;
	public static int ic_avatar_notice_friends = 2131233088;
	public static int ic_avatar_notice_groups = 2131233089;
	public static int ic_back = 2131233090;
	public static int ic_back_arrow_white_normal = 2131233091;
	public static int ic_back_arrow_white_pressed = 2131233092;
	/**
	 * ic_back_white is 2131233094, two above ic_back_arrow_white_pressed (2131233092), so
	 * 2131233093 has no field in this class.
	 */
	public static int ic_back_white = 2131233094;
	/**
	 * ic_bg_group_data is 2131233099, leaving 2131233095 through 2131233098 with no field after
	 * ic_back_white.
	 */
	public static int ic_bg_group_data = 2131233099;
	public static int ic_bg_pop = 2131233100;
	public static int ic_bluetooth_device_connected = 2131233101;
	public static int ic_bot_contact_header = 2131233102;
	public static int ic_broadcast_empty = 2131233103;
	public static int ic_burn_message = 2131233104;
	public static int ic_buy_enterprise = 2131233105;
	public static int ic_buy_enterprise_gray = 2131233106;
	public static int ic_ca = 2131233107;
	public static int ic_call_float_window = 2131233108;
	public static int ic_cc_to_me = 2131233109;
	public static int ic_chanel_contact_header = 2131233110;
	public static int ic_channel_info = 2131233111;
	public static int ic_channel_info_unse = 2131233112;
	public static int ic_channel_qr_code = 2131233113;
	/**
	 * The seven ic_chat_ names from ic_chat_big_dipper to ic_chat_whatsapp hold 2131233114 to
	 * 2131233120 in character order of their suffixes.
	 */
	public static int ic_chat_big_dipper = 2131233114;
	public static int ic_chat_email = 2131233115;
	public static int ic_chat_sms_message = 2131233116;
	public static int ic_chat_thuraya = 2131233117;
	public static int ic_chat_util_video_call = 2131233118;
	public static int ic_chat_wechat = 2131233119;
	public static int ic_chat_whatsapp = 2131233120;
	public static int ic_check_channle = 2131233121;
	public static int ic_checkbox_normal = 2131233122;
	public static int ic_checkbox_pressed = 2131233123;
	public static int ic_checkl_download_record = 2131233124;
	public static int ic_chevron_left_white_24dp = 2131233125;
	public static int ic_chevron_right_black_24dp = 2131233126;
	public static int ic_chevron_right_white_24dp = 2131233127;
	public static int ic_choice_green = 2131233128;
	/**
	 * ic_clear_download_records is 2131233131, three above ic_choice_green (2131233128), so
	 * 2131233129 and 2131233130 have no field here.
	 */
	public static int ic_clear_download_records = 2131233131;
	public static int ic_close_gray = 2131233133;
	public static int ic_close_white = 2131233134;
	public static int ic_close_white_24dp = 2131233135;
	public static int ic_colored_news = 2131233136;
	public static int ic_company_server = 2131233139;
	public static int ic_contacts_rv_grid = 2131233140;
	public static int ic_contacts_rv_linear = 2131233141;
	public static int ic_coupon = 2131233142;
	public static int ic_default_app = 2131233143;
	public static int ic_default_bot = 2131233144;
	public static int ic_default_channel = 2131233145;
	/**
	 * ic_default_female (2131233146) and ic_default_female_dark (2131233147) sit side by side, as
	 * do the group and male pairs after them, because each _dark name extends its base name.
	 */
	public static int ic_default_female = 2131233146;
	public static int ic_default_female_dark = 2131233147;
	public static int ic_default_group = 2131233148;
	public static int ic_default_group_dark = 2131233149;
	public static int ic_default_male = 2131233150;
	public static int ic_default_male_dark = 2131233151;
	public static int ic_default_red_packet_message = 2131233152;
	public static int ic_default_red_packet_thumb = 2131233153;
	public static int ic_default_server = 2131233154;
	public static int ic_default_service = 2131233155;
	public static int ic_delete = 2131233156;
	public static int ic_dlp_confidential = 2131233157;
	public static int ic_dlp_message = 2131233158;
	public static int ic_dlp_secret = 2131233159;
	public static int ic_dlp_top = 2131233160;
	/**
	 * ic_done_reset_password_again (2131233161) precedes ic_done_reset_pwd_selector (2131233162)
	 * since "pa" sorts before "pw".
	 */
	public static int ic_done_reset_password_again = 2131233161;
	public static int ic_done_reset_pwd_selector = 2131233162;
	public static int ic_download_img = 2131233163;
	public static int ic_duty = 2131233164;
	public static int ic_edit = 2131233165;
	public static int ic_empty_download_content = 2131233166;
	public static int ic_empty_notice = 2131233167;
	public static int ic_empty_vote = 2131233168;
	public static int ic_empty_workflow = 2131233169;
	public static int ic_empty_workspace = 2131233170;
	
	// Encrypted chat
	public static int ic_encrypted_audio = 2131233171;
	public static int ic_encrypted_burn = 2131233172;
	public static int ic_encrypted_file = 2131233173;
	public static int ic_encrypted_img = 2131233174;
	public static int ic_encrypted_noshot = 2131233175;
	public static int ic_encrypted_txt = 2131233176;
	/**
	 * The nine ic_encrypted_ names from ic_encrypted_audio (2131233171) to ic_encrypted_voip_right
	 * (2131233179) are consecutive; voip_left precedes voip_right because 'l' is below 'r'.
	 */
	public static int ic_encrypted_video = 2131233177;
	public static int ic_encrypted_voip_left = 2131233178;
	public static int ic_encrypted_voip_right = 2131233179;
	/**
	 * ic_error_net is 2131233180 and ic_expand_more_black_24dp is 2131233183, leaving 2131233181
	 * and 2131233182 with no field here.
	 */
	public static int ic_error_net = 2131233180;
	public static int ic_expand_more_black_24dp = 2131233183;
	public static int ic_female_gray = 2131233184;
	public static int ic_female_white = 2131233185;
	public static int ic_fold_up = 2131233186;
	public static int ic_format_size_white_24dp = 2131233187;
	
	// Fortune
	public static int ic_fortune_minus = 2131233188;
	public static int ic_fortune_plus = 2131233189;
	public static int ic_gif_white_24dp = 2131233190;
	public static int ic_gray_close_eye = 2131233191;
	public static int ic_gray_news = 2131233192;
	public static int ic_gray_open_eye = 2131233193;
	public static int ic_gray_search = 2131233194;
	public static int ic_group_vote = 2131233195;
	public static int ic_group_vote_in_chat = 2131233196;
	public static int ic_had_select = 2131233197;
	/**
	 * ic_hollow_s_shield is 2131233199, two above ic_had_select (2131233197), so 2131233198 has no
	 * field in this class.
	 */
	public static int ic_hollow_s_shield = 2131233199;
	public static int ic_holo_dark_save = 2131233200;
	public static int ic_img_pick_black = 2131233201;
	public static int ic_img_pick_white = 2131233202;
	public static int ic_img_select_dir = 2131233203;
	public static int ic_invite_code = 2131233204;
	
	// JCT
	public static int ic_jct_certificate_inspection = 2131233205;
	/**
	 * The thirteen ic_jct_ names take 2131233205 to 2131233217 in order;
	 * ic_jct_product_pecommendation is used exactly as spelled, and its place follows from those
	 * characters.
	 */
	public static int ic_jct_collect = 2131233206;
	public static int ic_jct_consultation_advice = 2131233207;
	public static int ic_jct_dean_mailbox = 2131233208;
	public static int ic_jct_demand_docking = 2131233209;
	public static int ic_jct_participate_bidding = 2131233210;
	public static int ic_jct_product_pecommendation = 2131233211;
	public static int ic_jct_questions_complaints = 2131233212;
	public static int ic_jct_registration_participation = 2131233213;
	public static int ic_jct_release_management = 2131233214;
	public static int ic_jct_statistic_analysis = 2131233215;
	public static int ic_jct_supervision_center = 2131233216;
	public static int ic_jct_user_info = 2131233217;
	/**
	 * ic_lauched_approval is 2131233219, two above ic_jct_user_info (2131233217); the name is used
	 * exactly as spelled.
	 */
	public static int ic_lauched_approval = 2131233219;
	public static int ic_link_white_24dp = 2131233223;
	public static int ic_loading_white = 2131233224;
	/**
	 * ic_logo_48x48 (2131233225) follows ic_loading_white (2131233224); ic_main_plus then jumps to
	 * 2131233229, leaving three values without a field.
	 */
	public static int ic_logo_48x48 = 2131233225;
	
	// Main
	public static int ic_main_plus = 2131233229;
	public static int ic_male_gray = 2131233230;
	public static int ic_male_white = 2131233231;
	public static int ic_menu = 2131233233;
	public static int ic_menu_broadcast = 2131233234;
	public static int ic_menu_ca = 2131233235;
	public static int ic_menu_closed = 2131233236;
	public static int ic_menu_download_record = 2131233237;
	public static int ic_menu_id = 2131233238;
	public static int ic_menu_label = 2131233239;
	public static int ic_menu_location = 2131233240;
	public static int ic_menu_mimo_vip = 2131233241;
	public static int ic_menu_open = 2131233242;
	public static int ic_menu_share = 2131233243;
	public static int ic_menu_unse = 2131233244;
	
	// Microphone
	public static int ic_micro_dark = 2131233245;
	public static int ic_mimo_auto_send = 2131233246;
	
	// Message shield
	public static int ic_msg__thuraya = 2131233247;
	/**
	 * ic_msg__thuraya (2131233247) sorts first among the ic_msg_ names because its second
	 * underscore is below every letter; ic_msg_big_dipper follows at 2131233248.
	 */
	public static int ic_msg_big_dipper = 2131233248;
	public static int ic_msg_email = 2131233249;
	public static int ic_msg_shield = 2131233250;
	/**
	 * ic_msg_shield1 (2131233251) sits between ic_msg_shield (2131233250) and ic_msg_shield_old
	 * (2131233252) because '1' (49) is below '_' (95).
	 */
	public static int ic_msg_shield1 = 2131233251;
	public static int ic_msg_shield_old = 2131233252;
	public static int ic_msg_sms = 2131233253;
	public static int ic_msg_wechat = 2131233254;
	public static int ic_msg_whatsapp = 2131233255;
	
	// Personal
	public static int ic_my_qrcode = 2131233260;
	/**
	 * ic_my_qrcode is 2131233260 while ic_msg_whatsapp is 2131233255, so 2131233256 through
	 * 2131233259 have no field in this class.
	 */
	public static int ic_my_satellite = 2131233261;
	
	// Navigation
	public static int ic_nav_back = 2131233262;
	public static int ic_nav_back_gray = 2131233263;
	public static int ic_nav_fwd = 2131233264;
	public static int ic_nav_fwd_gray = 2131233265;
	public static int ic_noshot_message = 2131233266;
	public static int ic_noshot_unselect = 2131233267;
	
	// Notice
	public static int ic_notice_item_delete = 2131233268;
	public static int ic_notice_select_down_arrow = 2131233269;
	public static int ic_notice_select_pop_bg = 2131233270;
	public static int ic_notification_empty = 2131233271;
	public static int ic_notification_small = 2131233272;
	public static int ic_notify_success = 2131233273;
	
	// File
	public static int ic_open_file_selected = 2131233274;
	public static int ic_open_with_browser = 2131233275;
	public static int ic_org_in_set = 2131233276;
	public static int ic_other_op = 2131233277;
	public static int ic_other_op_unse = 2131233278;
	public static int ic_other_tool_off = 2131233279;
	public static int ic_other_tool_on = 2131233280;
	
	// Payment
	public static int ic_pay_bg = 2131233281;
	public static int ic_pay_close = 2131233282;
	
	// Phone & picture
	public static int ic_phone = 2131233284;
	/**
	 * ic_phone is 2131233284 and ic_pay_close is 2131233282, so 2131233283 has no field here;
	 * ic_phone, ic_phone_login and ic_phone_sv climb by the prefix rule.
	 */
	public static int ic_phone_login = 2131233285;
	public static int ic_phone_sv = 2131233286;
	public static int ic_picture_loadfailed = 2131233287;
	public static int ic_picture_loading = 2131233288;
	
	// Voice call
	public static int ic_plain_voip_left = 2131233289;
	public static int ic_plain_voip_right = 2131233290;
	
	// Pop menu
	public static int ic_points = 2131233291;
	public static int ic_pop_add_friends = 2131233292;
	public static int ic_pop_group_chat = 2131233293;
	public static int ic_pop_introduce = 2131233294;
	public static int ic_pop_scan = 2131233295;
	
	// Password
	public static int ic_pwd_display_gray = 2131233296;
	public static int ic_pwd_hide_gray = 2131233297;
	
	// QR Code
	public static int ic_qrcode_add_user = 2131233298;
	
	// Selection
	public static int ic_radius_selected2 = 2131233299;
	
	// Recording
	public static int ic_record_cancel = 2131233300;
	public static int ic_recording_pressed = 2131233301;
	public static int ic_recording_unpress = 2131233302;
	
	// Red package
	public static int ic_red_package = 2131233303;
	public static int ic_red_packet_detail_bg = 2131233304;
	public static int ic_red_packet_dialog = 2131233305;
	/**
	 * ic_restore_grey_400_48dp (2131233306) follows ic_red_packet_dialog (2131233305) because
	 * "red" sorts before "res".
	 */
	public static int ic_restore_grey_400_48dp = 2131233306;
	public static int ic_right_arrow = 2131233307;
	public static int ic_right_corner_delete = 2131233308;
	
	// Satellite
	public static int ic_satellite_info = 2131233309;
	public static int ic_satellite_send = 2131233310;
	public static int ic_satellite_signal = 2131233311;
	
	// SCKey
	public static int ic_sckey_gray = 2131233313;
	public static int ic_sckey_green = 2131233314;
	
	// Search
	public static int ic_search = 2131233315;
	public static int ic_search_unse = 2131233317;
	public static int ic_search_white_24dp = 2131233318;
	
	// Select
	public static int ic_select_empty = 2131233319;
	public static int ic_selected_1 = 2131233320;
	public static int ic_selected_2 = 2131233321;
	
	// Server
	public static int ic_server_pick = 2131233322;
	public static int ic_server_scan = 2131233323;
	public static int ic_server_scan_black = 2131233324;
	public static int ic_server_scan_gray = 2131233325;
	public static int ic_session_notice = 2131233326;
	
	// Share
	public static int ic_share = 2131233327;
	public static int ic_share_unse = 2131233328;
	public static int ic_share_wechat = 2131233329;
	public static int ic_share_wechat_circle = 2131233330;
	
	// Sign up
	public static int ic_sign_up_success = 2131233331;
	public static int ic_signup_id = 2131233332;
	
	// Slide menu
	public static int ic_slide_menu_feedback = 2131233333;
	/**
	 * ic_small_empty_select_ keeps its trailing underscore as part of the name; it sits at
	 * 2131233334 between ic_slide_menu_feedback and ic_solid_s_shield.
	 */
	public static int ic_small_empty_select_ = 2131233334;
	
	// Shield
	public static int ic_solid_s_shield = 2131233335;
	
	// Sort
	public static int ic_sort_24dp = 2131233336;
	public static int ic_speaker_dark = 2131233337;
	/**
	 * ic_spinner_white is 2131233338 and the next field, ic_tab_colored_fortune, is 2131233340, so
	 * 2131233339 has no field here.
	 */
	public static int ic_spinner_white = 2131233338;
	
	// Tabs
	public static int ic_tab_colored_fortune = 2131233340;
	/**
	 * The fifteen ic_tab_ names hold 2131233340 to 2131233354; colored_ names come before gray_
	 * names because 'c' is below 'g'.
	 */
	public static int ic_tab_colored_mall = 2131233341;
	public static int ic_tab_colored_notice = 2131233342;
	public static int ic_tab_contact_selector = 2131233343;
	public static int ic_tab_fortune_selector = 2131233344;
	public static int ic_tab_gray_fortune = 2131233345;
	public static int ic_tab_gray_mall = 2131233346;
	public static int ic_tab_gray_notice = 2131233347;
	public static int ic_tab_groups_down = 2131233348;
	public static int ic_tab_mall_selector = 2131233349;
	public static int ic_tab_mine_selector = 2131233350;
	public static int ic_tab_news_selector = 2131233351;
	public static int ic_tab_notice_selector = 2131233352;
	public static int ic_tab_session_selector = 2131233353;
	public static int ic_tab_workspace_selector = 2131233354;
	
	// Title
	public static int ic_title_btn_back = 2131233355;
	public static int ic_toc_white_24dp = 2131233356;
	
	// Tool
	public static int ic_too_short = 2131233357;
	public static int ic_tool_file = 2131233358;
	public static int ic_tool_file_g = 2131233359;
	
	// Selection
	public static int ic_unselected_1 = 2131233360;
	public static int ic_unselected_2 = 2131233361;
	/**
	 * ic_unstable_close (2131233362) follows ic_unselected_2 (2131233361): "unse" sorts before
	 * "unst" because 'e' is below 't'.
	 */
	public static int ic_unstable_close = 2131233362;
	
	// User
	public static int ic_user_avatar = 2131233363;
	public static int ic_user_avatar_dark = 2131233364;
	public static int ic_user_forbidden = 2131233365;
	public static int ic_user_info_label = 2131233366;
	public static int ic_user_minus = 2131233367;
	public static int ic_user_selected = 2131233368;
	public static int ic_user_unselect = 2131233369;
	
	// Video
	public static int ic_video_call = 2131233370;
	public static int ic_video_invite = 2131233371;
	public static int ic_video_manage = 2131233372;
	public static int ic_video_subscrib = 2131233373;
	public static int ic_visible_range_selected = 2131233374;
	public static int ic_visible_range_unselect = 2131233375;
	
	// VoIP
	public static int ic_voip_accept = 2131233376;
	public static int ic_voip_accept_pressed = 2131233377;
	public static int ic_voip_hungup = 2131233378;
	public static int ic_voip_hungup_pressed = 2131233379;
	public static int ic_voip_mute_selected = 2131233380;
	public static int ic_voip_mute_unselect = 2131233381;
	public static int ic_voip_mute_unselect_old = 2131233382;
	public static int ic_voip_video_selected = 2131233383;
	/**
	 * The voip selected and unselect pairs interleave by suffix: ic_voip_mute_selected
	 * (2131233380), ic_voip_mute_unselect (2131233381), then ic_voip_mute_unselect_old
	 * (2131233382) by the prefix rule.
	 */
	public static int ic_voip_video_unselect = 2131233384;
	public static int ic_vote_op_minus = 2131233385;
	public static int ic_vote_op_plus = 2131233386;
	
	/**
	 * ic_wealedger_logo (2131233387) comes right after ic_vote_op_plus (2131233386) and starts a
	 * run of eleven consecutive values that ends at ic_ylt_set_pwd (2131233398).
	 */
	public static int ic_wealedger_logo = 2131233387;
	public static int ic_web_close = 2131233388;
	public static int ic_web_close_unse = 2131233389;
	public static int ic_white_bg_edit_clear = 2131233390;
	public static int ic_white_save = 2131233391;
	public static int ic_window_switch = 2131233392;
	public static int ic_workflow_add_user = 2131233393;
	public static int ic_workflow_attach_add = 2131233394;
	public static int ic_workspace_selected = 2131233395;
	public static int ic_workspace_unselect = 2131233396;
	public static int ic_x_right_arrow = 2131233397;
	public static int ic_ylt_set_pwd = 2131233398;
	
	// Logs & reports
	public static int ic_zm_chat_log = 2131233399;
	public static int ic_zm_chat_new_report = 2131233400;
	public static int ic_zm_log = 2131233401;
	/**
	 * ic_zm_chat_log to ic_zm_report hold 2131233399 to 2131233402; "chat_" sorts before "log" and
	 * "report" by its first letter.
	 */
	public static int ic_zm_report = 2131233402;
	
	// Save
	public static int icn_save = 2131233403;
	public static int icn_save_pressed = 2131233404;
	public static int icn_zoomin = 2131233405;
	public static int icn_zoomin_pressed = 2131233406;
	
	// File icons
	public static int icon_file_apk = 2131233409;
	/**
	 * The thirteen icon_file_ names take 2131233409 to 2131233421; since the fields are plain
	 * mutable ints, nothing here links a file kind to its id except the name and the initial
	 * value.
	 */
	public static int icon_file_bar = 2131233410;
	public static int icon_file_docu = 2131233411;
	public static int icon_file_folder = 2131233412;
	public static int icon_file_music = 2131233413;
	public static int icon_file_other = 2131233414;
	public static int icon_file_pdf = 2131233415;
	public static int icon_file_picture = 2131233416;
	public static int icon_file_ppt = 2131233417;
	public static int icon_file_rar = 2131233418;
	public static int icon_file_video = 2131233419;
	public static int icon_file_word = 2131233420;
	public static int icon_file_xls = 2131233421;
	
	// Navigation
	public static int icon_right_unfold = 2131233422;
	/**
	 * icon_tab_directories and icon_tab_directories_sel (2131233423, 2131233424) and each
	 * following _sel pair sit next to each other because the base name is a prefix of its _sel
	 * form.
	 */
	public static int icon_tab_directories = 2131233423;
	public static int icon_tab_directories_sel = 2131233424;
	public static int icon_tab_dynamic = 2131233425;
	public static int icon_tab_dynamic_sel = 2131233426;
	public static int icon_tab_home = 2131233427;
	public static int icon_tab_home_sel = 2131233428;
	/**
	 * icon_tab_home, _sel, _selected and _unselect hold 2131233427 to 2131233430; _sel precedes
	 * _selected as its prefix.
	 */
	public static int icon_tab_home_selected = 2131233429;
	public static int icon_tab_home_unselect = 2131233430;
	public static int icon_tab_message = 2131233431;
	public static int icon_tab_message_sel = 2131233432;
	public static int icon_tab_mine = 2131233433;
	public static int icon_tab_mine_sel = 2131233434;
	
	/**
	 * iic_attach_manage_unse (2131233435) sorts after icon_tab_mine_sel (2131233434) because "ii"
	 * is above "ic" at the second character.
	 */
	public static int iic_attach_manage_unse = 2131233435;
	public static int img_checkbox_selector = 2131233436;
	public static int img_checkbox_selector_2 = 2131233437;
	public static int invite_group_member = 2131233438;
	public static int ios_thumb = 2131233439;
	public static int ios_thumb_disable = 2131233440;
	public static int iv_more_img = 2131233441;
	
	// More police
	public static int jingxia_police = 2131233442;
	public static int jingya_police = 2131233443;
	public static int keai_police = 2131233444;
	
	// Key image & keyboard
	public static int key_image = 2131233445;
	public static int keybord_sv = 2131233446;
	
	// Kun police
	public static int kun_police = 2131233448;
	/**
	 * language_sv (2131233449) follows kun_police (2131233448); keybord_sv before them is
	 * 2131233446, so 2131233447 has no field here.
	 */
	public static int language_sv = 2131233449;
	
	// Emoji
	public static int laugh = 2131233450;
	public static int laugh_2 = 2131233451;
	
	// Launcher
	public static int launcher_background = 2131233452;
	public static int layout_horizon_gray_line = 2131233453;
	public static int layout_vertical_gray_line = 2131233454;
	public static int leba_shape_bg = 2131233455;
	public static int left_new_sv = 2131233456;
	public static int left_sv = 2131233457;
	public static int light_green_button = 2131233458;
	public static int light_green_button_frame = 2131233459;
	public static int light_green_button_frame_pressed = 2131233460;
	public static int like = 2131233461;
	public static int line_divider = 2131233462;
	public static int line_divider_12 = 2131233463;
	public static int linewhite = 2131233464;
	public static int link_sv = 2131233465;
	public static int list_child_selector = 2131233466;
	public static int list_divider = 2131233467;
	public static int list_item_selector = 2131233468;
	
	// Loading animations
	public static int loading_tiny_01 = 2131233469;
	/**
	 * loading_tiny_01 through loading_tiny_08 hold 2131233469 to 2131233476; the zero padding
	 * keeps character order and numeric order the same, so loading_tiny_01 + 7 equals
	 * loading_tiny_08 with the initial values.
	 */
	public static int loading_tiny_02 = 2131233470;
	public static int loading_tiny_03 = 2131233471;
	public static int loading_tiny_04 = 2131233472;
	public static int loading_tiny_05 = 2131233473;
	public static int loading_tiny_06 = 2131233474;
	public static int loading_tiny_07 = 2131233475;
	public static int loading_tiny_08 = 2131233476;
	/**
	 * loadinganimation (2131233477) comes after loading_tiny_08 because '_' (95) is below 'a' (97)
	 * at the eighth character.
	 */
	public static int loadinganimation = 2131233477;
	public static int location = 2131233478;
	public static int location_userinfo = 2131233479;
	
	// Lock
	public static int lock_image = 2131233480;
	public static int login_button_frame_pressed = 2131233481;
	public static int logo_icon_in_main = 2131233482;
	public static int logo_mono_police = 2131233483;
	public static int logo_police = 2131233484;
	
	// Long click
	public static int long_click_icon_1 = 2131233485;
	/**
	 * long_click_icon_10 (2131233486) directly follows long_click_icon_1 (2131233485): without
	 * zero padding, "10" sorts right after "1", so long_click_icon_1 + 1 gives icon 10, not icon
	 * 2.
	 */
	public static int long_click_icon_10 = 2131233486;
	public static int long_click_icon_10_gray = 2131233487;
	public static int long_click_icon_11 = 2131233488;
	public static int long_click_icon_12 = 2131233489;
	public static int long_click_icon_13 = 2131233490;
	public static int long_click_icon_14 = 2131233491;
	public static int long_click_icon_15 = 2131233492;
	public static int long_click_icon_16 = 2131233493;
	public static int long_click_icon_17 = 2131233494;
	public static int long_click_icon_17_gray = 2131233495;
	public static int long_click_icon_18 = 2131233496;
	public static int long_click_icon_19 = 2131233497;
	/**
	 * long_click_icon_2 is 2131233498, thirteen above long_click_icon_1, because icons 10 through
	 * 19 and the _gray variants sort in between.
	 */
	public static int long_click_icon_2 = 2131233498;
	public static int long_click_icon_3 = 2131233499;
	public static int long_click_icon_4 = 2131233500;
	public static int long_click_icon_5 = 2131233501;
	public static int long_click_icon_6 = 2131233502;
	public static int long_click_icon_6_gray = 2131233503;
	public static int long_click_icon_7 = 2131233504;
	public static int long_click_icon_7_gray = 2131233505;
	public static int long_click_icon_8 = 2131233506;
	/**
	 * long_click_icon_9 (2131233507) closes the 23 long_click_icon names, which run without a
	 * break from 2131233485.
	 */
	public static int long_click_icon_9 = 2131233507;
	
	// More emoji
	public static int love = 2131233508;
	/**
	 * ma_police is 2131233520 while love before it is 2131233508, so eleven values, 2131233509
	 * through 2131233519, have no field in this class.
	 */
	public static int ma_police = 2131233520;
	public static int mail_sv = 2131233521;
	public static int main_akey = 2131233522;
	public static int main_akey_security = 2131233523;
	public static int main_hint_close = 2131233524;
	public static int main_hint_ring = 2131233525;
	public static int main_more_btn_vs = 2131233526;
	public static int manual_login_button = 2131233527;
	
	// Me/Profile
	public static int me_broadcast = 2131233538;
	/**
	 * me_broadcast is 2131233538 and manual_login_button is 2131233527, so 2131233528 through
	 * 2131233537 have no field here; the seven me_ names then follow one by one.
	 */
	public static int me_cellphone = 2131233539;
	public static int me_device_manage = 2131233540;
	public static int me_location_new = 2131233541;
	public static int me_modify = 2131233542;
	public static int me_settings_new = 2131233543;
	public static int me_signature_new = 2131233544;
	
	// Members
	public static int member_icon_vs = 2131233621;
	/**
	 * member_icon_vs is 2131233621, 77 above me_signature_new at 2131233544, the second-widest
	 * step between neighbours in this class after the one before emoji_delete_default.
	 */
	public static int members_sv = 2131233622;
	public static int members_vs = 2131233623;
	
	// Menu
	public static int menu_clickable_background = 2131233624;
	public static int menu_radius_bg_normal = 2131233625;
	public static int menu_radius_bg_pressed = 2131233626;
	public static int menu_radius_click_bg = 2131233627;
	
	// Message input
	public static int message_input_emotion = 2131233628;
	public static int message_input_emotion_g = 2131233629;
	public static int message_input_plus = 2131233630;
	public static int message_input_plus_g = 2131233631;
	public static int message_input_voice = 2131233632;
	public static int message_input_voice_g = 2131233633;
	public static int message_left_white_bg = 2131233634;
	public static int message_list_item_footer_background = 2131233635;
	public static int message_right_green_bg = 2131233636;
	public static int message_right_white_bg = 2131233637;
	public static int message_sending_anim = 2131233638;
	public static int message_white_sv = 2131233639;
	public static int met_ic_clear = 2131233640;
	public static int mine_choosed = 2131233641;
	public static int mine_no = 2131233642;
	public static int minus_button = 2131233643;
	public static int minus_pressed = 2131233644;
	public static int minus_unpress = 2131233645;
	/**
	 * missed_call (2131233646) ends an unbroken run from member_icon_vs (2131233621) that includes
	 * the message_input pairs, each _g name right after its base.
	 */
	public static int missed_call = 2131233646;
	
	// Mixin
	public static int mixin = 2131233647;
	public static int mixin_se = 2131233648;
	public static int miyou = 2131233649;
	public static int miyou_se = 2131233650;
	
	public static int miyun_default = 2131233651;
	public static int miyun_favourite = 2131233652;
	public static int miyun_other = 2131233653;
	
	// Online status
	public static int mobile_and_phone_online = 2131233654;
	/**
	 * The twelve mobile_ online names hold 2131233654 to 2131233665; each _white form sits one
	 * above its base name, and zone1 names precede zone2 names because '1' is below '2'.
	 */
	public static int mobile_and_phone_online_white = 2131233655;
	public static int mobile_and_phone_zone1_online = 2131233656;
	public static int mobile_and_phone_zone1_online_white = 2131233657;
	public static int mobile_and_phone_zone2_online = 2131233658;
	public static int mobile_and_phone_zone2_online_white = 2131233659;
	public static int mobile_online = 2131233660;
	public static int mobile_online_white = 2131233661;
	public static int mobile_zone1_online = 2131233662;
	public static int mobile_zone1_online_white = 2131233663;
	public static int mobile_zone2_online = 2131233664;
	public static int mobile_zone2_online_white = 2131233665;
	
	public static int moon_page_selected = 2131233666;
	public static int moon_page_unselected = 2131233667;
	public static int more_vs = 2131233668;
	public static int msg_call_txt_color_selector = 2131233669;
	public static int msg_recv_bonchat_bg = 2131233670;
	/**
	 * msg_send_bonchat_bg is 2131233671 and the next field, multi_select_divider, is 2131233709,
	 * so 37 values, 2131233672 through 2131233708, have no field here.
	 */
	public static int msg_send_bonchat_bg = 2131233671;
	
	// Multi select
	public static int multi_select_divider = 2131233709;
	/**
	 * mute_notification_sv (2131233710) precedes mute_sv (2131233711) because 'n' is below 's'.
	 */
	public static int mute_notification_sv = 2131233710;
	public static int mute_sv = 2131233711;
	
	// Nan shou police
	public static int nanshou_police = 2131233712;
	public static int natural_green = 2131233713;
	public static int natural_write = 2131233714;
	/**
	 * need_burn_mode is 2131233716 and natural_write is 2131233714, so 2131233715 has no field in
	 * this class.
	 */
	public static int need_burn_mode = 2131233716;
	
	// Noshot
	public static int need_burn_noshot = 2131233717;
	public static int never_burn_mode = 2131233718;
	
	// New
	public static int new_contact_selector = 2131233719;
	public static int new_female_icon = 2131233720;
	public static int new_male_icon = 2131233721;
	public static int new_message_notify = 2131233722;
	public static int new_msg_floatingh_btn = 2131233723;
	public static int new_msg_hint_circle_in_control_bar = 2131233724;
	public static int next = 2131233725;
	
	// Empty states
	public static int no_any_contacts = 2131233726;
	public static int no_any_recent_msgs = 2131233727;
	
	// Noshot icon
	public static int no_shot_icon = 2131233728;
	public static int noshot = 2131233729;
	
	// Notification
	public static int notification_information_logo = 2131233738;
	public static int notification_off_sv = 2131233739;
	/**
	 * notificationbar_icon_logo_intercept_call is 2131233743, four above notification_off_sv
	 * (2131233739); "notification_" sorts before "notificationbar" because '_' (95) is below 'b'
	 * (98).
	 */
	public static int notificationbar_icon_logo_intercept_call = 2131233743;
	public static int notificationbar_icon_logo_normal = 2131233744;
	
	// SMS code
	public static int obtain_sms_code_selector = 2131233746;
	public static int ok = 2131233747;
	public static int one_key_server = 2131233748;
	
	// Read only
	public static int only_read_no = 2131233749;
	public static int only_read_open = 2131233750;
	
	// Organization
	public static int org_icon_in_settings = 2131233751;
	public static int organization_icon = 2131233752;
	public static int page_indicator = 2131233753;
	
	/**
	 * pb_default is 2131233759 while page_indicator is 2131233753, so 2131233754 through
	 * 2131233758 have no field here.
	 */
	public static int pb_default = 2131233759;
	public static int pen_indicator_shape = 2131233760;
	/**
	 * pen_userinfo is 2131233765, five above pen_indicator_shape (2131233760), leaving 2131233761
	 * through 2131233764 without a field.
	 */
	public static int pen_userinfo = 2131233765;
	
	// Personal info
	public static int personal_info_cellphone = 2131233766;
	public static int personal_info_gender = 2131233767;
	public static int personal_info_label = 2131233768;
	public static int personal_info_location = 2131233769;
	public static int personal_info_nickname = 2131233770;
	public static int personal_info_org = 2131233771;
	/**
	 * The seven personal_info_ names run from 2131233766 to 2131233772 in character order of their
	 * suffixes.
	 */
	public static int personal_info_remark = 2131233772;
	
	// Phone
	public static int phone = 2131233773;
	public static int phone_image = 2131233774;
	public static int pic_dir = 2131233775;
	public static int pictures_no = 2131233776;
	public static int piezui_police = 2131233777;
	public static int pin_sent_sv = 2131233778;
	
	// Pattern view
	public static int pl_patternview_arrow_alpha = 2131233779;
	public static int pl_patternview_circle_alpha = 2131233780;
	public static int pl_patternview_circle_default_alpha = 2131233781;
	public static int pl_patternview_dot_default = 2131233782;
	/**
	 * The five pl_patternview_ names hold 2131233779 to 2131233783; circle_alpha precedes
	 * circle_default_alpha because 'a' is below 'd'.
	 */
	public static int pl_patternview_dot_touched = 2131233783;
	
	// Plus
	public static int plus_button = 2131233784;
	public static int plus_grey_icon = 2131233785;
	public static int plus_pressed = 2131233786;
	public static int plus_unpress = 2131233787;
	
	// Police
	public static int police = 2131233788;
	public static int police_logo = 2131233789;
	public static int poor = 2131233790;
	
	// Popups
	public static int pop_video_selector = 2131233791;
	public static int popup_video_call = 2131233792;
	public static int popup_video_call_pressed = 2131233793;
	public static int popup_window_text_selector = 2131233794;
	public static int price_userinfo = 2131233796;
	public static int pricetag = 2131233797;
	public static int private_cloud = 2131233798;
	public static int profile_text_selector = 2131233799;
	public static int public_group_1 = 2131233800;
	public static int public_group_2 = 2131233801;
	public static int public_user_1 = 2131233802;
	public static int public_user_2 = 2131233803;
	public static int pull_to_refresh_header_background = 2131233804;
	
	// Password
	public static int pwd_display = 2131233806;
	public static int pwd_display_green = 2131233807;
	public static int pwd_hide = 2131233808;
	public static int pwd_hide_green = 2131233809;
	
	// Loading frames
	public static int qb_tenpay_loading_1 = 2131233810;
	/**
	 * qb_tenpay_loading_10 is 2131233811, one above qb_tenpay_loading_1: as with long_click_icon,
	 * the unpadded suffixes sort 1, 10, 11, 12, 2, and so on, so adding n to frame 1's value does
	 * not give frame n + 1.
	 */
	public static int qb_tenpay_loading_10 = 2131233811;
	public static int qb_tenpay_loading_11 = 2131233812;
	public static int qb_tenpay_loading_12 = 2131233813;
	/**
	 * qb_tenpay_loading_2 is 2131233814, three above frame 1, because frames 10, 11 and 12 sort
	 * before it.
	 */
	public static int qb_tenpay_loading_2 = 2131233814;
	public static int qb_tenpay_loading_3 = 2131233815;
	public static int qb_tenpay_loading_4 = 2131233816;
	public static int qb_tenpay_loading_5 = 2131233817;
	public static int qb_tenpay_loading_6 = 2131233818;
	public static int qb_tenpay_loading_7 = 2131233819;
	public static int qb_tenpay_loading_8 = 2131233820;
	/**
	 * qb_tenpay_loading_9 (2131233821) closes the twelve frames; frames 2 through 9 are
	 * consecutive from 2131233814, so only they can be reached from frame 2 by adding an offset.
	 */
	public static int qb_tenpay_loading_9 = 2131233821;
	
	// QR Code
	public static int qr_capture = 2131233822;
	public static int qr_code = 2131233823;
	public static int qr_code_info = 2131233824;
	public static int qr_scan_line = 2131233825;
	public static int qrcode_sv = 2131233826;
	public static int question_mark = 2131233827;
	
	// Radio tabs
	public static int radio_directories_sel = 2131233828;
	public static int radio_directories_text_sel = 2131233829;
	public static int radio_dynamic_sel = 2131233830;
	public static int radio_home_sel = 2131233831;
	public static int radio_message_sel = 2131233832;
	public static int radio_mine_sel = 2131233833;
	
	// Radius backgrounds
	public static int radius_bg_black = 2131233834;
	public static int radius_bg_bottom_white = 2131233835;
	/**
	 * radius_bg_top is 2131233837 and radius_bg_bottom_white is 2131233835, so 2131233836 has no
	 * field here.
	 */
	public static int radius_bg_top = 2131233837;
	public static int radius_bg_top_black = 2131233838;
	public static int radius_bg_top_white = 2131233839;
	public static int radius_bg_white = 2131233840;
	public static int rcd_cancel_icon = 2131233841;
	public static int read_single = 2131233842;
	public static int read_single_white = 2131233843;
	public static int receipt_sv = 2131233844;
	
	// Record
	public static int record_back = 2131233845;
	public static int record_delete_checked = 2131233846;
	public static int record_delete_disable = 2131233847;
	public static int record_delete_normal = 2131233848;
	public static int record_delete_selector = 2131233849;
	public static int record_filter = 2131233850;
	public static int record_filter_disable = 2131233851;
	public static int record_filter_press = 2131233852;
	public static int record_filter_selector = 2131233853;
	public static int record_play = 2131233854;
	public static int record_tips_press = 2131233855;
	/**
	 * The eleven record_ names hold 2131233845 to 2131233856; each selector triple lists the
	 * checked or plain form, then disable, press or normal, then selector, by character order.
	 */
	public static int record_tools = 2131233856;
	
	// Red buttons
	public static int red_button = 2131233857;
	public static int red_button_frame = 2131233858;
	public static int red_button_frame_pressed = 2131233859;
	public static int red_circle = 2131233860;
	public static int red_circle_bar = 2131233861;
	public static int refused_call = 2131233862;
	public static int right_sv = 2131233863;
	public static int right_sv_black = 2131233864;
	public static int rightarrow_sv = 2131233865;
	
	// Robot
	public static int rob_sv = 2131233866;
	public static int robot_no = 2131233867;
	public static int robot_no_g = 2131233868;
	public static int robot_sure = 2131233869;
	public static int robot_transparent = 2131233870;
	public static int rose = 2131233871;
	/**
	 * rv_item_divider is 2131233873 and rose is 2131233871, so 2131233872 has no field in this
	 * class.
	 */
	public static int rv_item_divider = 2131233873;
	public static int save_as_sv = 2131233874;
	public static int sc_bg_glassbar_j = 2131233875;
	public static int scan_vs_night = 2131233876;
	public static int screen_sv = 2131233877;
	
	// Search
	public static int search_bar_item_bg_shape = 2131233878;
	public static int search_box_shape = 2131233879;
	public static int search_button_vs = 2131233880;
	public static int search_content_divider = 2131233881;
	public static int search_content_selector = 2131233882;
	public static int search_hint_drawable = 2131233883;
	public static int search_icon = 2131233884;
	public static int search_input = 2131233885;
	public static int search_more = 2131233886;
	public static int search_new = 2131233887;
	public static int search_radius_bg = 2131233888;
	public static int search_sv = 2131233889;
	public static int search_sv_black = 2131233890;
	public static int sec_title_pressed = 2131233891;
	public static int sec_title_selector = 2131233892;
	public static int sec_title_unpress = 2131233893;
	public static int secretfile_counter_timer_bg = 2131233894;
	public static int seek_line = 2131233895;
	public static int seek_thumb = 2131233896;
	
	// Select
	public static int select_item_tag = 2131233897;
	public static int select_item_txt_color = 2131233898;
	public static int select_server_icon = 2131233899;
	public static int select_sv = 2131233900;
	public static int selector_bonchat_btn_style_color = 2131233901;
	public static int selector_main_tab_txt = 2131233902;
	
	// Send
	public static int send_button = 2131233903;
	public static int send_code_selector = 2131233904;
	public static int sent_sv_g = 2131233905;
	public static int sent_vs = 2131233906;
	public static int server_sv = 2131233907;
	
	// Session
	public static int session_icon_app = 2131233908;
	public static int session_icon_destop = 2131233909;
	public static int session_robot_icon = 2131233910;
	
	// Settings
	public static int setting_about_sv = 2131233911;
	public static int setting_account_sv = 2131233912;
	public static int setting_clear_sv = 2131233913;
	public static int setting_general_sv = 2131233914;
	public static int setting_log_sv = 2131233915;
	public static int setting_notification_sv = 2131233916;
	public static int setting_security_sv = 2131233917;
	public static int setting_svg = 2131233918;
	public static int setting_svg_night = 2131233919;
	/**
	 * setting_switch_sv (2131233920) follows setting_svg_night (2131233919); "setting_svg" sorts
	 * before "setting_switch" because 'v' is above 'w' is false here: 's','v' versus 's','w', and
	 * 'v' (118) is below 'w' (119).
	 */
	public static int setting_switch_sv = 2131233920;
	public static int settings = 2131233921;
	public static int sex_man_icon = 2131233922;
	public static int sex_woman_icon = 2131233923;
	
	// Shadows
	public static int shadow_bottom = 2131233924;
	public static int shadow_left = 2131233925;
	public static int shadow_leftp = 2131233926;
	public static int shadow_right = 2131233927;
	
	// Shapes
	public static int shape_beep_register = 2131233928;
	/**
	 * The shape_ names hold 29 consecutive values, from shape_beep_register (2131233928) to
	 * shape_vertical_dash_line (2131233956).
	 */
	public static int shape_beep_setting = 2131233929;
	public static int shape_bonchat_register_code = 2131233930;
	public static int shape_box_line = 2131233931;
	public static int shape_boxtalk_red = 2131233932;
	public static int shape_calendar_background = 2131233933;
	public static int shape_cancellation = 2131233934;
	public static int shape_code_bg = 2131233935;
	public static int shape_et_search_addphone = 2131233936;
	public static int shape_img_type = 2131233937;
	public static int shape_lft_corners = 2131233938;
	public static int shape_line = 2131233939;
	public static int shape_main_hint_back = 2131233940;
	public static int shape_mine_bg = 2131233941;
	public static int shape_mine_bg_color = 2131233942;
	public static int shape_new_register = 2131233943;
	/**
	 * shape_pen_color1 through shape_pen_color9 hold 2131233944 to 2131233952; their suffixes are
	 * single digits, so shape_pen_color1 + 8 equals shape_pen_color9 with the initial values.
	 */
	public static int shape_pen_color1 = 2131233944;
	public static int shape_pen_color2 = 2131233945;
	public static int shape_pen_color3 = 2131233946;
	public static int shape_pen_color4 = 2131233947;
	public static int shape_pen_color5 = 2131233948;
	public static int shape_pen_color6 = 2131233949;
	public static int shape_pen_color7 = 2131233950;
	public static int shape_pen_color8 = 2131233951;
	public static int shape_pen_color9 = 2131233952;
	public static int shape_pen_stroke = 2131233953;
	public static int shape_update_dot = 2131233954;
	public static int shape_verify = 2131233955;
	/**
	 * shape_vertical_dash_line ends the shape_ run at 2131233956; shengbing_police continues
	 * directly at 2131233957.
	 */
	public static int shape_vertical_dash_line = 2131233956;
	
	// More police
	public static int shengbing_police = 2131233957;
	public static int shengqi_police = 2131233958;
	public static int shenpitongzhi1 = 2131233959;
	public static int shutup = 2131233960;
	public static int sidebar_background = 2131233961;
	
	// Sign up
	public static int sign_bg = 2131233962;
	public static int sign_icon = 2131233963;
	public static int signup_nickname_icon = 2131233964;
	public static int signup_phone_icon = 2131233965;
	public static int signup_pwd_icon = 2131233966;
	public static int signup_shot_img = 2131233967;
	public static int signup_sms_code_icon = 2131233968;
	public static int single_chat_icon = 2131233969;
	public static int sip_call_bg = 2131233970;
	public static int skey_gray = 2131233971;
	public static int skey_gray_unstable = 2131233972;
	public static int skey_normal = 2131233973;
	public static int sleep = 2131233974;
	
	// Slide menu
	public static int slide_menu_pressed = 2131233975;
	public static int slide_menu_selector = 2131233976;
	public static int slide_menu_unpress = 2131233977;
	public static int small_red_point = 2131233978;
	public static int smile = 2131233979;
	public static int some_read_group = 2131233980;
	public static int some_read_group_white = 2131233981;
	public static int sort_color_selector = 2131233982;
	public static int sp_login_button = 2131233983;
	public static int sp_login_layout = 2131233984;
	public static int sp_sign_button = 2131233985;
	public static int special_attention_image = 2131233986;
	public static int speechless = 2131233987;
	public static int stamp_item_shape = 2131233988;
	public static int start_chat_icon_nor = 2131233989;
	/**
	 * stop_icon is 2131233991 and start_chat_icon_nor is 2131233989, so 2131233990 has no field
	 * here.
	 */
	public static int stop_icon = 2131233991;
	public static int struggle = 2131233992;
	public static int style_workspace_banner = 2131233993;
	public static int sui = 2131233994;
	public static int sweat = 2131233995;
	
	// Tags
	public static int tag_default_bots_sv = 2131233999;
	/**
	 * tag_default_bots_sv is 2131233999 while sweat is 2131233995, so 2131233996 through
	 * 2131233998 have no field; the five tag_default_ names then follow one by one.
	 */
	public static int tag_default_contacts_sv = 2131234000;
	public static int tag_default_group_sv = 2131234001;
	public static int tag_default_no_push_sv = 2131234002;
	public static int tag_default_read_sv = 2131234003;
	public static int tears = 2131234004;
	/**
	 * text_bg_verify_code is 2131234006 and tears is 2131234004, leaving 2131234005 without a
	 * field in this class.
	 */
	public static int text_bg_verify_code = 2131234006;
	public static int theme_gradient = 2131234007;
	public static int theme_sv = 2131234008;
	public static int tiaopi_police = 2131234009;
	public static int ticket_tab_indicator_selector = 2131234010;
	
	// Timer
	public static int time_circle = 2131234011;
	public static int timer_set = 2131234012;
	public static int timersetdialog = 2131234013;
	public static int timersetdialog_buttonleft = 2131234014;
	public static int timersetdialog_buttonright = 2131234015;
	
	// Title
	public static int title_clickable_background = 2131234017;
	/**
	 * title_clickable_background is 2131234017 while timersetdialog_buttonright is 2131234015, so
	 * 2131234016 has no field here; the title_clickable_background names then climb by the prefix
	 * rule.
	 */
	public static int title_clickable_background_black = 2131234018;
	public static int title_clickable_background_black_normal = 2131234019;
	public static int title_clickable_background_black_pressed = 2131234020;
	public static int title_clickable_background_normal = 2131234021;
	public static int title_clickable_background_pressed = 2131234022;
	public static int title_search_box_shape = 2131234023;
	public static int title_search_shape = 2131234024;
	public static int tkey_gray = 2131234025;
	public static int tkey_normal = 2131234026;
	public static int tkey_normal1 = 2131234027;
	public static int tongue = 2131234028;
	
	// Tool
	public static int tool_image = 2131234029;
	public static int tool_image_g = 2131234030;
	public static int tool_photo = 2131234031;
	public static int tool_photo_g = 2131234032;
	public static int tool_video = 2131234033;
	public static int tool_video_g = 2131234034;
	/**
	 * top_icon_vs is 2131234037 and tool_video_g is 2131234034, so 2131234035 and 2131234036 have
	 * no field in this class.
	 */
	public static int top_icon_vs = 2131234037;
	public static int topbar_select = 2131234038;
	
	// Transform & translate
	public static int transform_btn_no_sv = 2131234039;
	public static int transform_btn_sv = 2131234040;
	public static int transition_point_choose = 2131234041;
	public static int translate_no_sv = 2131234042;
	public static int translate_sv = 2131234043;
	
	// Triangles
	public static int triangle_down = 2131234044;
	public static int triangle_down_black = 2131234045;
	public static int triangle_up = 2131234046;
	public static int tushe_police = 2131234047;
	/**
	 * uibarbuttonitemgrid is 2131234067, twenty above tushe_police (2131234047), so nineteen
	 * values, 2131234048 through 2131234066, have no field here.
	 */
	public static int uibarbuttonitemgrid = 2131234067;
	public static int ukey_gray = 2131234068;
	public static int ukey_normal = 2131234069;
	public static int umeng_socialize_img = 2131234070;
	public static int un_focus = 2131234071;
	public static int unlock_image = 2131234072;
	
	// Unread status
	public static int unread_group = 2131234073;
	public static int unread_group_white = 2131234074;
	public static int unread_hint = 2131234075;
	public static int unread_msg_hint_in_chat_ui = 2131234076;
	public static int unread_single = 2131234077;
	public static int unread_single_white = 2131234078;
	public static int unsec_title_pressed = 2131234079;
	public static int unsec_title_selector = 2131234080;
	public static int unsec_title_unpress = 2131234081;
	public static int unstable_chat = 2131234082;
	public static int update_dialog_bg = 2131234083;
	
	// User
	public static int user_account_icon = 2131234084;
	public static int user_card_share = 2131234085;
	public static int user_delete = 2131234086;
	public static int user_disturbe = 2131234087;
	public static int user_info_chat_vs = 2131234088;
	public static int user_info_more_vs = 2131234089;
	public static int user_info_voip_vs = 2131234090;
	public static int user_member_center = 2131234091;
	public static int user_org_icon = 2131234092;
	public static int user_screenshot_punish = 2131234093;
	public static int user_shield = 2131234094;
	public static int vector = 2131234095;
	public static int vector_sv = 2131234096;
	
	// Video
	public static int video_conference_manage_icon = 2131234097;
	public static int video_invite_icon_selected = 2131234098;
	public static int video_invite_icon_unselect = 2131234099;
	public static int video_play_icon = 2131234100;
	public static int video_play_icon_pressed = 2131234101;
	public static int video_window_colapso_icon_selected = 2131234102;
	public static int video_window_colapso_icon_unselect = 2131234103;
	public static int videoplayer_save_normal = 2131234104;
	public static int voice_record_button = 2131234105;
	
	// Voice search
	public static int voicesearch_btn_normal = 2131234106;
	/**
	 * voicesearch_feedback005 to voicesearch_feedback014 hold 2131234107 to 2131234116; the
	 * three-digit padding keeps character and numeric order aligned, so feedback005 + 9 equals
	 * feedback014.
	 */
	public static int voicesearch_feedback005 = 2131234107;
	public static int voicesearch_feedback006 = 2131234108;
	public static int voicesearch_feedback007 = 2131234109;
	public static int voicesearch_feedback008 = 2131234110;
	public static int voicesearch_feedback009 = 2131234111;
	public static int voicesearch_feedback010 = 2131234112;
	public static int voicesearch_feedback011 = 2131234113;
	public static int voicesearch_feedback012 = 2131234114;
	public static int voicesearch_feedback013 = 2131234115;
	public static int voicesearch_feedback014 = 2131234116;
	/**
	 * voicesearch_silence_check001 through 004 continue without a break at 2131234117 to
	 * 2131234120, after the feedback names because 'f' is below 's'.
	 */
	public static int voicesearch_silence_check001 = 2131234117;
	public static int voicesearch_silence_check002 = 2131234118;
	public static int voicesearch_silence_check003 = 2131234119;
	/**
	 * voicesearch_silence_check004 (2131234120) is followed directly by voip_accept_selector
	 * (2131234121); "voic" sorts before "voip" because 'c' is below 'p'.
	 */
	public static int voicesearch_silence_check004 = 2131234120;
	
	// VoIP
	public static int voip_accept_selector = 2131234121;
	public static int voip_camera_selector = 2131234122;
	public static int voip_colapso_selector = 2131234123;
	public static int voip_control_btn_bg = 2131234124;
	public static int voip_control_btn_shape = 2131234125;
	public static int voip_handsfree_icon_selected = 2131234126;
	public static int voip_handsfree_icon_unselect = 2131234127;
	public static int voip_handsfree_selector = 2131234128;
	public static int voip_hungup_selector = 2131234129;
	public static int voip_invite_member_selector = 2131234130;
	public static int voip_item_txt = 2131234131;
	public static int voip_mute_selector = 2131234132;
	public static int voip_mute_selector_man = 2131234133;
	public static int vote_input_shape = 2131234134;
	public static int warning_ring = 2131234135;
	public static int weixiao_police = 2131234136;
	
	// Wheel
	public static int wheel_bg = 2131234137;
	public static int wheel_val = 2131234138;
	public static int wheel_val_holo = 2131234139;
	
	// White backgrounds & buttons
	public static int white_background_darkgray_frame = 2131234140;
	public static int white_background_frame = 2131234141;
	public static int white_background_gray_frame = 2131234142;
	public static int white_button = 2131234143;
	public static int white_button_frame = 2131234144;
	public static int white_button_frame_pressed = 2131234145;
	public static int white_circle_corners = 2131234146;
	public static int white_editbox_frame = 2131234147;
	public static int white_shape = 2131234148;
	public static int word_picture = 2131234149;
	public static int workspace_item_shape = 2131234150;
	public static int write_fill_sv = 2131234151;
	
	// More police
	public static int wuyu_police = 2131234152;
	public static int xia_police = 2131234153;
	public static int xiaoku_police = 2131234154;
	public static int xinsui_police = 2131234155;
	/**
	 * yeah (2131234156) follows xinsui_police (2131234155), and the y- and z- names continue one
	 * by one to the end of the class.
	 */
	public static int yeah = 2131234156;
	
	// Yellow buttons
	public static int yellow_button = 2131234157;
	public static int yellow_button_frame = 2131234158;
	public static int yellow_button_frame_pressed = 2131234159;
	public static int yiwen_police = 2131234160;
	public static int zhoumei_police = 2131234161;
	public static int ziya_police = 2131234162;
	public static int zone1_phone = 2131234163;
	/**
	 * Highest value in the class, 2131234164, which is 3325 above the lowest (abkey__loading,
	 * 2131230839) and 16249483 below Integer.MAX_VALUE (2147483647).
	 */
	public static int zone1_phone_white = 2131234164;
}
