package app.im;

/**
 * Style resource ids, one static int per name. The fields are not final, so each use reads the value at
 * run time. A literal value is the one pinned for that name in res/values/public.xml;
 * a name without a pinned value takes its id from R.
 */
public abstract class StyleResources {
	public static int AnimBottom = R.style.AnimBottom;
	public static int CaptchaPopupDialog = R.style.CaptchaPopupDialog;
	public static int CommonDialog = R.style.CommonDialog;
	public static int DialogLayout = R.style.DialogLayout;
	public static int FragmentThemeDark = R.style.FragmentThemeDark;
	public static int Transparent = R.style.Transparent;
	public static int bolaa_dialog = R.style.bolaa_dialog;
	public static int popwindow_anim_style = R.style.popwindow_anim_style;
}
