/*
 * Maps custom view attribute names to int identifiers, grouped under comments by view. The same
 * numbers appear inside the StyleableIds arrays, whose index constants follow ascending numeric
 * order rather than the order declared here. The fields are mutable statics, not compile-time
 * constants.
 */
package app.im;

public abstract class AttrIds
{
	/**
	 * This is the only field here whose value appears in no StyleableIds array.
	 */
	public static int SwipeBackLayoutStyle = 2130968581;
	
	public static int arrowUpDrawable = 2130968655;
	
	public static int aspect = 2130968657;
	
	public static int cipherEnable = 2130968975;
		
	public static int passWordMode = 2130969827;
	
	/**
	 * passwordPadding (2130969829) is declared before passwordLength (2130969828), yet in
	 * StyleableIds.PasswordView the smaller value comes first, at index 7, and padding sits at
	 * index 8.
	 */
	public static int passwordPadding = 2130969829;
	
	public static int passwordLength = 2130969828;
	
	public static int successColor = 2130970101;

	public static int errorColor = 2130969264;

	public static int pathColor = 2130969835;
	
	public static int patternViewStyle = 2130969838;
	
	public static int dotDrawableDefault = 2130969204;
	
	public static int dotDrawableTouched = 2130969205;
	
	/**
	 * circleDrawable is the smaller value, so it takes index 3 of StyleableIds.PatternView and
	 * circleDrawableDefault takes index 4.
	 */
	public static int circleDrawableDefault = 2130968980;
	
	public static int circleDrawable = 2130968979;
	
	public static int regularColor = 2130969923;
	
	public static int isCursorEnable = 2130969434;
	
	/**
	 * This value is shared: it is index 1 of StyleableIds.PasswordView and index 3 of
	 * StyleableIds.FloatingActionButton.
	 */
	public static int borderWidth = 2130968866;
	
	public static int borderColor = 2130968863;
	
	public static int cursorColor = 2130969150;
	
	public static int cursorFlashTime = 2130969152;
	
	//RoundImageView 参数
	public static int round_radius = 2130969946;
	/**
	 * These RoundImageView fields are declared in descending value order;
	 * StyleableIds.RoundImageView sorts them ascending, putting content_alpha at index 0 and
	 * round_radius at 5.
	 */
	public static int round_border_width = 2130969945; // 宽度
	public static int round_border_color = 2130969943; // 颜色
	public static int round_border_exist = 2130969944; // 是否显示
	public static int content_alpha = 2130969104;
	
	public static int cornerType = 2130969121;
	
	// RecordingAudioAnimView
	/** 绘制的直线最大长度 */
	public static int maxLineHeight = 2130969701;
	/** 绘制的直线最小长度 */
	public static int minLineHeight = 2130969719;
	/** 绘制直线的间隔 */
	public static int lineInterval = 2130969594;
	/** 绘制的直线粗细 */
	public static int audioLineWidth = 2130968661;
	/** 绘制的直线颜色 */
	public static int audioLineColor = 2130968660;
	/**
	 * level sorts between the two audio fields and lineInterval, so StyleableIds gives it index 2
	 * although it is declared last in this group.
	 */
	public static int level = 2130969587;
	
	// CustomTextView
	public static int customHint = 2130969159; // 提示
	public static int text = 2130970151;
	
	// SwipeBackLayout
	public static int edge_size = 2130969230;
	/**
	 * edge_flag is one below edge_size, so it takes index 0 of StyleableIds.SwipeBackLayout
	 * despite being declared second.
	 */
	public static int edge_flag = 2130969229;
	public static int shadow_bottom = 2130969991;
	public static int shadow_left = 2130969992;
	public static int shadow_right = 2130969993;
	
	// OptionalEditText
	public static int et_hint = 2130969273;
	public static int tv_optional = 2130970304;
	
	// RippleBackgroundView 水波
	public static int ripple_amount = 2130969933;
	public static int ripple_color = 2130969934;
	public static int ripple_duration = 2130969935;
	public static int ripple_radius = 2130969936;
	public static int ripple_scale = 2130969937;
	public static int ripple_type = 2130969938;
	public static int ripple_width = 2130969939;
	
	// SetTextSizeView
	public static int circleRadius = 2130968981;
	public static int circleColors = 2130968977;
	public static int lineWidth = 2130969596;
	public static int lineColor = 2130969592;
	public static int totalCount = 2130970275;
	
	// SideBar
	public static int normal_color = 2130969796;
	public static int text_size = 2130970215;
	public static int choose_color = 2130968974;
	
	//sidingmenu属性数组
	public static int mode = 2130969733;
	public static int viewAbove = 2130970349;
	public static int viewBehind = 2130970350;
	public static int behindOffset = 2130968721;
	public static int behindWidth = 2130968723;
	public static int behindScrollScale = 2130968722;
	public static int touchModeAbove = 2130970278;
	public static int touchModeBehind = 2130970279;
	public static int shadowDrawable = 2130969986;
	public static int shadowWidth = 2130969990;
	public static int fadeEnabled = 2130969304;
	public static int fadeDegree = 2130969303;
	public static int selectorEnabled = 2130969981;
	public static int selectorDrawable = 2130969980;
	
	// FAB
	public static int drawable = 2130969210;
	public static int shadowRadius = 2130969989;
	public static int shadowDx = 2130969987;
	public static int shadowDy = 2130969988;
	public static int shadowColor = 2130969985;
	public static int colors = 2130969078;
	
	// autoNewLineLayout
	public static int horizontalSpace = 2130969402;
	/**
	 * The spelling vertivalSpace is the field name as declared and must be referenced exactly so.
	 */
	public static int vertivalSpace = 2130970348;
}
