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
	
	/**
	 * Tells the message and session screens to reload their messages.
	 */
	public static void sendRefreshMsgBroadcast()
	{
		context.sendBroadcast(new Intent(AppConstants.refreshMsgAction));
	}
	
	/**
	 * Tells the group list screens to reload the groups.
	 */
	public static void sendRefreshGroupListBrocast()
	{
		context.sendBroadcast(new Intent(AppConstants.refreshGroupListAction));
	}
}
