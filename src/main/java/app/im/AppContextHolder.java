package app.im;

import ak.im.module.User;

import android.content.Context;
import android.content.Intent;

/**
 * Holds the application Context for code that has none of its own. The Application sets it in
 * onCreate through getInstance().init(this); screens that can start before that (launcher, mask)
 * set it again the same way.
 */
public final class AppContextHolder
{
	private static final AppContextHolder instance = new AppContextHolder();
	
	private static volatile Context context;
	
	private AppContextHolder()
	{
	}
	
	public static AppContextHolder getInstance()
	{
		return instance;
	}
	
	/**
	 * Keeps the application context of the given context, so an Activity passed here is not held.
	 */
	public void init(Context ctx)
	{
		Context app = ctx.getApplicationContext();
		context = app != null ? app : ctx;
	}
	
	public static Context get()
	{
		return context;
	}
	
	/**
	 * The context to read resources (strings, colors, drawables) from.
	 */
	public static Context getResource()
	{
		return context;
	}

	// ---- user info changes (UserInfoActivity, NicknameRemarkTask) ----

	/** Action of the broadcast sent when a user's info was changed here. */
	public static final String refreshUserInfoAction = "request.refresh.userinfo" + AppConstants.processId;

	/**
	 * Broadcasts inside the app that a user's info changed: extras "user_name" (the user's name)
	 * and "req_code" (which change, e.g. "REQCODE_MOD_NICKNAMEREMARK").
	 */
	public static void sendRefreshUserInfo(User user, String reqCode)
	{
		Intent intent = new Intent(refreshUserInfoAction);
		intent.setPackage(context.getPackageName());
		intent.putExtra("user_name", user.getName());
		intent.putExtra("req_code", reqCode);
		context.sendBroadcast(intent);
	}
}
