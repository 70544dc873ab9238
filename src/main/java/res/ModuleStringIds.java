package res;

import app.im.R;

/**
 * String resource ids, one static int per name. The fields are not final, so each use reads the value at
 * run time. A literal value is the one pinned for that name in res/values/public.xml;
 * a name without a pinned value takes its id from R.
 */
public abstract class ModuleStringIds {
	public static int click_for_signature = R.string.click_for_signature;
	public static int export = R.string.export;
	public static int file_dot_download = R.string.file_dot_download;
}
