/*
 * Pairs each custom view with an int array of attribute identifiers and a set of index constants
 * into that array. Each array is in ascending numeric order, and each index constant gives the
 * position of one attribute. A TypedArray obtained from Android's obtainStyledAttributes with one
 * of these arrays is read at these indices. The values match the AttrIds fields, which lets each
 * index be checked: PasswordView_passwordLength is 7, and PasswordView[7] is 2130969828, equal to
 * AttrIds.passwordLength.
 */
package app.im;

public abstract class StyleableIds
{
	/**
	 * Index 0 holds horizontalSpace and index 1 holds vertivalSpace, matching the two AttrIds
	 * values in that order.
	 */
	public static int[] AutoNewLineLayout = {2130969402, 2130970348};
	public static int AutoNewLineLayout_horizontalSpace = 0;
	public static int AutoNewLineLayout_vertivalSpace = 1;
	
	public static int[] CustomTextView = {2130969159, 2130970151};
	public static int CustomTextView_customHint = 0;
	public static int CustomTextView_text = 1;
	
	/**
	 * Twenty-three entries at indices 0 to 22: entry 0 is the framework enabled attribute and the
	 * rest are numeric literals. Only borderWidth, colors, drawable and the four shadow entries
	 * have AttrIds counterparts.
	 */
	public static int[] FloatingActionButton = {android.R.attr.enabled, 2130968683, 2130968684, 2130968866, 2130969078, 2130969210, 2130969235, 2130969259, 2130969301, 2130969302, 2130969386, 2130969403, 2130969699, 2130969877, 2130969932, 2130969985, 2130969987, 2130969988, 2130969989, 2130969994, 2130970002, 2130970015, 2130970339};
	public static int FloatingActionButton_android_enabled = 0;
	public static int FloatingActionButton_backgroundTint = 1;
	public static int FloatingActionButton_backgroundTintMode = 2;
	public static int FloatingActionButton_borderWidth = 3;
	public static int FloatingActionButton_colors = 4;
	public static int FloatingActionButton_drawable = 5;
	public static int FloatingActionButton_elevation = 6;
	public static int FloatingActionButton_ensureMinTouchTargetSize = 7;
	public static int FloatingActionButton_fabCustomSize = 8;
	public static int FloatingActionButton_fabSize = 9;
	public static int FloatingActionButton_hideMotionSpec = 10;
	public static int FloatingActionButton_hoveredFocusedTranslationZ = 11;
	public static int FloatingActionButton_maxImageSize = 12;
	public static int FloatingActionButton_pressedTranslationZ = 13;
	public static int FloatingActionButton_rippleColor = 14;
	public static int FloatingActionButton_shadowColor = 15;
	public static int FloatingActionButton_shadowDx = 16;
	public static int FloatingActionButton_shadowDy = 17;
	public static int FloatingActionButton_shadowRadius = 18;
	public static int FloatingActionButton_shapeAppearance = 19;
	public static int FloatingActionButton_shapeAppearanceOverlay = 20;
	public static int FloatingActionButton_showMotionSpec = 21;
	public static int FloatingActionButton_useCompatPadding = 22;
	
	/**
	 * Without an initializer this index defaults to 0, the position of 2130969273 in the array
	 * below. Declaring the array after its indices is harmless because the indices are plain
	 * numbers.
	 */
	public static int OptionalEditText_et_hint;
	public static int OptionalEditText_tv_optional = 1;
	public static int[] OptionalEditText = {2130969273, 2130970304};
	
	/**
	 * Defaults to 0: PasswordView[0] is 2130968863, the value of AttrIds.borderColor.
	 */
	public static int PasswordView_borderColor;
	public static int PasswordView_borderWidth = 1;
	public static int PasswordView_cipherEnable = 2;
	public static int PasswordView_cursorColor = 3;
	public static int PasswordView_cursorFlashTime = 4;
	public static int PasswordView_isCursorEnable = 5;
	public static int PasswordView_passWordMode = 6;
	public static int PasswordView_passwordLength = 7;
	public static int PasswordView_passwordPadding = 8;
	public static int[] PasswordView = {2130968863, 2130968866, 2130968975, 2130969150, 2130969152, 2130969434, 2130969827, 2130969828, 2130969829};
	
	/**
	 * A single-entry array, so its only valid index is the default 0.
	 */
	public static int PatternLockTheme_patternViewStyle;
	public static int[] PatternLockTheme = {2130969838};
	
	/**
	 * Fifteen entries; circleColor, circleSize, dotColor, gridColumns and gridRows (indices 2, 5,
	 * 6, 10 and 11) have no matching field in AttrIds.
	 */
	public static int PatternView_arrowUpDrawable;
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
	public static int[] PatternView = {2130968655, 2130968657, 2130968976, 2130968979, 2130968980, 2130968982, 2130969203, 2130969204, 2130969205, 2130969264, 2130969374, 2130969375, 2130969835, 2130969923, 2130970101};
	
