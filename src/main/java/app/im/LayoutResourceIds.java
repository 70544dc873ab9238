package app.im;

/**
 * Layout resource ids, one static int per name. The fields are not final, so each use reads the value at
 * run time. A literal value is the one pinned for that name in res/values/public.xml;
 * a name without a pinned value takes its id from R.
 */
public abstract class LayoutResourceIds {
	public static int activity_binding_phone = 2131558453;
	public static int activity_cert_debug = 2131558480;
	public static int activity_new_broadcast_layout = 2131558534;
	public static int activity_video_reference_manage_layout = 2131558574;
	public static int apply_info_item = 2131558602;
	public static int chat_choose_transform_to_bottom_dialog = 2131558644;
	public static int chat_transform_bottom_dialog = 2131558688;
	public static int chat_util_bottom_dialog = 2131558690;
	public static int complaint_submit_layout = 2131558700;
	public static int contact_expand_item = 2131558701;
	public static int contact_list_item = 2131558703;
	public static int create_user_folder_fragment = 2131558711;
	public static int dialog_clearcache = 2131558741;
	public static int dialog_progressbar_hor = 2131558747;
	public static int download_progress_layout = 2131558754;
	public static int file_transmission_item = 2131558778;
	public static int float_dialog_layout = 2131558780;
	public static int fragment_article_list = 2131558788;
	public static int item_approval_in_details = 2131558826;
	public static int item_feedback_ai = 2131558832;
	public static int new_user_info_dialog = 2131558943;
	public static int open_biometric_dialog = 2131558965;
	public static int reset_password_layout = 2131559034;
	public static int selected_user_item = 2131559070;
	public static int settings_activity = 2131559078;
}
