package im.utils;

/**
 * TimeUtils under the name some callers use.
 */
public class TimeUtil extends TimeUtils {
}
