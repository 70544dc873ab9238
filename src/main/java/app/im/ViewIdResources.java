package app.im;

/**
 * View ids, one static int per name. The fields are not final, so each use reads the value at
 * run time. A literal value is the one pinned for that name in res/values/public.xml;
 * a name without a pinned value takes its id from R.
 */
public abstract class ViewIdResources {
	public static int code_hint = 2131362400;
	public static int iv_1 = 2131363139;
	public static int iv_2 = 2131363140;
	public static int iv_3 = 2131363141;
	public static int iv_4 = 2131363142;
	public static int rl_30 = 2131364167;
	public static int rl_7 = 2131364168;
	public static int rl_forever = 2131364176;
	public static int rl_never = 2131364182;
	public static int tv_title_back = 2131364995;
}
