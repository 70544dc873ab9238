/*
 * All 51 fields are literals and none reads R, so every value here stays as written in this class
 * whatever R holds. Four names repeat ids kept with the same number in other classes. Each class
 * has its own field, so changing one copy at run time leaves the rest as they were.
 */
package app.im;

/**
 * View ids, one static int per name. The fields are not final, so each use reads the value at
 * run time. A literal value is the one pinned for that name in res/values/public.xml;
 * a name without a pinned value takes its id from R.
 */
public abstract class ViewResourceIds {
	public static int autoView = 2131362078;
	public static int bonchat_sent = 2131362122;
	public static int call_btn = 2131362287;
	public static int card_btn = 2131362318;
	public static int chat_content = 2131362343;
	public static int chat_input_layout = 2131362345;
	public static int chat_normal_sendbtn = 2131362350;
	public static int chat_voice_btn = 2131362352;
	/**
	 * Same value as ViewIds.country_relative_layout.
	 */
	public static int country_relative_layout = 2131362476;
	public static int debug_back = 2131362495;
	public static int debug_text = 2131362497;
	public static int destroy_btn = 2131362531;
	public static int dialog_img = 2131362556;
	public static int dialog_total = 2131362561;
	public static int ensure_reset_psd_btn = 2131362648;
	public static int file_btn = 2131362778;
	public static int get_sms_code_txt = 2131362872;
	public static int image_sml_btn = 2131363043;
	public static int iv_ai_transform = 2131363145;
	public static int iv_ai_transform_layout = 2131363146;
	public static int iv_noshot = 2131363196;
	public static int iv_only_read = 2131363199;
	public static int iv_tool_file = 2131363229;
	public static int lan_list = 2131363255;
	public static int ll_add_operation = 2131363375;
	public static int main_head = 2131363628;
	public static int noshot_btn = 2131363854;
	/**
	 * Same value as IdResourceIds.outBtn.
	 */
	public static int outBtn = 2131363919;
	public static int photo_sml_btn = 2131363968;
	/**
	 * Same value as ViewIds.progressbar_title, so a lookup through either field finds the same
	 * view.
	 */
	public static int progressbar_title = 2131364022;
	public static int pwd_txt = 2131364051;
	public static int pwd_txt_again = 2131364052;
	public static int read_btn = 2131364067;
	public static int recall_btn = 2131364080;
	public static int recall_icon = 2131364081;
	public static int reset_user_name = 2131364128;
	public static int review_btn = 2131364138;
	public static int shot_icon = 2131364393;
	public static int sign_btn = 2131364411;
	public static int stop_ai_transform_btn = 2131364520;
	public static int to_lan_txt = 2131364693;
	public static int transform_sent_btn = 2131364724;
	public static int transform_waiting_txt = 2131364727;
	public static int translate_content_edit = 2131364735;
	public static int translate_rcv_set_layout = 2131364736;
	public static int tv_broadcast_hint = 2131364826;
	public static int tv_broadcast_targets_content = 2131364829;
	/**
	 * ViewIds and ViewIdResources hold the same number under this name.
	 */
	public static int tv_title_back = 2131364995;
	public static int verify_code_edit_text = 2131365137;
	public static int video_sml_btn = 2131365149;
	public static int vote_btn = 2131365191;
}
