package im.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Time helpers: the corrected current time, formatting and parsing of dates, and the texts the
 * lists show for a time or a duration.
 */
public class TimeUtils {

    /** The format of message times, e.g. "2024-03-06 09:05:01". */
    private static final String FULL_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** Per pattern, one format per thread; built with the locale current when first used. */
    private static final Map<String, ThreadLocal<SimpleDateFormat>> FORMATS = new ConcurrentHashMap<>();

    /** The current time corrected by the server time when that is known. */
    public static long getRightTime() {
        return AppInitializer.getInstance().getRightTime();
    }

    /** The device clock. */
    public static long getCurDateLong() {
        return System.currentTimeMillis();
    }

    public static String getCurDateStr() {
        return getDate(getCurDateLong());
    }

    public static String getCurDateStr(String pattern) {
        return getDate(getCurDateLong(), pattern);
    }

    public static SimpleDateFormat getDateFormat(String pattern) {
        ThreadLocal<SimpleDateFormat> local = FORMATS.get(pattern);
        if (local == null) {
            local = new ThreadLocal<>();
            FORMATS.put(pattern, local);
        }
        SimpleDateFormat format = local.get();
        if (format == null) {
            format = new SimpleDateFormat(pattern, Locale.getDefault());
            local.set(format);
        }
        return format;
    }

    /** Drops the cached formats, so that they are built again in a newly chosen locale. */
    public static void clearLocal() {
        FORMATS.clear();
    }

    public static String getDate(long time) {
        return getDate(time, FULL_PATTERN);
    }

    public static String getDate(long time, String pattern) {
        return getDateFormat(pattern).format(new Date(time));
    }

    public static String getFullDate(long time) {
        return getDate(time, FULL_PATTERN);
    }

    public static String getFormatedTime(long time, String pattern) {
        return getDate(time, pattern);
    }

    public static String date2Str(Date date, String pattern) {
        return getDateFormat(pattern).format(date);
    }

    /** "HH:mm" */
    public static String getHM(long time) {
        return getDate(time, "HH:mm");
    }

    /** "MM-dd HH:mm" */
    public static String getMDHM(long time) {
        return getDate(time, "MM-dd HH:mm");
    }

    /** "yyyy-MM-dd" */
    public static String getDay(long time) {
        return getDate(time, "yyyy-MM-dd");
    }

    /** Month and day in the order and words of the locale, e.g. "3月06日" or "Mar 06". */
    public static String getDayForUserOnline(long time) {
        Locale locale = Locale.getDefault();
        String pattern = android.text.format.DateFormat.getBestDateTimePattern(locale, "MMMdd");
        return getDate(time, pattern);
    }

    /** A time to the minute with its year, "yyyy-MM-dd HH:mm". */
    public static String long2ymFormat(long time) {
        return getDate(time, "yyyy-MM-dd HH:mm");
    }

    /** A message time "yyyy-MM-dd HH:mm:ss" cut to the minute; text that does not parse is kept. */
    public static String format2ymFormat(String time) {
        Date date = str2Date(time);
        return date == null ? time : long2ymFormat(date.getTime());
    }

    public static int getYear(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR);
    }

    /** {year, month (1 to 12), day of month, hour of day}. */
    public static int[] getYearMonthDayHour(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY)};
    }

    /** The English short name of a month, 0 for "Jan". */
    public static String getMonthAbbreviation(int month) {
        return new DateFormatSymbols(Locale.ENGLISH).getShortMonths()[month];
    }

    public static boolean isTheSameDay(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isYesterday(long time) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(getRightTime());
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return isTheSameDay(yesterday.getTimeInMillis(), time);
    }

    /** Null when the text does not parse as "yyyy-MM-dd HH:mm:ss". */
    public static Date str2Date(String time) {
        return str2Date(time, FULL_PATTERN);
    }

    /** Null when the text does not parse with the pattern. */
    public static Date str2Date(String time, String pattern) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        try {
            return getDateFormat(pattern).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Milliseconds of the time text, 0 when it does not parse. */
    public static long str2Long(String time, String pattern) {
        Date date = str2Date(time, pattern);
        return date == null ? 0 : date.getTime();
    }

    /** As str2Long, reading the text in the given zone. */
    public static long str2Long(String time, String pattern, TimeZone zone) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(zone);
        try {
            return format.parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The milliseconds of a message time "yyyy-MM-dd HH:mm:ss" as text; "0" when it does not parse. */
    public static String dateToStr(String time) {
        return String.valueOf(str2Long(time, FULL_PATTERN));
    }

    /** A call length in seconds as "mm:ss", or "HH:mm:ss" from one hour on. */
    public static String getCallDurHms(long seconds) {
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** An audio length in seconds as 8" or 1'05". */
    public static String getAudioDur(long seconds) {
        if (seconds < 60) {
            return seconds + "\"";
        }
        return (seconds / 60) + "'" + String.format(Locale.US, "%02d", seconds % 60) + "\"";
    }

    /** The time from start to end as getCallDurHms shows it. */
    public static String getTimeDifference(Date start, Date end) {
        return getCallDurHms(Math.max(0, end.getTime() - start.getTime()) / 1000);
    }

    /**
     * A timestamp (milliseconds as text) for a list: the clock time today, month, day and time in
     * this year, the full date before. Text that is not a number is shown as it is.
     */
    public static String getDisplayTime(Context context, String timestamp) {
        long time;
        try {
            time = Long.parseLong(timestamp);
        } catch (NumberFormatException e) {
            return timestamp == null ? "" : timestamp;
        }
        String clock = android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a";
        long now = getRightTime();
        if (isTheSameDay(now, time)) {
            return getDate(time, clock);
        }
        if (getYear(now) == getYear(time)) {
            return getDate(time, "MM-dd " + clock);
        }
        return getDate(time, "yyyy-MM-dd " + clock);
    }

    /** Date and time in the words of the context's locale, with the year. */
    public static String getFormatedTopicTime(Context context, long time) {
        return DateUtils.formatDateTime(context, time,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR);
    }
}
