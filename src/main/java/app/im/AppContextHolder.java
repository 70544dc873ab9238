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

	/**
	 * Tells the screens that show a group to reload it; "aim_group" names the group (null: any).
	 */
	public static void sendRefreshGroupInfoBrocast(String groupName)
	{
		Intent intent = new Intent(AppConstants.refreshGroupInfoAction);
		intent.putExtra("aim_group", groupName);
		context.sendBroadcast(intent);
	}
	
	public static void sendRefreshGroupListBrocast()
	{
		context.sendBroadcast(new Intent(AppConstants.refreshGroupListAction));
	}
	
	public static void sendRefreshMsgBroadcast()
	{
		context.sendBroadcast(new Intent(AppConstants.refreshMsgAction));
	}
	
	public static void sendRefreshNoticeBroadcast()
	{
		context.sendBroadcast(new Intent(AppConstants.refreshNoticeAction));
	}
	
	/**
	 * Tells the screens that show the user that it changed: "aim_user" is its JID, "purpose" what
	 * was changed.
	 */
	public static void sendRefreshUserInfo(User user, String purpose)
	{
		Intent intent = new Intent(AppConstants.rosterPresenceChangedAction);
		intent.putExtra("aim_user", user.getJID());
		intent.putExtra("purpose", purpose);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Asks the core service to stop and clean up: forget the saved name and password as asked,
	 * and end the process.
	 */
	public static void sendStopService(boolean clearName, boolean clearPassword, boolean killProcess)
	{
		sendStopService(clearName, clearPassword, killProcess, false, false);
	}
	
	/**
	 * As above, also clearing the local data and restarting the app when asked.
	 */
	public static void sendStopService(boolean clearName, boolean clearPassword, boolean killProcess,
			boolean clearData, boolean needRestart)
	{
		Intent intent = new Intent(AppConstants.stopServiceAction);
		intent.putExtra("clear_name", clearName);
		intent.putExtra("clear_password", clearPassword);
		intent.putExtra("kill_process", killProcess);
		intent.putExtra("clear_data", clearData);
		intent.putExtra("need_restart", needRestart);
		context.sendBroadcast(intent);
	}
}
