package app.im;

/**
 * Drawable resource ids, one static int per name. The fields are not final, so each use reads the value at
 * run time. A literal value is the one pinned for that name in res/values/public.xml;
 * a name without a pinned value takes its id from R.
 */
public abstract class DrawableResourceIds {
	public static int bkey_gray = 2131231019;
	public static int bonchat_sent_selector = 2131231039;
	public static int bonchat_translate_selector = 2131231043;
	public static int btn_positive_pressed = 2131231083;
	public static int btn_positive_selector = 2131231084;
	public static int btn_positive_unpress = 2131231085;
	public static int button_solid_background = 2131231118;
	public static int green_button_frame_can_not_presse = 2131233031;
	public static int ic_chevron_right_black_24dp = 2131233126;
	public static int ic_expand_more_black_24dp = 2131233183;
	public static int ic_noshot_message = 2131233266;
	public static int ic_noshot_unselect = 2131233267;
	public static int need_burn_mode = 2131233716;
	public static int need_burn_noshot = 2131233717;
	public static int never_burn_mode = 2131233718;
	public static int sec_title_selector = 2131233892;
	public static int shape_update_dot = 2131233954;
	public static int skey_gray = 2131233971;
	public static int tkey_gray = 2131234025;
	public static int translate_no_sv = 2131234042;
	public static int translate_sv = 2131234043;
	public static int ukey_gray = 2131234068;
	public static int unsec_title_selector = 2131234080;
}
