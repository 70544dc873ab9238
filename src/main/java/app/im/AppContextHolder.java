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
	
	// the extras of the stop-service request (sendStopService), read by the core service
	public static final String STOP_CLEAR_NAME = "clear_name";
	public static final String STOP_CLEAR_PASSWORD = "clear_password";
	public static final String STOP_KILL_PROCESS = "kill_process";
	public static final String STOP_CLEAR_DATA = "clear_data";
	public static final String STOP_RESTART = "need_restart";
	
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
		intent.putExtra(STOP_CLEAR_NAME, clearName);
		intent.putExtra(STOP_CLEAR_PASSWORD, clearPassword);
		intent.putExtra(STOP_KILL_PROCESS, killProcess);
		intent.putExtra(STOP_CLEAR_DATA, clearData);
		intent.putExtra(STOP_RESTART, needRestart);
		context.sendBroadcast(intent);
	}
}
