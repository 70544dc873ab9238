/*
 * Holds int identifiers for three named lists as mutable statics.
 */
package app.im;

public abstract class MiscIds
{
	public static int country_code_list = 2130903043;
	
	public static int refresh_color = 2130903052;
	
	public static int week_day = 2130903059;
}
