/*
 * Holds color resource ids as public static non-final ints, mixing literal values with values
 * taken from app.im.R. The literal entries keep their numbers whatever R holds, while the entries
 * from black_33 onward follow R. ColorRes is the only one of these resource classes that refers to
 * R.
 */
package codec;

import app.im.R;

/**
 * Color resource ids.
 */
@SuppressWarnings("unused")
public abstract class ColorRes {
    public static int transparent = 2131100745;
    public static int transparent_total = 2131100751;
    public static int pure_white = 2131100660;
    public static int black_transparent = 2131099701;
    public static int gray959595 = 2131099903;
    /**
     * The ksw_md_ colors distinguish solid, ripple and shadow, with solid further split by checked
     * and disable states.
     */
    public static int ksw_md_solid_disable = 2131099936;
    public static int ksw_md_solid_normal = 2131099937;
    public static int ksw_md_solid_checked = 2131099934;
    public static int ksw_md_solid_checked_disable = 2131099935;
    public static int ksw_md_ripple_normal = 2131099933;
    public static int ksw_md_ripple_checked = 2131099932;
    public static int ksw_md_solid_shadow = 2131099938;
    public static int btn_back_color = 2131099732;
    public static int btn_negative_dialog_ios = 2131099738;
    public static int btn_positive_dialog_ios = 2131099739;
    public static int dialog_positive_btn = 2131099869;
    public static int watermark = 2131100795;
    public static int line_dialog_ios = 2131099945;
    public static int downloadBtnDefaultBorderColor = 2131099876;
    public static int downloadBtnDefaultUnDownloadColor = 2131099878;
    public static int downloadBtnDefaultDownloadColor = 2131099877;
    public static int switch_btn_disable_color = 2131100719;
    public static int switch_btn_color = 2131100718;
    public static int switch_btn_able_color = 2131100717;
    public static int switch_btn_stroke_color_enable = 2131100721;
    public static int switch_btn_stroke_color = 2131100720;
    public static int text_title_dialog_ios = 2131100735;
    public static int text_content_dialog_ios = 2131100730;
    public static int black = 2131099696;
    public static int white = 2131100798;
    /**
     * These seven entries are copied from app.im.R rather than written as literals, so they follow
     * that class instead of a fixed number.
     */
    public static int black_33 = R.color.black_33;
    public static int grey = R.color.grey;
    public static int lightgray = R.color.lightgray;
    public static int sec_title_unpress = R.color.sec_title_unpress;
    public static int slide_menu_light_txt_color = R.color.slide_menu_light_txt_color;
    public static int unsec_title_unpress = R.color.unsec_title_unpress;
    public static int white_ee = R.color.white_ee;
}
