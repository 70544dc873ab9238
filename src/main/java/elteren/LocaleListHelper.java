/*
 * Wraps an array of locales in an Android LocaleList.
 */
package elteren;

import android.os.LocaleList;

import java.util.Locale;

public abstract class LocaleListHelper  {

	
	public static LocaleList createLocaleList(Locale[] list){
		return new LocaleList(list);
	}

}
