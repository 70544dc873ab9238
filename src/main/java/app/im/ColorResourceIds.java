package app.im;

/**
 * Color resource ids, one static int per name. The fields are not final, so each use reads the value at
 * run time. A literal value is the one pinned for that name in res/values/public.xml;
 * a name without a pinned value takes its id from R.
 */
public abstract class ColorResourceIds {
	public static int bonchat_enable_gray = R.color.bonchat_enable_gray;
	public static int bonchat_text_black = R.color.bonchat_text_black;
	public static int bonchat_txt_gray = R.color.bonchat_txt_gray;
	public static int btn_login_beep = R.color.btn_login_beep;
	public static int btn_red = R.color.btn_red;
	public static int main_green = R.color.main_green;
	public static int notice_type_unselect = R.color.notice_type_unselect;
	public static int red = R.color.red;
	public static int sec_title_unpress = R.color.sec_title_unpress;
	public static int transparent_absolute = R.color.transparent_absolute;
	public static int unsec_title_unpress = R.color.unsec_title_unpress;
	public static int white = 2131100798;
	public static int white_ee = R.color.white_ee;
}
