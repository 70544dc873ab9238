/*
 * Holds view id resource ids as literal public static non-final ints. Many names are plain words
 * that also name shapes, sides, layout sizes or visibility, but every value here is only an id,
 * and none is a compile-time constant.
 */
package codec;

/**
 * View id resource ids.
 */
@SuppressWarnings("unused")
public abstract class IdRes {
    public static int akey_progress_dialog_progress_animation = 2131362000;
    public static int rectangle = 2131364094;
    public static int oval = 2131363923;
    public static int line = 2131363342;
    public static int ring = 2131364161;
    public static int radial = 2131364057;
    public static int sweep = 2131364541;
    /**
     * WanderingCubes through ThreeBounce start with an uppercase letter, and the two STYLE_BALL_
     * ids are fully upper case, unlike the lower-case ids around them. Name-based lookups must use
     * that exact case.
     */
    public static int WanderingCubes = 2131361831;
    public static int DoubleBounce = 2131361799;
    public static int Circle = 2131361797;
    public static int CubeGrid = 2131361798;
    public static int FoldingCube = 2131361804;
    public static int RotatingPlane = 2131361816;
    public static int PulseRing = 2131361813;
    public static int MultiplePulse = 2131361808;
    public static int MultiplePulseRing = 2131361809;
    public static int Pulse = 2131361812;
    public static int RotatingCircle = 2131361815;
    public static int FadingCircle = 2131361802;
    public static int Wave = 2131361832;
    public static int ChasingDots = 2131361796;
    public static int ThreeBounce = 2131361829;
    public static int STYLE_BALL_PULSE = 2131361822;
    public static int STYLE_BALL_JUMP = 2131361821;
    /**
     * visible and invisible are large resource ids, not the View visibility flags of the same
     * names, so they cannot stand in for those flags.
     */
    public static int visible = 2131365173;
    public static int invisible = 2131363099;
    public static int contentView = 2131362445;
    public static int progress_diloag_hint_txt = 2131364015;
    public static int indicator_container = 2131363080;
    public static int btn_p = 2131362219;
    public static int btn_n = 2131362214;
    public static int layout_btn = 2131363283;
    public static int dialog_with_title_content = 2131362563;
    public static int message = 2131363685;
    public static int linear = 2131363352;
    public static int message_content_root = 2131363686;
    public static int cancel_btn = 2131362296;
    public static int line_between_two_btn = 2131363346;
    public static int title_view = 2131364690;
    public static int message_content_view = 2131363687;
    public static int dialog_with_single_tip = 2131362562;
    public static int cancel_txt = 2131362303;
    public static int layout_main = 2131363302;
    public static int journal = 2131363239;
    public static int journalContent = 2131363241;
    public static int title = 2131364673;
    /**
     * These side names are ids, not Gravity flags. right is declared further down, apart from
     * left.
     */
    public static int baseline = 2131362098;
    public static int top = 2131364705;
    public static int center = 2131362325;
    public static int bottom = 2131362127;
    public static int left = 2131363326;
    public static int line_above_btn = 2131363345;
    public static int material_background = 2131363659;
    public static int material = 2131363658;
    public static int smartisan = 2131364465;
    public static int journalCheck = 2131363240;
    public static int water_drop = 2131365210;
    public static int scroll_view = 2131364253;
    public static int title_container = 2131364680;
    /**
     * wrap_content and match_parent are positive ids here, not the negative ViewGroup.LayoutParams
     * size constants.
     */
    public static int wrap_content = 2131365223;
    public static int tv_message = 2131364910;
    public static int match_parent = 2131363657;
    public static int right = 2131364142;
    public static int tv_tip = 2131364992;
    public static int tv_title = 2131364994;
    public static int buttonLayout = 2131362271;
    public static int expand_collapse = 2131362745;
    public static int expandable_text = 2131362746;
    public static int circles = 2131362377;
}
