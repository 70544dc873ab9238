package app.im;

/**
 * Build settings of the app that the Gradle build used to generate.
 */
public final class BuildConfig {
	/** The image shown as the thumbnail when the app is shared: the app logo. */
	public static final int SHARE_LOGO = DrawableResources2.ic_app_logo;

	private BuildConfig() {
	}
}
