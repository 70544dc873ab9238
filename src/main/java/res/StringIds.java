package res;

import app.im.R;

/**
 * String resource ids, one static int per name. The fields are not final, so each use reads the value at
 * run time. A literal value is the one pinned for that name in res/values/public.xml;
 * a name without a pinned value takes its id from R.
 */
public abstract class StringIds {
	public static int sign_and_authorize = R.string.sign_and_authorize;
	public static int stamp = R.string.stamp;
}
