package elteren;

import android.os.LocaleList;

import java.util.Locale;

/**
 * Locale set-up run before the app builds its own locale list.
 */
public final class ElteRen {

	private ElteRen() {
	}

	/**
	 * Makes the JVM default Locale agree with the first entry of the platform's adjusted default
	 * locale list, so code reading Locale.getDefault() sees the same language as resources do.
	 */
	public static void init() {
		LocaleList adjusted = LocaleList.getAdjustedDefault();
		if (!adjusted.isEmpty() && !adjusted.get(0).equals(Locale.getDefault())) {
			Locale.setDefault(adjusted.get(0));
		}
	}
}
