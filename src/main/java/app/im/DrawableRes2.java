package app.im;

/**
 * Drawable resource ids, one static int per name. The fields are not final, so each use reads the value at
 * run time. A literal value is the one pinned for that name in res/values/public.xml;
 * a name without a pinned value takes its id from R.
 */
public abstract class DrawableRes2 {
	public static int ai_bot_head = 2131230864;
	public static int btn_positive_selector = 2131231084;
	public static int btn_title_back_selector = 2131231110;
	public static int button_gray_pressed = 2131231117;
	public static int check_complaint = R.drawable.check_complaint;
	public static int clickable_background = 2131231175;
	public static int feedback_status_cancel = 2131232998;
	public static int feedback_status_delete = 2131232999;
	public static int feedback_status_limit = 2131233000;
	public static int ic_auth_green = 2131233086;
	public static int ic_auth_white = 2131233087;
	public static int ic_back_white = 2131233094;
	public static int ic_channel_info = 2131233111;
	public static int ic_channel_info_unse = 2131233112;
	public static int ic_default_bot = 2131233144;
	public static int ic_default_server = 2131233154;
	public static int ic_my_satellite = 2131233261;
	public static int ic_other_op = 2131233277;
	public static int ic_other_op_unse = 2131233278;
	public static int ic_workflow_add_user = 2131233393;
	public static int private_cloud = 2131233798;
	public static int robot_no = 2131233867;
	public static int sec_title_selector = 2131233892;
	public static int session_robot_icon = 2131233910;
	public static int unsec_title_selector = 2131234080;
}
