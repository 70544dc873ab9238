package app.im;

/**
 * Layout resource ids, one static int per name. The fields are not final, so each use reads the value at
 * run time. A literal value is the one pinned for that name in res/values/public.xml;
 * a name without a pinned value takes its id from R.
 */
public abstract class ResourceLayouts {
	public static int activity_beep_register = 2131558451;
	public static int activity_destop_list = 2131558497;
}
