/*
 * Settings screen that lets the user turn a daily time window on or off and pick its start and end
 * times. refreshData reads the global and per-user settings and syncs the switch, the time label
 * and the visibility of the time row. Turning the switch on may first go through a security-code
 * dialog, then opens a full-window picker built by showTimePickerDialog. The picker writes the
 * chosen "HH:MM" strings into its own labels, and onSaveClicked validates them before handing
 * "start-end" to the host activity. Cancelling or closing reloads or leaves the page through the
 * host.
 */
package app.talbevo.ui

import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.attach.TalbeVoHost
import app.config.TimeRangeUtils
import app.event.ToastEvent
import app.im.ColorRes2
import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResourceIds
import app.ui.util.ViewUtils
import codec.DimensionHelper
import com.alibaba.fastjson.JSON
import com.contrarywind.adapter.WheelAdapter
import com.contrarywind.view.WheelView
import com.kyleduo.switchbutton.SwitchButton
import im.sdk.manager.AppConfigManager
import im.sdk.manager.PrivateInfoManager
import im.sdk.manager.UserManager
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import ak.im.ui.activity.HasIBaseActivity
import ak.im.ui.activity.IBaseActivity

class TalbeVoFragment : LazyBaseFragment() {

    companion object {
        /**
         * Default window is 23:00 to 08:00, used by the picker when the current label text cannot
         * be parsed.
         */
        private const val DEFAULT_START_HOUR = 23
        private const val DEFAULT_END_HOUR = 8
    }

    var recyclerView: RecyclerView? = null

    /**
     * Both fields stay null until the view stub is inflated, so every use goes through a safe
     * call.
     */
    var timeTxt: TextView? = null
    var clockBtn: SwitchButton? = null

    var timeLayout: View? = null

    override fun getViewStubLayoutResource(): Int = ResourceIds2.fragment_user_work_lock

