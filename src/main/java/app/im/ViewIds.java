/*
 * Mostly literal ids: of the 60 fields, 11 read R.id (about_app_name, about_app_version,
 * about_back_button, the about discord, github and tip buttons, guideline1 to guideline4 and
 * imageView), and the other 49 hold numbers. Several names here also appear in other id classes
 * with the same value. Each class keeps its own field, so assigning one at run time does not
 * change the others.
 */
package app.im;

/**
 * View ids, one static int per name. The fields are not final, so each use reads the value at
 * run time. A literal value is the one pinned for that name in res/values/public.xml;
 * a name without a pinned value takes its id from R.
 */
public abstract class ViewIds {
	public static int about_app_name = R.id.about_app_name;
	public static int about_app_version = R.id.about_app_version;
	/**
	 * about_asim_txt and about_boxtalk hold literals while the about_ fields around them read
	 * R.id, so these two keep their numbers even if R assigns new ones.
	 */
	public static int about_asim_txt = 2131361864;
	public static int about_back_button = R.id.about_back_button;
	public static int about_boxtalk = 2131361866;
	public static int about_discord_button = R.id.about_discord_button;
	public static int about_github_button = R.id.about_github_button;
	public static int about_tip_button = R.id.about_tip_button;
	public static int binding_get_code_txt = 2131362109;
	public static int binding_phone_input_txt = 2131362112;
	public static int btn_bug_fix = 2131362168;
	public static int btn_download = 2131362188;
	public static int changeAccount = 2131362335;
	public static int chat_set_txt = 2131362351;
	public static int clean_cache = 2131362380;
	public static int clear_date_btn = 2131362386;
	/**
	 * Same name and value as ViewResourceIds.country_relative_layout.
	 */
	public static int country_relative_layout = 2131362476;
	public static int download_title = 2131362589;
	public static int feedback_asim_txt = 2131362765;
	public static int fileName = 2131362776;
	public static int get_bind_phone_btn = 2131362869;
	/**
	 * guideline1 to guideline4 follow R.id, but guideline5 below is a literal.
	 */
	public static int guideline1 = R.id.guideline1;
	public static int guideline2 = R.id.guideline2;
	public static int guideline3 = R.id.guideline3;
	public static int guideline4 = R.id.guideline4;
	public static int guideline5 = 2131362958;
	public static int head = 2131362974;
	/**
	 * imageView is the only name outside the about_ and guideline groups that is read from R.
	 */
	public static int imageView = R.id.imageView;
	public static int information_other = 2131363084;
	public static int information_self = 2131363085;
	public static int iv_file_icon = 2131363173;
	public static int layout_bug_fix = 2131363284;
	public static int layout_setting = 2131363317;
	public static int ll_about_asim = 2131363373;
	public static int logout_btn = 2131363498;
	public static int main_head_binding_phone = 2131363630;
	public static int master = 2131363654;
	public static int name = 2131363788;
	public static int number_progress_bar = 2131363880;
	public static int preview_img = 2131364005;
	public static int privacy_setting_txt = 2131364009;
	public static int progress_txt = 2131364018;
	public static int progressbar_is_doing_something = 2131364019;
	/**
	 * Same value as ViewResourceIds.progressbar_title.
	 */
	public static int progressbar_title = 2131364022;
	public static int save_btn = 2131364236;
	public static int security_setting_txt = 2131364304;
	public static int serverNetDebug = 2131364349;
	public static int setPush = 2131364369;
	public static int set_btn = 2131364370;
	public static int system_set_txt = 2131364558;
	public static int timer_btn = 2131364664;
	public static int tv_download_bytes = 2131364864;
	public static int tv_file_name = 2131364874;
	public static int tv_report = 2131364947;
	public static int tv_setting_asim_version = 2131364971;
	/**
	 * ViewIdResources and ViewResourceIds also hold this value under this name.
	 */
	public static int tv_title_back = 2131364995;
	public static int txt_title = 2131365066;
	public static int upload_bug = 2131365099;
	public static int utest = 2131365128;
	public static int video_preview = 2131365148;
}
