package app.im;

/**
 * Color resource ids, one static int per name. The fields are not final, so each use reads the value at
 * run time. A literal value is the one pinned for that name in res/values/public.xml;
 * a name without a pinned value takes its id from R.
 */
public abstract class ColorResources {
	public static int black_33 = R.color.black_33;
	public static int bonchat_txt_gray = R.color.bonchat_txt_gray;
	public static int gray = R.color.gray;
	public static int gray_99 = R.color.gray_99;
	public static int gray_d8 = R.color.gray_d8;
	public static int lightgray = R.color.lightgray;
	public static int main_green = R.color.main_green;
	public static int red = R.color.red;
	public static int sec_title_unpress = R.color.sec_title_unpress;
	public static int unsec_title_unpress = R.color.unsec_title_unpress;
}
