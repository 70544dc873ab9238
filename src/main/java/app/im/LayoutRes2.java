package app.im;

/**
 * Layout resource ids, one static int per name. The fields are not final, so each use reads the value at
 * run time. A literal value is the one pinned for that name in res/values/public.xml;
 * a name without a pinned value takes its id from R.
 */
public abstract class LayoutRes2 {
	public static int activity_lauch_review = 2131558526;
	public static int activity_vote_info_layout = 2131558576;
	public static int alert_dialog_with_title = 2131558594;
	public static int chat_activity = 2131558643;
	public static int complaint_adapter_layout = 2131558698;
	public static int device_list = 2131558736;
	public static int device_list_title = 2131558737;
	public static int manager_session_tag_fragment = 2131558868;
	public static int new_complaint_adapter_layout = 2131558936;
	public static int new_user_info_dialog = 2131558943;
	public static int popup_delete_vote = 2131558988;
	public static int popuwindow_privacy_layout = 2131558996;
	public static int session_tag_item = 2131559074;
	public static int txt_item = 2131559104;
	public static int user_single_item = 2131559118;
	public static int workspace_app_item = 2131559140;
	public static int workspace_item = 2131559141;
}
