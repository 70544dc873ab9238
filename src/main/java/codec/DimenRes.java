/*
 * Holds dimension resource ids as literal public static non-final ints, grouped by name prefix
 * rather than sorted by value, so each number must be checked on its own. Being non-final, none is
 * a compile-time constant, and any code may reassign one.
 */
package codec;

/**
 * Dimension resource ids.
 */
@SuppressWarnings("unused")
public abstract class DimenRes {
    public static int img_avatar_width = 2131165473;
    public static int divider_margin_right = 2131165408;
    /**
     * The ksw_md_thumb_ entries separate ripple, solid and shadow sizes. The shadow insets are
     * split into a general, a top and a bottom value.
     */
    public static int ksw_md_thumb_ripple_size = 2131165477;
    public static int ksw_md_thumb_solid_size = 2131165484;
    public static int ksw_md_thumb_solid_inset = 2131165483;
    public static int ksw_md_thumb_shadow_size = 2131165482;
    public static int ksw_md_thumb_shadow_offset = 2131165481;
    public static int ksw_md_thumb_shadow_inset = 2131165478;
    public static int ksw_md_thumb_shadow_inset_top = 2131165480;
    public static int ksw_md_thumb_shadow_inset_bottom = 2131165479;
    public static int action_button_height = 2131165265;
    public static int action_button_min_width = 2131165266;
    public static int action_button_padding_horizontal = 2131165267;
    public static int action_button_text_size = 2131165268;
    public static int downloadBtnDefaultBorderWidth = 2131165409;
    public static int downloadBtnDefaultRadius = 2131165410;
    public static int downloadBtnDefaultTextSize = 2131165411;
    public static int height_dialog_btn = 2131165463;
    public static int text_dialog_btn = 2131166281;
    public static int text_dialog_tip = 2131166283;
    public static int text_dialog_title = 2131166284;
    public static int text_dialog_message = 2131166282;
    public static int pickerview_textsize = 2131166168;
    /**
     * switch_btn_thumb_mt, mb, ml and mr are four distinct ids next to the switch_btn_ width,
     * height and radio entries.
     */
    public static int switch_btn_width = 2131166279;
    public static int switch_btn_height = 2131166273;
    public static int switch_btn_radio = 2131166274;
    public static int switch_btn_thumb_mt = 2131166278;
    public static int switch_btn_thumb_mb = 2131166275;
    public static int switch_btn_thumb_ml = 2131166276;
    public static int switch_btn_thumb_mr = 2131166277;
    public static int width_dialog_narrow = 2131166350;
    public static int width_dialog_line = 2131166349;
    public static int width_dialog_normal = 2131166351;
    public static int watermark_default_size = 2131166344;
}