	/**
	 * Indices follow ascending value, so level, the last audio field in AttrIds, sits at index 2
	 * between audioLineWidth and lineInterval.
	 */
	public static int RecordingAudioAnimView_audioLineColor;
	public static int RecordingAudioAnimView_audioLineWidth = 1;
	public static int RecordingAudioAnimView_level = 2;
	public static int RecordingAudioAnimView_lineInterval = 3;
	public static int RecordingAudioAnimView_maxLineHeight = 4;
	public static int RecordingAudioAnimView_minLineHeight = 5;
	public static int[] RecordingAudioAnimView = {2130968660, 2130968661, 2130969587, 2130969594, 2130969701, 2130969719};
	
	/**
	 * The seven ripple values are consecutive, from 2130969933 to 2130969939, so declaration order
	 * and index order coincide.
	 */
	public static int RippleBackgroundView_ripple_amount;
	public static int RippleBackgroundView_ripple_color = 1;
	public static int RippleBackgroundView_ripple_duration = 2;
	public static int RippleBackgroundView_ripple_radius = 3;
	public static int RippleBackgroundView_ripple_scale = 4;
	public static int RippleBackgroundView_ripple_type = 5;
	public static int RippleBackgroundView_ripple_width = 6;
	public static int[] RippleBackgroundView = {2130969933, 2130969934, 2130969935, 2130969936, 2130969937, 2130969938, 2130969939};
	
	/**
	 * content_alpha, the smallest value, takes the default index 0, and round_radius takes the
	 * last index, 5.
	 */
	public static int RoundImageView_content_alpha;
	public static int RoundImageView_cornerType = 1;
	public static int RoundImageView_round_border_color = 2;
	public static int RoundImageView_round_border_exist = 3;
	public static int RoundImageView_round_border_width = 4;
	public static int RoundImageView_round_radius = 5;
	public static int[] RoundImageView = {2130969104, 2130969121, 2130969943, 2130969944, 2130969945, 2130969946};
	
	/**
	 * circleColors (2130968977) is smaller than circleRadius (2130968981), which is why it comes
	 * first at index 0.
	 */
	public static int SetTextSizeView_circleColors;
	public static int SetTextSizeView_circleRadius = 1;
	public static int SetTextSizeView_lineColor = 2;
	public static int SetTextSizeView_lineWidth = 3;
	public static int SetTextSizeView_totalCount = 4;
	public static int[] SetTextSizeView = {2130968977, 2130968981, 2130969592, 2130969596, 2130970275};
	
	public static int SideBar_choose_color;
	public static int SideBar_normal_color = 1;
	public static int SideBar_text_size = 2;
	public static int[] SideBar = {2130968974, 2130969796, 2130970215};
	
	/**
	 * Fourteen entries at indices 0 to 13; behindScrollScale (2130968722) lies between
	 * behindOffset and behindWidth, so it takes index 1.
	 */
	public static int SlidingMenu_behindOffset;
	public static int SlidingMenu_behindScrollScale = 1;
	public static int SlidingMenu_behindWidth = 2;
	public static int SlidingMenu_fadeDegree = 3;
	public static int SlidingMenu_fadeEnabled = 4;
	public static int SlidingMenu_mode = 5;
	public static int SlidingMenu_selectorDrawable = 6;
	public static int SlidingMenu_selectorEnabled = 7;
	public static int SlidingMenu_shadowDrawable = 8;
	public static int SlidingMenu_shadowWidth = 9;
	public static int SlidingMenu_touchModeAbove = 10;
	public static int SlidingMenu_touchModeBehind = 11;
	public static int SlidingMenu_viewAbove = 12;
	public static int SlidingMenu_viewBehind = 13;
	public static int[] SlidingMenu = {2130968721, 2130968722, 2130968723, 2130969303, 2130969304, 2130969733, 2130969980, 2130969981, 2130969986, 2130969990, 2130970278, 2130970279, 2130970349, 2130970350};
	
	/**
	 * edge_flag takes index 0 as the smaller of the two edge values, and the three shadow entries
	 * follow at indices 2 to 4.
	 */
	public static int SwipeBackLayout_edge_flag;
	public static int SwipeBackLayout_edge_size = 1;
	public static int SwipeBackLayout_shadow_bottom = 2;
	public static int SwipeBackLayout_shadow_left = 3;
	public static int SwipeBackLayout_shadow_right = 4;
	public static int[] SwipeBackLayout = {2130969229, 2130969230, 2130969991, 2130969992, 2130969993};
}
