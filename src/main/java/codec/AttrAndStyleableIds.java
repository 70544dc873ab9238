/*
 * Pairs tables of resource-id integers with position constants: each int array lists ids in
 * ascending order. Each int field named with that array's name plus an underscore holds a
 * zero-based position into that array, numbered 0 to length minus one in declaration order. A
 * caller reads an entry as Array[Array_suffix], so an array and its positions must change
 * together, and inserting an id shifts every later position. No field is final, so Java does not
 * inline any of them, and a reassignment is seen by every later reader.
 */
package codec;

/**
 * Declared abstract with no methods, so it is never instantiated and serves only as a holder for
 * static fields.
 */
public abstract class AttrAndStyleableIds {
	
	/**
	 * One-entry table whose sole position is 0, the value of the field that follows.
	 */
	public static int[] AKChangeColorTextView = {
	2130968627};
	public static int AKChangeColorTextView_ak_changedColor = 0;
	/**
	 * Seven ids at positions 0 to 6; for example
	 * AKDownloadButton[AKDownloadButton_progress_btn_radius] is AKDownloadButton[4], the fifth
	 * entry, 2130969886.
	 */
	public static int[] AKDownloadButton = {
	2130969882, 2130969883, 2130969884, 2130969885, 2130969886, 2130969887, 2130969888};
	public static int AKDownloadButton_progress_btn_background_color = 0;
	public static int AKDownloadButton_progress_btn_background_second_color = 1;
	public static int AKDownloadButton_progress_btn_ball_style = 2;
	public static int AKDownloadButton_progress_btn_border_width = 3;
	public static int AKDownloadButton_progress_btn_radius = 4;
	public static int AKDownloadButton_progress_btn_text_color = 5;
	public static int AKDownloadButton_progress_btn_text_cover_color = 6;
	/**
	 * Three ids; the positions below follow array order, so
	 * CircleImageView[CircleImageView_border_exist] is CircleImageView[1], which is 2130968868.
	 */
	public static int[] CircleImageView = {
	2130968867, 2130968868, 2130968869};
	public static int CircleImageView_border_color = 0;
	public static int CircleImageView_border_exist = 1;
	public static int CircleImageView_border_width = 2;
	/**
	 * Seven ids; positions 5 and 6 pick the two highest ids, 2130969392 and 2130970151. Adding an
	 * id anywhere before them would shift both, and their fields would have to be renumbered.
	 */
	public static int[] Emojicon = {
	2130969240, 2130969242, 2130969243, 2130969244, 2130969245, 2130969392, 2130970151};
	public static int Emojicon_emojiconAlignment = 0;
	public static int Emojicon_emojiconSize = 1;
	public static int Emojicon_emojiconTextLength = 2;
	public static int Emojicon_emojiconTextStart = 3;
	public static int Emojicon_emojiconUseSystemDefault = 4;
	public static int Emojicon_hint = 5;
	public static int Emojicon_text = 6;
	public static int[] EmojiconStyle = {
	2130969241};
	public static int EmojiconStyle_emojiconGridViewStyle = 0;
	/**
	 * Five ids at positions 0 to 4; ExpandableTextView_maxCollapsedLines at 4 reads the last
	 * entry, 2130969697.
	 */
	public static int[] ExpandableTextView = {
	2130968642, 2130968643, 2130969005, 2130969275, 2130969697};
	public static int ExpandableTextView_animAlphaStart = 0;
	public static int ExpandableTextView_animDuration = 1;
	public static int ExpandableTextView_collapseDrawable = 2;
	public static int ExpandableTextView_expandDrawable = 3;
	public static int ExpandableTextView_maxCollapsedLines = 4;
	/**
	 * Ten consecutive ids from 2130969889 to 2130969898, so each position equals its id minus
	 * 2130969889; for example NumberProgressBar_progress_text_size at 6 reads 2130969895.
	 */
	public static int[] NumberProgressBar = {
	2130969889, 2130969890, 2130969891, 2130969892, 2130969893, 2130969894, 2130969895, 2130969896, 2130969897, 2130969898};
	public static int NumberProgressBar_progress_current = 0;
	public static int NumberProgressBar_progress_max = 1;
	public static int NumberProgressBar_progress_reached_bar_height = 2;
	public static int NumberProgressBar_progress_reached_color = 3;
	public static int NumberProgressBar_progress_text_color = 4;
	public static int NumberProgressBar_progress_text_offset = 5;
	public static int NumberProgressBar_progress_text_size = 6;
	public static int NumberProgressBar_progress_text_visibility = 7;
	public static int NumberProgressBar_progress_unreached_bar_height = 8;
	public static int NumberProgressBar_progress_unreached_color = 9;
	/**
	 * Fifteen ascending ids at positions 0 to 14; PatternView_successColor at 14 reads the last
	 * entry, 2130970101, and any position of 15 or more would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int[] PatternView = {
	2130968655, 2130968657, 2130968976, 2130968979, 2130968980, 2130968982, 2130969203, 2130969204, 2130969205, 2130969264, 2130969374, 2130969375, 2130969835, 2130969923, 2130970101};
	public static int PatternView_arrowUpDrawable = 0;
	public static int PatternView_aspect = 1;
	public static int PatternView_circleColor = 2;
	public static int PatternView_circleDrawable = 3;
	public static int PatternView_circleDrawableDefault = 4;
	public static int PatternView_circleSize = 5;
	public static int PatternView_dotColor = 6;
	public static int PatternView_dotDrawableDefault = 7;
	public static int PatternView_dotDrawableTouched = 8;
	public static int PatternView_errorColor = 9;
	public static int PatternView_gridColumns = 10;
	public static int PatternView_gridRows = 11;
	public static int PatternView_pathColor = 12;
	public static int PatternView_regularColor = 13;
	public static int PatternView_successColor = 14;
	/**
	 * Two ids; SpinKitView_SpinKit_Color reads index 0 and SpinKitView_SpinKit_Style reads index
	 * 1.
	 */
	public static int[] SpinKitView = {
	2130968579, 2130968580};
	public static int SpinKitView_SpinKit_Color = 0;
	public static int SpinKitView_SpinKit_Style = 1;
	/**
	 * Twenty-one consecutive ids from 2130969476 to 2130969496, so each position equals its id
	 * minus 2130969476; SwitchButton_kswTintColor at 20 reads the last one.
	 */
	public static int[] SwitchButton = {
	2130969476, 2130969477, 2130969478, 2130969479, 2130969480, 2130969481, 2130969482, 2130969483, 2130969484, 2130969485, 2130969486, 2130969487, 2130969488, 2130969489, 2130969490, 2130969491, 2130969492, 2130969493, 2130969494, 2130969495, 2130969496};
	public static int SwitchButton_kswAnimationDuration = 0;
	public static int SwitchButton_kswAutoAdjustTextPosition = 1;
	public static int SwitchButton_kswBackColor = 2;
	public static int SwitchButton_kswBackDrawable = 3;
	public static int SwitchButton_kswBackMeasureRatio = 4;
	public static int SwitchButton_kswBackRadius = 5;
	public static int SwitchButton_kswFadeBack = 6;
	public static int SwitchButton_kswTextMarginH = 7;
	public static int SwitchButton_kswTextOff = 8;
	public static int SwitchButton_kswTextOn = 9;
	public static int SwitchButton_kswThumbColor = 10;
	public static int SwitchButton_kswThumbDrawable = 11;
	public static int SwitchButton_kswThumbHeight = 12;
	public static int SwitchButton_kswThumbMargin = 13;
	public static int SwitchButton_kswThumbMarginBottom = 14;
	public static int SwitchButton_kswThumbMarginLeft = 15;
	public static int SwitchButton_kswThumbMarginRight = 16;
	public static int SwitchButton_kswThumbMarginTop = 17;
	public static int SwitchButton_kswThumbRadius = 18;
	public static int SwitchButton_kswThumbWidth = 19;
	public static int SwitchButton_kswTintColor = 20;
	/**
	 * One-entry table; its only valid position is 0.
	 */
	public static int[] Themes = {
	2130969798};
	public static int Themes_numberProgressBarStyle = 0;
	/**
	 * Largest table, with 53 ascending ids at positions 0 to 52. The ids have gaps, so a position
	 * cannot be found by subtracting the first id: background_bl_gradient_angle at 13 reads
	 * 2130968784, while position 12 reads 2130968766.
	 */
	public static int[] background = {
	2130968728, 2130968729, 2130968733, 2130968734, 2130968736, 2130968737, 2130968738, 2130968739, 2130968740, 2130968758, 2130968759, 2130968765, 2130968766, 2130968784, 2130968785, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791, 2130968792, 2130968806, 2130968807, 2130968808, 2130968809, 2130968813, 2130968814, 2130968816, 2130968817, 2130968819, 2130968820, 2130968822, 2130968823, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968829, 2130968830, 2130968834, 2130968835, 2130968839, 2130968840, 2130968843, 2130968844, 2130968850, 2130968851, 2130968854, 2130968855, 2130968858, 2130968859};
	public static int background_bl_checkable_solid_color = 0;
	public static int background_bl_checkable_stroke_color = 1;
	public static int background_bl_checked_solid_color = 2;
	public static int background_bl_checked_stroke_color = 3;
	public static int background_bl_corners_bottomLeftRadius = 4;
	public static int background_bl_corners_bottomRightRadius = 5;
	public static int background_bl_corners_radius = 6;
	public static int background_bl_corners_topLeftRadius = 7;
	public static int background_bl_corners_topRightRadius = 8;
	public static int background_bl_enabled_solid_color = 9;
	public static int background_bl_enabled_stroke_color = 10;
	public static int background_bl_focused_solid_color = 11;
	public static int background_bl_focused_stroke_color = 12;
	public static int background_bl_gradient_angle = 13;
	public static int background_bl_gradient_centerColor = 14;
	public static int background_bl_gradient_centerX = 15;
	public static int background_bl_gradient_centerY = 16;
	public static int background_bl_gradient_endColor = 17;
	public static int background_bl_gradient_gradientRadius = 18;
	public static int background_bl_gradient_startColor = 19;
	public static int background_bl_gradient_type = 20;
	public static int background_bl_gradient_useLevel = 21;
	public static int background_bl_padding_bottom = 22;
	public static int background_bl_padding_left = 23;
	public static int background_bl_padding_right = 24;
	public static int background_bl_padding_top = 25;
	public static int background_bl_pressed_solid_color = 26;
	public static int background_bl_pressed_stroke_color = 27;
	public static int background_bl_ripple_color = 28;
	public static int background_bl_ripple_enable = 29;
	public static int background_bl_selected_solid_color = 30;
	public static int background_bl_selected_stroke_color = 31;
	public static int background_bl_shape = 32;
	public static int background_bl_size_height = 33;
	public static int background_bl_size_width = 34;
	public static int background_bl_solid_color = 35;
	public static int background_bl_stroke_color = 36;
	public static int background_bl_stroke_dashGap = 37;
	public static int background_bl_stroke_dashWidth = 38;
	public static int background_bl_stroke_position = 39;
	public static int background_bl_stroke_width = 40;
	public static int background_bl_unCheckable_solid_color = 41;
	public static int background_bl_unCheckable_stroke_color = 42;
	public static int background_bl_unChecked_solid_color = 43;
	public static int background_bl_unChecked_stroke_color = 44;
	public static int background_bl_unEnabled_solid_color = 45;
	public static int background_bl_unEnabled_stroke_color = 46;
	public static int background_bl_unFocused_solid_color = 47;
	public static int background_bl_unFocused_stroke_color = 48;
	/**
	 * Position 50 reads 2130968855; only positions 51 and 52 follow it.
	 */
	public static int background_bl_unPressed_solid_color = 49;
	public static int background_bl_unPressed_stroke_color = 50;
	public static int background_bl_unSelected_solid_color = 51;
	public static int background_bl_unSelected_stroke_color = 52;
	/**
	 * Two ids; the checked field at 0 reads 2130968731, and the unChecked field at 1 reads
	 * 2130968837.
	 */
	public static int[] background_button_drawable = {
	2130968731, 2130968837};
	public static int background_button_drawable_bl_checked_button_drawable = 0;
	public static int background_button_drawable_bl_unChecked_button_drawable = 1;
	/**
	 * Two ids at positions 0 and 1, read through the two fields below.
	 */
	public static int[] background_press = {
	2130968811, 2130968861};
	public static int background_press_bl_pressed_color = 0;
	public static int background_press_bl_unpressed_color = 1;
	/**
	 * Sixteen ascending ids at positions 0 to 15, with gaps between them;
	 * background_selector_bl_pressed_drawable at 6 reads 2130968812.
	 */
	public static int[] background_selector = {
	2130968727, 2130968732, 2130968757, 2130968762, 2130968763, 2130968764, 2130968812, 2130968818, 2130968833, 2130968838, 2130968842, 2130968847, 2130968848, 2130968849, 2130968853, 2130968857};
	public static int background_selector_bl_checkable_drawable = 0;
	public static int background_selector_bl_checked_drawable = 1;
	public static int background_selector_bl_enabled_drawable = 2;
	public static int background_selector_bl_focused_activated = 3;
	public static int background_selector_bl_focused_drawable = 4;
	public static int background_selector_bl_focused_hovered = 5;
	public static int background_selector_bl_pressed_drawable = 6;
	public static int background_selector_bl_selected_drawable = 7;
	public static int background_selector_bl_unCheckable_drawable = 8;
	public static int background_selector_bl_unChecked_drawable = 9;
	public static int background_selector_bl_unEnabled_drawable = 10;
	public static int background_selector_bl_unFocused_activated = 11;
	public static int background_selector_bl_unFocused_drawable = 12;
	public static int background_selector_bl_unFocused_hovered = 13;
	public static int background_selector_bl_unPressed_drawable = 14;
	public static int background_selector_bl_unSelected_drawable = 15;
	/**
	 * Two ids; bl_other_bl_function reads index 0 and bl_other_bl_position reads index 1.
	 */
	public static int[] bl_other = {
	2130968783, 2130968810};
	public static int bl_other_bl_function = 0;
	public static int bl_other_bl_position = 1;
	/**
	 * Seven consecutive ids from 2130970376 to 2130970382, so each position equals its id minus
	 * 2130970376; pickerview_wheelview_textSize at 5 reads 2130970381.
	 */
	public static int[] pickerview = {
	2130970376, 2130970377, 2130970378, 2130970379, 2130970380, 2130970381, 2130970382};
	public static int pickerview_wheelview_dividerColor = 0;
	public static int pickerview_wheelview_gravity = 1;
	public static int pickerview_wheelview_lineSpacingMultiplier = 2;
	public static int pickerview_wheelview_textColorCenter = 3;
	public static int pickerview_wheelview_textColorOut = 4;
	public static int pickerview_wheelview_textSize = 5;
	public static int pickerview_wheelview_textSizeOut = 6;
	/**
	 * Three consecutive ids; refresh_PullRefreshLayout_refreshType at 2 reads the last one,
	 * 2130969918.
	 */
	public static int[] refresh_PullRefreshLayout = {
	2130969916, 2130969917, 2130969918};
	public static int refresh_PullRefreshLayout_refreshColor = 0;
	public static int refresh_PullRefreshLayout_refreshColors = 1;
	public static int refresh_PullRefreshLayout_refreshType = 2;
	/**
	 * Eighteen ascending ids at positions 0 to 17; text_selector_bl_pressed_textColor at 7 reads
	 * 2130968815, and the last position, 17, reads 2130968860.
	 */
	public static int[] text_selector = {
	2130968724, 2130968725, 2130968730, 2130968735, 2130968760, 2130968761, 2130968767, 2130968815, 2130968821, 2130968831, 2130968832, 2130968836, 2130968841, 2130968845, 2130968846, 2130968852, 2130968856, 2130968860};
	public static int text_selector_bl_activated_textColor = 0;
	public static int text_selector_bl_active_textColor = 1;
	public static int text_selector_bl_checkable_textColor = 2;
	public static int text_selector_bl_checked_textColor = 3;
	public static int text_selector_bl_enabled_textColor = 4;
	public static int text_selector_bl_expanded_textColor = 5;
	public static int text_selector_bl_focused_textColor = 6;
	public static int text_selector_bl_pressed_textColor = 7;
	public static int text_selector_bl_selected_textColor = 8;
	public static int text_selector_bl_unActivated_textColor = 9;
	public static int text_selector_bl_unActive_textColor = 10;
	public static int text_selector_bl_unCheckable_textColor = 11;
	public static int text_selector_bl_unChecked_textColor = 12;
	public static int text_selector_bl_unEnabled_textColor = 13;
	public static int text_selector_bl_unExpanded_textColor = 14;
	public static int text_selector_bl_unFocused_textColor = 15;
	public static int text_selector_bl_unPressed_textColor = 16;
	public static int text_selector_bl_unSelected_textColor = 17;
}
