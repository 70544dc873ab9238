package ak.im.module

import app.im.StringResourceIds
import com.contrarywind.interfaces.IPickerViewData
import im.utils.ResourceUtils
import im.utils.TimeUtils
import android.content.Context
import java.util.Calendar

/**
 * 月份选择
 */
class DatePickItem : IPickerViewData {

    /**
     * Must be set before getPickerViewText, or lateinit access throws.
     */
    lateinit var context: Context

    var year: Int = 0
    var month: Int = 0
    var day: Int = 0
    var hour: Int = 0

    override fun getPickerViewText(): String {
        val instance = Calendar.getInstance()
        // Calendar months are zero-based and month is passed as is, so month 0 sets Calendar index
        // 0. Time-of-day stays at now.
        instance.set(year, month, day)

        return TimeUtils.date2Str(instance.time,
                ResourceUtils.getString(context, StringResourceIds.pick_month_format))
    }

}
