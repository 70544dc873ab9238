/*
 * Converts a daily "HH:mm-HH:mm" range, given in a zone described by a raw millisecond offset,
 * into the device's default zone. convertTimeRange builds a fixed-offset zone, sets both times on
 * the date today's UTC midnight has in that zone, copies the instants into the default zone and
 * formats them; any parse error yields "". getTimeZoneOffset produces an offset in the same
 * millisecond form.
 */
package app.config

import im.utils.Log
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone
import kotlin.math.abs

object TimeRangeUtils {
    // 1. 复制Calendar到指定时区
    private fun copyCalendarToZone(calendar: Calendar, timeZone: TimeZone): Calendar {
        val newCalendar = Calendar.getInstance(timeZone)
        // Keeps the instant and changes only the zone, so field reads now give local wall-clock
        // time.
        newCalendar.timeInMillis = calendar.timeInMillis
        return newCalendar
    }

    // 2. 根据时区偏移量创建时区
    private fun createTimeZoneFromOffset(offsetMillis: Int): TimeZone {
        // 计算小时和分钟
        val absOffset = abs(offsetMillis)
        // Seconds are truncated: 19800000 ms gives 330 minutes, hours 5, minutes 30, id
        // "GMT+5:30"; zero gives "GMT0:00" with no sign.
        val totalMinutes = absOffset / (1000 * 60)
        val hours = totalMinutes / 60
        val minutes = totalMinutes % 60

        // 构建时区ID
        val sb = StringBuilder()
        sb.append("GMT")

        // 添加符号
        if (offsetMillis > 0) {
            sb.append("+")
        } else if (offsetMillis < 0) {
            sb.append("-")
        }

        // 添加时间部分
        val timePart = String.format("%d:%02d", hours, minutes)
        sb.append(timePart)

        val timeZoneId = sb.toString()

        // 创建时区对象
        val timeZone = SimpleTimeZone(offsetMillis, timeZoneId)
        // The id is only a label; the offset passed to SimpleTimeZone drives conversions, with no
        // daylight saving.
        timeZone.id = timeZoneId
        return timeZone
    }

    // 3. 格式化时间范围
    private fun formatTimeRange(startCalendar: Calendar, endCalendar: Calendar): String {
        // 创建格式化器
        val sdf = SimpleDateFormat("HH:mm", Locale.US).apply {
            timeZone = TimeZone.getDefault()
        }

        // 处理起始时间
        val startTimeStr = sdf.format(startCalendar.time)

        // 处理结束时间 - 特殊情况处理
        val endTimeStr = when {
            // 当结束时间早于开始时间时（跨天情况）
            endCalendar.before(startCalendar) -> {
                // 创建结束时间加一天的日历
                val fixedEnd = Calendar.getInstance(endCalendar.timeZone).apply {
                    // Adding 24 hours keeps the HH:mm text unless the default zone changes its
                    // offset that day, so this branch normally prints the same time as the plain
                    // one.
                    timeInMillis = endCalendar.timeInMillis + 24 * 60 * 60 * 1000L
                }
                sdf.format(fixedEnd.time)
            }

            // 当结束时间是00:00时（次日午夜）
            endCalendar.get(Calendar.HOUR_OF_DAY) == 0 -> {
                // 创建结束时间加一天的日历
                val fixedEnd = Calendar.getInstance(endCalendar.timeZone).apply {
                    timeInMillis = endCalendar.timeInMillis + 24 * 60 * 60 * 1000L
                }
                sdf.format(fixedEnd.time)
            }

            // 正常情况
            else -> sdf.format(endCalendar.time)
        }

        return "$startTimeStr-$endTimeStr"
    }

    // 4. 应用时间到日期
    private fun applyTimeOfDay(
        baseCalendar: Calendar,
        timeStr: String,
        sourceTimeZone: TimeZone
    ): Calendar {
        // 解析小时和分钟
        val parts = timeStr.split(":").map { it.toInt() }
        // Expects "HH:mm"; "9:5" parses as 9 and 5, while non-numeric or missing parts throw,
        // which convertTimeRange turns into "".
        val hour = parts[0]
        val minute = parts[1]

        // 以基准日历的时间创建新日历
        val calendar = Calendar.getInstance(sourceTimeZone).apply {
            timeInMillis = baseCalendar.timeInMillis
        }

        // 设置指定的小时和分钟
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        return calendar
    }

    // 5. 主转换方法
    fun convertTimeRange(baseOffsetStr: String, baseTimeRangeStr: String): String {
        Log.i("convertTimeRange", "baseOffset:$baseOffsetStr,baseTimeRange:$baseTimeRangeStr")
        if (baseOffsetStr.isEmpty() || baseTimeRangeStr.isEmpty()) {
            return ""
        }
        try {
            // 解析参数
            val times = baseTimeRangeStr.split("-")
            // The range is "start-end"; extra parts are ignored, and a missing end throws and
            // returns "".
            val startTimeStr = times[0]
            val endTimeStr = times[1]

            // The offset is in milliseconds, in the form getTimeZoneOffset returns.
            val baseOffsetMillis = baseOffsetStr.toInt()

            // 创建基准时区
            val baseTimeZoneObj: TimeZone = createTimeZoneFromOffset(baseOffsetMillis)

            // 创建UTC参考日历
            val utcCalendar: Calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            // Today's UTC midnight anchors both times; only their clock values matter, since the
            // result prints HH:mm.
            utcCalendar.set(Calendar.HOUR_OF_DAY, 0)
            utcCalendar.set(Calendar.MINUTE, 0)
            utcCalendar.set(Calendar.SECOND, 0)
            utcCalendar.set(Calendar.MILLISECOND, 0)

            // 应用时间到日期
            val startCalendar = applyTimeOfDay(utcCalendar, startTimeStr, baseTimeZoneObj)
            val endCalendar = applyTimeOfDay(utcCalendar, endTimeStr, baseTimeZoneObj)

            // 转换到本地时区
            val localTimeZone = TimeZone.getDefault()
            // Example: offset "28800000" (GMT+8:00) and "22:00-06:00" on a UTC device give start
            // 14:00 and end 22:00 of the day before, so the result is "14:00-22:00".
            val localStart = copyCalendarToZone(startCalendar, localTimeZone)
            val localEnd = copyCalendarToZone(endCalendar, localTimeZone)

            // 格式化结果
            return formatTimeRange(localStart, localEnd)
        } catch (e: Throwable) {
            Log.e("convertTimeRange", "error is ${e.message}")
            return ""
        }
    }

    //获取本地时区Offset
    fun getTimeZoneOffset(): String {
        val timeZone = TimeZone.getDefault()
        // rawOffset excludes daylight saving, e.g. "28800000" for UTC+8 or "-18000000" for UTC-5.
        return timeZone.rawOffset.toString()
    }
}
