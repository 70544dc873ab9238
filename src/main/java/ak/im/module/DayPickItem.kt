/*
 * Builds the day label for a picker, showing the today string when the item's year, month and day
 * match the stored current date, and the day format otherwise.
 */
package ak.im.module

import app.im.StringResourceIds
import com.contrarywind.interfaces.IPickerViewData
import im.utils.ResourceUtils
import im.utils.TimeUtils
import android.content.Context

/**
 * 日期选择
 */
class DayPickItem : IPickerViewData {

    lateinit var context: Context
    var currentYear: Int = 0
    var currentMonth: Int = 0
    var day: Int = 0

    companion object {
        /**
         * Read once when the companion loads, so "today" stays fixed for the rest of the process;
         * the !! throws if TimeUtils returns null.
         */
        val dateInt: IntArray = TimeUtils.getYearMonthDayHour(TimeUtils.getRightTime())!!
    }

    override fun getPickerViewText(): String {
        return if (dateInt[0] == currentYear && dateInt[1] == currentMonth && dateInt[2] == day) {
            ResourceUtils.getString(context, StringResourceIds.today)!!
        } else {
            ResourceUtils.getString(context, StringResourceIds.pick_day_format, day)!!
        }

    }

}
