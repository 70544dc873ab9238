package app.im.ui.view;

import java.text.DecimalFormat;

/**
 * Formats a storage capacity in bytes for display, in the largest unit that keeps the number at
 * least 1: 512 gives "512B", 1536 gives "1.5K", 3221225472 gives "3G".
 */
public class CapacityUtils {
	private static final String[] UNITS = {"B", "K", "M", "G", "T"};

	public static String getShowCapacity(long bytes) {
		double value = Math.abs((double) bytes);
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		String number = new DecimalFormat("0.##").format(value);
		return (bytes < 0 ? "-" : "") + number + UNITS[unit];
	}
}
