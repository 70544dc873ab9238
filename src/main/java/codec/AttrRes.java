/*
 * Holds attribute resource ids as literal int values, grouped by name prefix. Every field is
 * public, static and non-final, so any code can reassign one at runtime, and later reads then see
 * the new value. Because they are not final, none is a compile-time constant. That means they
 * cannot serve as switch case labels or annotation values, and callers read the current field
 * rather than an inlined copy. Unlike part of ColorRes, no entry here refers to a generated R
 * class, so each number stands on its own.
 */
package codec;

/**
 * Attribute resource ids.
 */
@SuppressWarnings("unused")
public abstract class AttrRes {
    /**
     * Entries follow name groups, not numeric order, as the drop from maxCollapsedLines to
     * animDuration shows. A value therefore cannot be inferred from its neighbours, and each
     * literal has to be checked individually.
     */
    public static int ak_changedColor = 2130968627;
    public static int collapseDrawable = 2130969005;
    public static int expandDrawable = 2130969275;
    public static int maxCollapsedLines = 2130969697;
    public static int animDuration = 2130968643;
    public static int animAlphaStart = 2130968642;
    public static int dotColor = 2130969203;
    /**
     * The progress_ attributes pair a reached and an unreached variant for both color and bar
     * height. The progress_btn_ entries further down form their own run with a separate prefix.
     */
    public static int numberProgressBarStyle = 2130969798;
    public static int progress_reached_color = 2130969892;
    public static int progress_reached_bar_height = 2130969891;
    public static int progress_unreached_color = 2130969898;
    public static int progress_unreached_bar_height = 2130969897;
    public static int progress_text_color = 2130969893;
    public static int progress_text_size = 2130969895;
    public static int progress_text_visibility = 2130969896;
    public static int progress_text_offset = 2130969894;
    public static int progress_current = 2130969889;
    public static int progress_max = 2130969890;
    public static int progress_btn_background_second_color = 2130969883;
    public static int progress_btn_background_color = 2130969882;
    public static int progress_btn_text_color = 2130969887;
    public static int progress_btn_text_cover_color = 2130969888;
    public static int progress_btn_border_width = 2130969885;
    public static int progress_btn_radius = 2130969886;
    public static int progress_btn_ball_style = 2130969884;
    /**
     * The ksw entries split into thumb, back and text groups. kswThumbMargin sits beside four
     * side-specific margin ids, and each is its own field with its own value.
     */
    public static int kswAnimationDuration = 2130969476;
    public static int kswThumbColor = 2130969486;
    public static int kswThumbDrawable = 2130969487;
    public static int kswThumbHeight = 2130969488;
    public static int kswThumbMarginLeft = 2130969491;
    public static int kswThumbMarginTop = 2130969493;
    public static int kswThumbMarginRight = 2130969492;
    public static int kswThumbMarginBottom = 2130969490;
    public static int kswThumbMargin = 2130969489;
    public static int kswThumbRadius = 2130969494;
    public static int kswThumbWidth = 2130969495;
    public static int kswTintColor = 2130969496;
    public static int kswBackColor = 2130969478;
    public static int kswBackRadius = 2130969481;
    public static int kswFadeBack = 2130969482;
    public static int kswBackDrawable = 2130969479;
    public static int kswBackMeasureRatio = 2130969480;
    public static int kswAutoAdjustTextPosition = 2130969477;
    public static int kswTextOn = 2130969485;
    public static int kswTextOff = 2130969484;
    public static int kswTextMarginH = 2130969483;
    public static int border_width = 2130968869;
    public static int border_color = 2130968867;
    public static int border_exist = 2130968868;
    /**
     * wheelview_ has both an outer and a center text color, but for sizes only textSize and
     * textSizeOut.
     */
    public static int wheelview_dividerColor = 2130970376;
    public static int wheelview_gravity = 2130970377;
    public static int wheelview_textColorOut = 2130970380;
    public static int wheelview_textColorCenter = 2130970379;
    public static int wheelview_lineSpacingMultiplier = 2130970378;
    public static int wheelview_textSize = 2130970381;
    public static int wheelview_textSizeOut = 2130970382;
    public static int hint = 2130969392;
    /**
     * The six emojicon entries sit together, with emojiconTextStart and emojiconTextLength as
     * separate ids.
     */
    public static int emojiconSize = 2130969242;
    public static int emojiconAlignment = 2130969240;
    public static int emojiconUseSystemDefault = 2130969245;
    public static int emojiconGridViewStyle = 2130969241;
    public static int emojiconTextStart = 2130969244;
    public static int emojiconTextLength = 2130969243;
    /**
     * The SpinKit entries are the only names in this class that begin with an uppercase letter, so
     * lookups by name must use that exact case.
     */
    public static int SpinKit_Color = 2130968579;
    public static int SpinKitViewStyle = 2130968578;
    public static int SpinKit_Style = 2130968580;
    /**
     * The solid_color entries cover six states (checkable, checked, enabled, focused, pressed and
     * selected), each with an un-prefixed opposite such as bl_unChecked_solid_color. The
     * stroke_color run below uses the same twelve state names.
     */
    public static int bl_solid_color = 2130968825;
    public static int bl_unSelected_solid_color = 2130968858;
    public static int bl_unPressed_solid_color = 2130968854;
    public static int bl_unFocused_solid_color = 2130968850;
    public static int bl_unEnabled_solid_color = 2130968843;
    public static int bl_unChecked_solid_color = 2130968839;
    public static int bl_unCheckable_solid_color = 2130968834;
    public static int bl_selected_solid_color = 2130968819;
    public static int bl_pressed_solid_color = 2130968813;
    public static int bl_focused_solid_color = 2130968765;
    public static int bl_enabled_solid_color = 2130968758;
    public static int bl_checked_solid_color = 2130968733;
    public static int bl_checkable_solid_color = 2130968728;
    /**
     * One overall corner radius comes first, followed by four per-corner ids.
     */
    public static int bl_corners_radius = 2130968738;
    public static int bl_corners_topLeftRadius = 2130968739;
    public static int bl_corners_topRightRadius = 2130968740;
    public static int bl_corners_bottomLeftRadius = 2130968736;
    public static int bl_corners_bottomRightRadius = 2130968737;
    /**
     * The gradient entries cover start, center and end colors, a center position, a radius, an
     * angle, a type and useLevel, each as its own id.
     */
    public static int bl_gradient_useLevel = 2130968792;
    public static int bl_gradient_type = 2130968791;
    public static int bl_gradient_startColor = 2130968790;
    public static int bl_gradient_endColor = 2130968788;
    public static int bl_gradient_gradientRadius = 2130968789;
    public static int bl_gradient_centerX = 2130968786;
    public static int bl_gradient_centerY = 2130968787;
    public static int bl_gradient_centerColor = 2130968785;
    public static int bl_gradient_angle = 2130968784;
    /**
     * Four padding ids, one per side, with no combined padding entry.
     */
    public static int bl_padding_top = 2130968809;
    public static int bl_padding_right = 2130968808;
    public static int bl_padding_left = 2130968807;
    public static int bl_padding_bottom = 2130968806;
    public static int bl_position = 2130968810;
    /**
     * bl_unpressed_color spells its state in lower case, unlike bl_unPressed_solid_color and the
     * other unPressed entries, so name-based lookups must match this exact spelling.
     */
    public static int bl_unpressed_color = 2130968861;
    public static int bl_ripple_enable = 2130968817;
    public static int bl_ripple_color = 2130968816;
    public static int bl_pressed_color = 2130968811;
    /**
     * Stroke colors for the same twelve states as the solid colors, followed by width, dash width,
     * dash gap and a stateless stroke color.
     */
    public static int bl_enabled_stroke_color = 2130968759;
    public static int bl_selected_stroke_color = 2130968820;
    public static int bl_pressed_stroke_color = 2130968814;
    public static int bl_focused_stroke_color = 2130968766;
    public static int bl_unPressed_stroke_color = 2130968855;
    public static int bl_unFocused_stroke_color = 2130968851;
    public static int bl_unEnabled_stroke_color = 2130968844;
    public static int bl_unChecked_stroke_color = 2130968840;
    public static int bl_unCheckable_stroke_color = 2130968835;
    public static int bl_unSelected_stroke_color = 2130968859;
    public static int bl_checked_stroke_color = 2130968734;
    public static int bl_checkable_stroke_color = 2130968729;
    public static int bl_stroke_width = 2130968830;
    public static int bl_stroke_dashWidth = 2130968828;
    public static int bl_stroke_dashGap = 2130968827;
    public static int bl_stroke_color = 2130968826;
    /**
     * bl_shape and the two bl_size_ ids stand alone between the stroke and text runs.
     */
    public static int bl_shape = 2130968822;
    public static int bl_size_width = 2130968824;
    public static int bl_size_height = 2130968823;
    /**
     * From here each state has both a textColor and a drawable id. Focused and unFocused also add
     * hovered and activated entries, and checked and unChecked add a button_drawable, so those
     * states carry more entries than the rest.
     */
    public static int bl_selected_textColor = 2130968821;
    public static int bl_selected_drawable = 2130968818;
    public static int bl_pressed_textColor = 2130968815;
    public static int bl_pressed_drawable = 2130968812;
    public static int bl_unEnabled_textColor = 2130968845;
    public static int bl_unEnabled_drawable = 2130968842;
    public static int bl_enabled_textColor = 2130968760;
    public static int bl_enabled_drawable = 2130968757;
    public static int bl_unChecked_textColor = 2130968841;
    public static int bl_unChecked_drawable = 2130968838;
    public static int bl_checked_textColor = 2130968735;
    public static int bl_checked_drawable = 2130968732;
    public static int bl_checked_button_drawable = 2130968731;
    public static int bl_unChecked_button_drawable = 2130968837;
    public static int bl_checkable_textColor = 2130968730;
    public static int bl_checkable_drawable = 2130968727;
    public static int bl_unSelected_textColor = 2130968860;
    public static int bl_unSelected_drawable = 2130968857;
    public static int bl_unFocused_textColor = 2130968852;
    public static int bl_unFocused_drawable = 2130968848;
    public static int bl_unFocused_hovered = 2130968849;
    public static int bl_unFocused_activated = 2130968847;
    public static int bl_focused_textColor = 2130968767;
    public static int bl_focused_drawable = 2130968763;
    public static int bl_focused_hovered = 2130968764;
    public static int bl_focused_activated = 2130968762;
    public static int bl_unPressed_textColor = 2130968856;
    public static int bl_unPressed_drawable = 2130968853;
    public static int bl_unCheckable_textColor = 2130968836;
    public static int bl_unCheckable_drawable = 2130968833;
    /**
     * refreshColor and refreshColors are two distinct ids, one singular and one plural.
     */
    public static int refreshType = 2130969918;
    public static int refreshColor = 2130969916;
    public static int refreshColors = 2130969917;
    /**
     * gridRows and gridColumns are declared as a pair, with rows first.
     */
    public static int gridRows = 2130969375;
    public static int gridColumns = 2130969374;
    /**
     * circleSize, circleColor and pathColor are independent fields despite the shared circle
     * prefix on two of them.
     */
    public static int circleSize = 2130968982;
    public static int circleColor = 2130968976;
    public static int pathColor = 2130969835;
    public static int text = 2130970151;
}
