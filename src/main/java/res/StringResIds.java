package res;

import app.im.R;

/**
 * String resource ids, one static int per name. The fields are not final, so each use reads the value at
 * run time. A literal value is the one pinned for that name in res/values/public.xml;
 * a name without a pinned value takes its id from R.
 */
public abstract class StringResIds {
	public static int add_area = R.string.add_area;
	public static int add_stamp_after_click = R.string.add_stamp_after_click;
	public static int area_coincide_hint = R.string.area_coincide_hint;
	public static int area_over_bound_hint = R.string.area_over_bound_hint;
	public static int area_will_be_clear = R.string.area_will_be_clear;
	public static int can_not_seal_stamp = R.string.can_not_seal_stamp;
	public static int comment_will_be_clear = R.string.comment_will_be_clear;
	public static int delete_area = R.string.delete_area;
	public static int do_sign_first = R.string.do_sign_first;
	public static int ensure_clear_all_comment = R.string.ensure_clear_all_comment;
	public static int ensure_clear_all_stamp = R.string.ensure_clear_all_stamp;
	public static int exit_signature = R.string.exit_signature;
	public static int msg_loading_tip = R.string.msg_loading_tip;
	public static int no_signature2 = R.string.no_signature2;
	public static int ok = 2131954780;
	public static int pick_area_for_xx = R.string.pick_area_for_xx;
	public static int set_area_x_x = R.string.set_area_x_x;
	public static int sig_will_be_clear = R.string.sig_will_be_clear;
	public static int stamp_file_not_exits = R.string.stamp_file_not_exits;
}
