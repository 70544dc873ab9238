/*
 * Holds one plain resource-id integer per named style. Unlike the attribute tables, there are no
 * arrays or positions, so each field is read directly by name. The fields are non-final statics on
 * an abstract class with no methods, so any reassignment is visible to every reader.
 */
package codec;

public abstract class StyleIds {
	
	/**
	 * Smallest id here; values rise down the file in the same order as the field names.
	 */
	public static int ActionButton = 2132017152;
	public static int EmojiconGridView = 2132017483;
	public static int FullWindowDialog = 2132017517;
	/**
	 * Eight consecutive ids, 2132017547 to 2132017554, assigned in the alphabetical order of the
	 * names.
	 */
	public static int NumberProgressBar_Beauty_Red = 2132017547;
	public static int NumberProgressBar_Default = 2132017548;
	public static int NumberProgressBar_Funny_Orange = 2132017549;
	public static int NumberProgressBar_Grace_Yellow = 2132017550;
	public static int NumberProgressBar_Passing_Green = 2132017551;
	public static int NumberProgressBar_Relax_Blue = 2132017552;
	public static int NumberProgressBar_Twinkle_Night = 2132017553;
	public static int NumberProgressBar_Warning_Red = 2132017554;
	/**
	 * This group runs through 48 consecutive ids, 2132017686 to 2132017733, in alphabetical order
	 * of the field names. So SpinKitView_Large at 2132017693 comes directly before its variants,
	 * which start at 2132017694.
	 */
	public static int SpinKitView = 2132017686;
	public static int SpinKitView_ChasingDots = 2132017687;
	public static int SpinKitView_Circle = 2132017688;
	public static int SpinKitView_CubeGrid = 2132017689;
	public static int SpinKitView_DoubleBounce = 2132017690;
	public static int SpinKitView_FadingCircle = 2132017691;
	public static int SpinKitView_FoldingCube = 2132017692;
	public static int SpinKitView_Large = 2132017693;
	public static int SpinKitView_Large_ChasingDots = 2132017694;
	public static int SpinKitView_Large_Circle = 2132017695;
	public static int SpinKitView_Large_CubeGrid = 2132017696;
	public static int SpinKitView_Large_DoubleBounce = 2132017697;
	public static int SpinKitView_Large_FadingCircle = 2132017698;
	public static int SpinKitView_Large_FoldingCube = 2132017699;
	public static int SpinKitView_Large_MultiplePulse = 2132017700;
	public static int SpinKitView_Large_MultiplePulseRing = 2132017701;
	public static int SpinKitView_Large_Pulse = 2132017702;
	public static int SpinKitView_Large_PulseRing = 2132017703;
	public static int SpinKitView_Large_RotatingCircle = 2132017704;
	public static int SpinKitView_Large_RotatingPlane = 2132017705;
	public static int SpinKitView_Large_ThreeBounce = 2132017706;
	public static int SpinKitView_Large_WanderingCubes = 2132017707;
	public static int SpinKitView_Large_Wave = 2132017708;
	public static int SpinKitView_MultiplePulse = 2132017709;
	public static int SpinKitView_MultiplePulseRing = 2132017710;
	public static int SpinKitView_Pulse = 2132017711;
	public static int SpinKitView_PulseRing = 2132017712;
	public static int SpinKitView_RotatingCircle = 2132017713;
	public static int SpinKitView_RotatingPlane = 2132017714;
	public static int SpinKitView_Small = 2132017715;
	public static int SpinKitView_Small_ChasingDots = 2132017716;
	public static int SpinKitView_Small_Circle = 2132017717;
	public static int SpinKitView_Small_CubeGrid = 2132017718;
	public static int SpinKitView_Small_DoubleBounce = 2132017719;
	public static int SpinKitView_Small_FadingCircle = 2132017720;
	public static int SpinKitView_Small_FoldingCube = 2132017721;
	public static int SpinKitView_Small_MultiplePulse = 2132017722;
	public static int SpinKitView_Small_MultiplePulseRing = 2132017723;
	public static int SpinKitView_Small_Pulse = 2132017724;
	public static int SpinKitView_Small_PulseRing = 2132017725;
	public static int SpinKitView_Small_RotatingCircle = 2132017726;
	public static int SpinKitView_Small_RotatingPlane = 2132017727;
	public static int SpinKitView_Small_ThreeBounce = 2132017728;
	public static int SpinKitView_Small_WanderingCubes = 2132017729;
	public static int SpinKitView_Small_Wave = 2132017730;
	public static int SpinKitView_ThreeBounce = 2132017731;
	public static int SpinKitView_WanderingCubes = 2132017732;
	public static int SpinKitView_Wave = 2132017733;
	/**
	 * The last two ids stand apart from the consecutive runs above, so their values cannot be
	 * inferred from their neighbours.
	 */
	public static int defaultDownloadBtnStyle = 2132018503;
	public static int switchBtnStyle = 2132018560;
}
