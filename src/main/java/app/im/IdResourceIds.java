package app.im;

/**
 * View ids, one static int per name. The fields are not final, so each use reads the value at
 * run time. A literal value is the one pinned for that name in res/values/public.xml;
 * a name without a pinned value takes its id from R.
 */
public abstract class IdResourceIds {
	public static int avatar_img = 2131362082;
	public static int cancel_btn = 2131362296;
	public static int outBtn = 2131363919;
	public static int root_view = 2131364203;
	public static int tv_applicant = 2131364804;
	public static int tv_date = 2131364857;
	public static int tv_des = 2131364861;
	public static int tv_status = 2131364983;
	public static int tv_time = 2131364989;
}
