package app.im;

/**
 * Drawable resource ids, one static int per name. The fields are not final, so each use reads the value at
 * run time. A literal value is the one pinned for that name in res/values/public.xml;
 * a name without a pinned value takes its id from R.
 */
public abstract class DrawableRes {
	public static int ic_default_app = 2131233143;
	public static int ic_default_bot = 2131233144;
	public static int ic_default_channel = 2131233145;
}
