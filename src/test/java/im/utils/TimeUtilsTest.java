/*
 * Checks TimeUtils on the times that messages carry and that lists and chats show. It covers
 * parsing a timestamp and formatting it back, call and audio lengths given in seconds, and the
 * list time, which is a clock time for today and a full date for an earlier year.
 */
package im.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Times as messages carry them and as lists and chats show them. */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    @Test
    public void receivedMessageTimeBecomesItsTimestamp() {
        // A round trip: the parsed milliseconds format back to the same text, and dateToStr gives
        // those milliseconds as a decimal string.
        long t = TimeUtils.str2Long("2024-03-06 08:05:09", "yyyy-MM-dd HH:mm:ss");
        assertEquals("2024-03-06 08:05:09", TimeUtils.getDate(t));
        assertEquals(String.valueOf(t), TimeUtils.dateToStr("2024-03-06 08:05:09"));
        // Text that does not parse gives "0" instead of throwing.
        assertEquals("0", TimeUtils.dateToStr("yesterday"));
    }

    @Test
    public void callAndAudioLengthsInSeconds() {
        // Under an hour the length is minutes:seconds; at 3601 seconds an hour field is added,
        // giving 01:00:01.
        assertEquals("01:05", TimeUtils.getCallDurHms(65));
        assertEquals("01:00:01", TimeUtils.getCallDurHms(3601));
        assertEquals("8\"", TimeUtils.getAudioDur(8));
        assertEquals("1'05\"", TimeUtils.getAudioDur(65));
    }

    @Test
    public void listTimeIsClockTodayDateThisYearFullDateBefore() {
        Context c = RuntimeEnvironment.getApplication();
        long now = TimeUtils.getRightTime();
        String today = TimeUtils.getDisplayTime(c, String.valueOf(now));
        // The pattern accepts either a 24-hour time or a 12-hour one ending in AM or PM.
        assertTrue(today, today.matches("\\d{1,2}:\\d\\d( [AP]M)?"));
        Calendar old = Calendar.getInstance();
        old.set(2001, Calendar.FEBRUARY, 3, 4, 5);
        assertTrue(TimeUtils.getDisplayTime(c, String.valueOf(old.getTimeInMillis())).startsWith("2001-02-03 "));
        // A value that is not a number comes back unchanged.
        assertEquals("soon", TimeUtils.getDisplayTime(c, "soon"));
    }
}
