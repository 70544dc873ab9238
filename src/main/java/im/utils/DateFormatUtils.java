package im.utils;

/**
 * Short texts for a date and a file size.
 */
public class DateFormatUtils {

    /** Milliseconds as "yyyy-MM-dd". */
    public static String formatDate(long time) {
        return TimeUtils.getDay(time);
    }

    public static String generateFileSize(long size) {
        return FileUtil.longSizeToStr(size);
    }
}