    /**
     * Wires the back button, the time row and the switch, restyles the title, then fills the
     * controls from stored settings. Listeners are attached before refreshData runs, so
     * refreshData must change the switch without firing its listener.
     */
    override fun onCreateViewAfterViewStubInflated(rootView: View?) {
        rootView?.findViewById<ImageView>(ResourceIds.back)?.setOnClickListener(this::onBackClicked)

        timeLayout = rootView?.findViewById(ResourceIds.layout_sleep_time)
        timeLayout?.setOnClickListener(this::onSleepTimeClicked)

        timeTxt = rootView?.findViewById(ResourceIds.txt_sleep_time)

        clockBtn = rootView?.findViewById(ResourceIds.btn_time)
        clockBtn?.setOnCheckedChangeListener(this::onSwitchChanged)

        // 调整标题位置: 靠左, 垂直居中
        rootView?.findViewById<TextView>(ResourceIds.txt_title)?.run {
            // Assigning a fresh LayoutParams replaces whatever positioning the title had in the
            // layout XML, so only these two rules and the start margin apply.
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.ALIGN_PARENT_START)
                addRule(RelativeLayout.CENTER_VERTICAL)
                marginStart = DimensionHelper.dipToPx(this@TalbeVoFragment.context, 50f)
            }
            layoutParams = params
        }

        // Runs last, so the views looked up above are available to it.
        refreshData()
    }

    /**
     * Closes the page and stops as soon as the global setting's type is non-zero, so the per-user
     * controls are only shown when that type is 0.
     */
    fun refreshData() {
        val globalTalbeVo = AppConfigManager.getInstance().globalTalbeVoData
        if (globalTalbeVo.type != 0) {
            closeTalbeVoPage()
            return
        }
        val userData = UserManager.getInstance().userTalbeVoData
        val isPush = userData.type != 0
        // The no-event setter keeps this sync from reaching onSwitchChanged, which would otherwise
        // save or open the picker.
        clockBtn?.setCheckedImmediatelyNoEvent(isPush)
        Log.debug(TAG, "userData is ${JSON.toJSONString(userData)}")
        // The label text is later parsed back by showTimePickerDialog as "H:M-H:M", so its format
        // has to keep that shape.
        timeTxt?.text = TimeRangeUtils.convertTimeRange(userData.tz, userData.time)
        if (isPush) {
            ViewUtils.visible(timeLayout)
        } else {
            ViewUtils.gone(timeLayout)
        }
    }

    /**
     * Reads the switch's own checked state and ignores the isChecked argument. Turning it off
     * saves at once with push false and an empty time. Turning it on opens the picker, gated by
     * the security-code dialog when the user has no security code and the config supports one.
     */
    private fun onSwitchChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val clockBtn = clockBtn
        if (clockBtn != null) {
            if (!clockBtn.isChecked) {
                saveTalbeVo(false, "")
            } else {
                if (!PrivateInfoManager.instance.isUserSecurityCodeSwitch() && AppConfigManager.getInstance().supportSecurityCode()) {
                    AkeyChatUtils.showSecurityCodeDialog(activity, 1) {
                        Log.debug(TAG, "invoke false")
                        (activity as HasIBaseActivity).iBaseActivity.dismissPGDialog()
                        if (it as Boolean) {
                            ViewUtils.visible(timeLayout)
                            showTimePickerDialog()
                        } else {
                            // A false result from the dialog flips the switch back without firing
                            // this listener again. Nothing is saved in that case.
                            this@TalbeVoFragment.clockBtn?.setCheckedImmediatelyNoEvent(false)
                        }
                        it
                    }
                } else {
                    ViewUtils.visible(timeLayout)
                    showTimePickerDialog()
                }
            }
        } else {
            Log.i(TAG, "clockBtn is null")
        }
    }

    private fun onSleepTimeClicked(view: View) {
        showTimePickerDialog()
    }

    private fun onBackClicked(view: View) {
        closeTalbeVoPage()
    }

    fun showTimePickerDialog() {
        // The hosting activity must implement TalbeVoHost, or this cast throws. The same holds
        // in saveTalbeVo and closeTalbeVoPage.
        val iBaseActivity = (activity as TalbeVoHost).iBase
        val rootView = layoutInflater.inflate(ResourceIds2.date_pick_view_block, null) as ViewGroup
        iBaseActivity.showFullWindowDialog(rootView)
        // Start and end values fall back to the defaults and are overwritten only by a successful
        // parse of the current label. If parsing throws partway, values parsed before the failure
        // keep their parsed numbers.
        var h1 = DEFAULT_START_HOUR
        var m1 = 0
        var h2 = DEFAULT_END_HOUR
        var m2 = 0
        val h_list = ArrayList<String>()
        // Wheel items equal their index, hour i at index i and minute i at index i, so a parsed
        // value can be used directly as currentItem.
        for (i in 0..23) {
            h_list.add(i.toString())
        }
        val m_list = ArrayList<String>()
        for (i in 0..59) {
            m_list.add(if (i < 10) "0$i" else i.toString())
        }

        val hourAdapter = createWheelAdapter(h_list)
        val minuteAdapter = createWheelAdapter(m_list)

        val startTimeTxt = rootView.findViewById<TextView>(ResourceIds.txt_start_time)
        val endTimeTxt = rootView.findViewById<TextView>(ResourceIds.txt_end_time)
        val startLayout = rootView.findViewById<View>(ResourceIds.layout_timepicker_start)
        val endLayout = rootView.findViewById<View>(ResourceIds.layout_timepicker_end)

        // For "23:00-08:00" this splits into "23:00" and "08:00", giving h1=23, m1=0, h2=8, m2=0.
        val timeStr = timeTxt?.text.toString()
        if (timeStr.isNotEmpty()) {
            try {
                val timeList = timeStr.split("-")
                val startTime = timeList[0].split(":")
                val endTime = timeList[1].split(":")
                h1 = startTime[0].toInt()
                m1 = startTime[1].toInt()
                h2 = endTime[0].toInt()
                m2 = endTime[1].toInt()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        // Zero-pads each part so that onSaveClicked and isValidTimeRange see the same "HH:MM" form
        // the wheels produce.
        startTimeTxt.text = "${if (h1 < 10) "0$h1" else h1.toString()}:${if (m1 < 10) "0$m1" else m1.toString()}"
        endTimeTxt.text = "${if (h2 < 10) "0$h2" else h2.toString()}:${if (m2 < 10) "0$m2" else m2.toString()}"

        val wheelHour = rootView.findViewById<WheelView>(ResourceIds.w1)
        wheelHour.adapter = hourAdapter
        wheelHour.currentItem = h1
        wheelHour.setItemsVisible(7)
        wheelHour.setLineSpacingMultiplier(2.4f)
        wheelHour.setTextColorCenter(ColorRes2.time_picker_center_green)
        val wheelMin = rootView.findViewById<WheelView>(ResourceIds.w2)
        wheelMin.setItemsVisible(7)
        wheelMin.setLineSpacingMultiplier(2.4f)
        wheelMin.adapter = minuteAdapter
        wheelMin.currentItem = m1
        wheelMin.setTextColorCenter(ColorRes2.time_picker_center_green)

        val wheelHourEnd = rootView.findViewById<WheelView>(ResourceIds.w1_end)
        wheelHourEnd.adapter = hourAdapter
        wheelHourEnd.currentItem = h2
        wheelHourEnd.setItemsVisible(7)
        wheelHourEnd.setLineSpacingMultiplier(2.4f)
        val wheelMinEnd = rootView.findViewById<WheelView>(ResourceIds.w2_end)
        wheelMinEnd.setItemsVisible(7)
        wheelMinEnd.setLineSpacingMultiplier(2.4f)
        wheelMinEnd.adapter = minuteAdapter
        wheelMinEnd.currentItem = m2

        // Each listener ignores the index it receives and rebuilds the label from both wheels'
        // currentItem, so the hour and the minute stay consistent.
        wheelHour.setOnItemSelectedListener { index ->
            onStartHourSelected(wheelHour, wheelMin, startTimeTxt, index)
        }
        wheelMin.setOnItemSelectedListener { index ->
            onStartMinuteSelected(wheelHour, wheelMin, startTimeTxt, index)
        }
        wheelHourEnd.setOnItemSelectedListener { index ->
            onEndHourSelected(wheelHourEnd, wheelMinEnd, endTimeTxt, index)
        }
        wheelMinEnd.setOnItemSelectedListener { index ->
            onEndMinuteSelected(wheelHourEnd, wheelMinEnd, endTimeTxt, index)
        }
        // Cancel calls refreshData, which restores the switch and the time row from stored user
        // data. A switch turned on without saving therefore goes back to its stored state.
        rootView.findViewById<View>(ResourceIds.btn_cancel).setOnClickListener { onCancelClicked(iBaseActivity, this, it) }
        rootView.findViewById<View>(ResourceIds.btn_start_time).setOnClickListener { showStartTimeMode(startLayout, endLayout, it) }
        rootView.findViewById<View>(ResourceIds.btn_end_time).setOnClickListener { showEndTimeMode(startLayout, endLayout, it) }
        // Saving reads the two labels rather than the wheels.
        rootView.findViewById<View>(ResourceIds.btn_sure).setOnClickListener { onSaveClicked(startTimeTxt, endTimeTxt, this, iBaseActivity, it) }
    }

    private fun showStartTimeMode(startLayout: View, endLayout: View, view: View) {
        ViewUtils.visible(startLayout)
        ViewUtils.gone(endLayout)
    }

    private fun showEndTimeMode(startLayout: View, endLayout: View, view: View) {
        ViewUtils.gone(startLayout)
        ViewUtils.visible(endLayout)
    }

    /**
     * Shows a toast and keeps the dialog open when the range is invalid. Otherwise it closes the
     * dialog and saves "start-end", for example "23:00-08:00", with push true.
     */
    private fun onSaveClicked(startTimeTxt: TextView, endTimeTxt: TextView, fragment: TalbeVoFragment, iBaseActivity: IBaseActivity, view: View) {
        val startTimeStr = startTimeTxt.text.toString()
        val endTimeStr = endTimeTxt.text.toString()

        if (startTimeStr.isNullOrEmpty() || endTimeStr.isNullOrEmpty()) {
            return
        }
        val valid = fragment.isValidTimeRange(startTimeStr, endTimeStr)
        if (!valid) {
            val string = ResourceUtils.getString(
                fragment.context, StringResourceIds.lng_nicklock_setting_timepicker_error_alert
            )
            fragment.showToast(string)
        } else {
            iBaseActivity.dismissFullWindowDialog()
            val timeStr = String.format("%s-%s", startTimeStr, endTimeStr)
            fragment.saveTalbeVo(true, timeStr)
        }
    }

    /**
     * Hands the time and the flag to the host. After a switch-off, the switch is re-read from
     * stored user data, so it only stays off if the stored type is 0 at that point.
     */
    private fun saveTalbeVo(push: Boolean, timeStr: String) {
        (activity as TalbeVoHost).changeNightData(timeStr, push)
        if (!push) {
            val userTalbeVoData = UserManager.getInstance().userTalbeVoData
            val isPush = userTalbeVoData.type != 0
            clockBtn?.setCheckedImmediatelyNoEvent(isPush)
        }
    }

    /**
     * The four wheel handlers share one formatting rule: h=7, m=5 gives "07:05".
     */
    private fun onStartHourSelected(wheelHour: WheelView, wheelMin: WheelView, startTimeTxt: TextView, index: Int) {
        val h = wheelHour.currentItem
        val m = wheelMin.currentItem
        val timeStr = String.format("%s:%s", if (h < 10) "0$h" else h, if (m < 10) "0$m" else m)
        startTimeTxt.text = timeStr
    }

    private fun onEndHourSelected(wheelHour: WheelView, wheelMin: WheelView, endTimeTxt: TextView, index: Int) {
        val h = wheelHour.currentItem
        val m = wheelMin.currentItem
        val timeStr = String.format("%s:%s", if (h < 10) "0$h" else h, if (m < 10) "0$m" else m)
        endTimeTxt.text = timeStr
    }

    private fun onStartMinuteSelected(wheelHour: WheelView, wheelMin: WheelView, startTimeTxt: TextView, index: Int) {
        val h = wheelHour.currentItem
        val m = wheelMin.currentItem
        val timeStr = String.format("%s:%s", if (h < 10) "0$h" else h, if (m < 10) "0$m" else m)
        startTimeTxt.text = timeStr
    }

    private fun onEndMinuteSelected(wheelHour: WheelView, wheelMin: WheelView, endTimeTxt: TextView, index: Int) {
        val h = wheelHour.currentItem
        val m = wheelMin.currentItem
        val timeStr = String.format("%s:%s", if (h < 10) "0$h" else h, if (m < 10) "0$m" else m)
        endTimeTxt.text = timeStr
    }

    /**
     * Converts both times to minutes since midnight and treats the end as the next day only when
     * its hour is smaller. For 23:00-08:00, 1380 vs 480+1440=1920 gives a span of 540, which is
     * valid. For 08:30-08:10 the hours match, so there is no wrap, the end comes before the start,
     * and the range is invalid. Equal times are invalid.
     */
    private fun isValidTimeRange(startTimeStr: String, endTimeStr: String): Boolean {
        val startTime = startTimeStr.split(":")
        val endTime = endTimeStr.split(":")
        val h1 = startTime[0].toInt()
        val m1 = startTime[1].toInt()
        val h2 = endTime[0].toInt()
        val m2 = endTime[1].toInt()
        var sMinValue = h1 * 60 + m1
        var eMinValue = h2 * 60 + m2
        if (h2 < h1) {
            eMinValue += 60 * 24  //  结束时间比开始时间小, 则是跨天的
        }
        // Upper limit of 1380 minutes: 08:00-07:30 wraps to a span of 1410 and is rejected.
        val dayMinDiff = 60 * 23
        val irregularTime = dayMinDiff
        // 开始时间必须在结束时间之前, 而且跨度不能大于23小时
        return sMinValue < eMinValue && eMinValue - sMinValue <= irregularTime
    }

    /**
     * Shows the toast by posting a ToastEvent on the event bus, not by calling Android's Toast
     * directly.
     */
    override fun showToast(s: String) { EventBusHelper.sendEvent(ToastEvent.newToastEvent(s)) }

    /**
     * Read-only adapter over the given list. indexOf returns -1 for a missing item, and getItem
     * throws outside 0 until size.
     */
    private fun createWheelAdapter(h_list: ArrayList<String>): WheelAdapter<String> = object : WheelAdapter<String> {
        override fun getItemsCount(): Int = h_list.size

        override fun indexOf(p0: String): Int = h_list.indexOf(p0)

        override fun getItem(p0: Int): String = h_list[p0]

    }

    /**
     * Receives the fragment explicitly because it is called from a click lambda that passes this.
     */
    private fun onCancelClicked(iBaseActivity: IBaseActivity, fragment: TalbeVoFragment, view: View) {
        iBaseActivity.dismissFullWindowDialog()
        fragment.refreshData()
    }

    /**
     * The host activity decides how the fragment is removed.
     */
    private fun closeTalbeVoPage() {
        (activity as TalbeVoHost).closeFragment(this)
    }

}
