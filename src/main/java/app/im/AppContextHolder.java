package app.im;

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
	 * Tells the screens showing a group to reload it. groupName (extra "aim_group") names the
	 * group that changed; null when any group may have.
	 */
	public static void sendRefreshGroupInfoBrocast(String groupName)
	{
		Intent intent = new Intent(AppConstants.refreshGroupInfoAction);
		intent.putExtra("aim_group", groupName);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Tells the notice screens to reload the notices.
	 */
	public static void sendRefreshNoticeBroadcast()
	{
		context.sendBroadcast(new Intent(AppConstants.refreshNoticeAction));
	}

	/** Asks the open screens to reload their message lists. */
	public static void sendRefreshMsgBroadcast()
	{
		context.sendBroadcast(new Intent(AppConstants.refreshMsgAction));
	}

	/** Asks the open screens to reload the group list. */
	public static void sendRefreshGroupListBrocast()
	{
		context.sendBroadcast(new Intent(AppConstants.refreshGroupListAction));
	}

	/** sendStopService keeping the data and without a restart. */
	public static void sendStopService(boolean clearName, boolean clearPassword, boolean killProcess)
	{
		sendStopService(clearName, clearPassword, killProcess, false, false);
	}

	/**
	 * Hands the end of an exit to the running core service: it clears what the flags name,
	 * restarts the app when asked and kills the process when asked.
	 */
	public static void sendStopService(boolean clearName, boolean clearPassword, boolean killProcess, boolean clearData, boolean needRestart)
	{
		Intent intent = new Intent(AppConstants.stopServiceAction);
		intent.putExtra(STOP_CLEAR_NAME, clearName);
		intent.putExtra(STOP_CLEAR_PASSWORD, clearPassword);
		intent.putExtra(STOP_KILL_PROCESS, killProcess);
		intent.putExtra(STOP_CLEAR_DATA, clearData);
		intent.putExtra(STOP_RESTART, needRestart);
		context.sendBroadcast(intent);
	}

	/** Extras of the stop-service broadcast. */
	public static final String STOP_CLEAR_NAME = "stop_clear_name";
	public static final String STOP_CLEAR_PASSWORD = "stop_clear_password";
	public static final String STOP_KILL_PROCESS = "stop_kill_process";
	public static final String STOP_CLEAR_DATA = "stop_clear_data";
	public static final String STOP_RESTART = "stop_restart";
}
