package app.im;

import android.content.Context;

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
}
