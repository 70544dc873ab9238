package im.utils;

/**
 * Dates as text.
 */
public class DateUtil {

    /** Milliseconds as "yyyy-MM-dd HH:mm:ss". */
    public static String longToString(long time) {
        return TimeUtils.getDate(time);
    }
}
