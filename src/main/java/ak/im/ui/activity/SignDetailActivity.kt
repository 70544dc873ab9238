/*
 * Shows one user's sign-in history in a group and lets the current user sign in from it. onCreate
 * resolves the user from the "name" extra and stores the "groupName" extra, then initData sets up
 * the header, calendar and buttons before loadSignRecords fetches records on a worker thread. Back
 * on the UI thread, showSignRecord hands the records to markSignDays, which fills the shared date
 * map, this month's count, today's sign-in time and the earliest month. scrollMonth later uses
 * that earliest month as its lower bound. Signing in follows the same worker-then-UI-thread path
 * through signInAsync and handleSignInResult, which updates the map and counters in place.
 */
package ak.im.ui.activity

import app.im.ColorRes2
import app.im.DrawableResources2
import app.im.StringResourceIds
import ak.im.module.Group
import ak.im.module.User
import im.sdk.manager.GlideImageManager
import im.sdk.manager.GroupManager
import im.sdk.manager.GroupSignManager
import im.sdk.manager.UserManager
import im.utils.Log
import im.utils.ResourceUtils
import im.utils.TimeUtils
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.core.content.ContextCompat
import codec.SystemUtils
import com.asim.protobuf.Akeychat
import app.binding.SignDetailBinding
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import app.ui.util.gone
import app.ui.util.visible
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * Screen state is filled in two passes: initData sets defaults from the calendar view, then
 * markSignDays adjusts them from server records.
 */
class SignDetailActivity : SwipeBackActivity() {
    /**
     * Falls back to an empty User when the name lookup returns null.
     */
    lateinit var user: User

    /**
     * 是否是自己
     */
    private var isSelf = false
    /**
     * Simple group name from the intent, or "" when absent; used both for the local group lookup
     * and as the key for server calls.
     */
    lateinit var groupName: String
    /**
     * Year and 1-based month currently shown in the header; only scrollMonth changes them after
     * initData.
     */
    private var displayYear = 0
    private var displayMonth = 0
    /**
     * Earliest year and month the user may scroll back to; starts at the current month and is
     * lowered by markSignDays to the month of the oldest record.
     */
    private var minYear = 0
    private var minMonth = 0
    /**
     * Millisecond timestamp of a record falling on today, used for the displayed sign-in time.
     */
    private var todaySigninTime: Long = 0
    /**
     * Counts records in the current month; markSignDays adds to it without resetting it first.
     */
    private var monthSignCount = 0
    /**
     * Marked calendar dates keyed by the scheme calendar's string form, so records whose dates
     * give the same key overwrite one another.
     */
    lateinit var map: HashMap<String, com.haibin.calendarview.Calendar>

    /**
     * 标记今天是否已经签到
     */
    private var signedToday = false

    /**
     * 标记是否从排行榜界面跳转过来
     */
    var from = false


    private lateinit var binding: SignDetailBinding
    val TAG = "SignDetailActivity"
    /**
     * The window feature is requested before super.onCreate and setContentView, because Android
     * rejects feature requests after content is set. initData must run before loadSignRecords,
     * since the result handler relies on isSelf, from and the map.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = SignDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val name = intent.getStringExtra("name")
       groupName= intent.getStringExtra("groupName")?:""
        user = UserManager.getInstance().getUserInfoByName(name) ?: User()//获取用户信息
        isSelf = UserManager.getInstance().isUserMebyJID(user.jid)
        initData()
        loadSignRecords()
    }



    /**
     * The view must hold a plain integer, for example "4" becomes "5". toInt throws on any other
     * text.
     */
    private fun incrementCount(view: TextView) {
        view.text = (view.text.toString().toInt() + 1).toString()
    }


    private fun initData() {
        binding.titleBack.setOnClickListener(this::onBackClick)
        GlideImageManager.getInstance().displayUserAvatar(user, binding.headUser)
        binding.userName.text = user.nickName
        binding.userNumber.text = user.akeyId
        // Swiping months is turned off so that only scrollMonth moves the calendar, keeping
        // displayYear and displayMonth in step with the view.
        binding.calendarView.setMonthViewScrollable(false)
        displayYear = binding.calendarView.curYear
        displayMonth = binding.calendarView.curMonth
        minYear = binding.calendarView.curYear
        minMonth = binding.calendarView.curMonth
        // getMonthAbbreviation takes a 0-based month, hence displayMonth - 1. Other languages use
        // a formatted string resource with year and 1-based month.
        binding.calendarTime.text = if (SystemUtils.getLanguage() == "en")
            "${TimeUtils.getMonthAbbreviation(displayMonth - 1)},${displayYear}"
        else ResourceUtils.getString(context, StringResourceIds.sign_detail_date, binding.calendarView.curYear, binding.calendarView.curMonth)
        binding.lastMonth.setOnClickListener(this::onPrevClick)
        binding.nextMonth.setOnClickListener(this::onNextClick)
        binding.signButton.setOnClickListener(this::onSignClick)
        map = HashMap()
        // Without a local group the screen closes. The return skips the rank setup and the
        // visibility rules below.
        val groupInDB = GroupManager.getInstance().getGroupBySimpleName(groupName)
        if (groupInDB == null) {
            finish()
            Log.d(TAG, "group is null  finished")
            return
        }
        //设置排行榜
        binding.rank.setOnClickListener { onRankClick(groupInDB, it) }
        //条件1-公开  条件2-群主
        val condition1 = groupInDB.isPublicOfSign() || groupInDB.isOwner(UserManager.getInstance().userMe.jid)
        when (condition1) {
            false -> binding.rank.gone()
            true -> binding.rank.visible()
        }
        // The rank screen and this screen recognise each other by the hash code of the caller's
        // class passed in the "from" extra, as onRankClick does in the other direction.
        from = intent.getIntExtra("from", 0) == SignRankListActivity::class.hashCode()
        // Coming from the rank list shows a read-only profile: the user number is shown, and
        // signing in and the rank link are hidden.
        if (from) {
            binding.rank.gone()
            binding.one.visible()
            binding.userNumber.visible()
            binding.signButton.gone()
            binding.signTime.gone()
        } else {
            binding.one.gone()
            binding.userNumber.gone()
            binding.signButton.visible()
        }
    }

    /**
     * Orders records by ascending sign-in timestamp.
     */
    class SigninTimeAscComparator : Comparator<Akeychat.MucSignInUserRecord> {
        override fun compare(o1: Akeychat.MucSignInUserRecord, o2: Akeychat.MucSignInUserRecord): Int {
            return compareValues(o1.signinTime, o2.signinTime)
        }
    }

    class SigninTimeOrderComparator : Comparator<Akeychat.MucSignInUserRecord> {
        override fun compare(o1: Akeychat.MucSignInUserRecord, o2: Akeychat.MucSignInUserRecord): Int {
            return compareValues(o1.signinTime, o2.signinTime)
        }
    }


    /**
     * 在日历上面标记已经签到的日期
     * @param list 服务器返回的签到记录
     */
    private fun markSignDays(list: List<Akeychat.MucSignInUserRecord>) {
        // One Calendar instance is reused, reset from each record's timestamp.
        val calendar = Calendar.getInstance()
        // Ascending order makes the last record on today set todaySigninTime and leaves the oldest
        // record at index 0.
        val list2 = list.sortedWith(SigninTimeAscComparator())
        //遍历服务器返回的签到日期
        list2.forEach { record ->
            //分别获取年月日
            calendar.time = Date(record.signinTime)
            // Calendar.MONTH is 0-based while the calendar view's curMonth is 1-based, hence the +
            // 1.
            val month = calendar.get(Calendar.MONTH) + 1
            //计算本月已经签到的天数数据
            if (month == binding.calendarView.curMonth && calendar.get(Calendar.YEAR) == binding.calendarView.curYear) {
                monthSignCount++
            }
            //获取年份
            val year = calendar.get(Calendar.YEAR)
            //年份如果与本月年份相同
            if (year == binding.calendarView.curYear) {
                //月份如果与本月月份相同
                if ((calendar.get(Calendar.MONTH) + 1) == binding.calendarView.curMonth) {
                    //日期如果与本月日期相同
                    if (calendar.get(Calendar.DAY_OF_MONTH) == binding.calendarView.curDay) {
                        //标记今天已经签到
                        signedToday = true
                        //这些日期中最后一天(时间戳)的同时也是用户今天的签到时间
                        todaySigninTime = record.signinTime
                    }
                }
            }
            // Each record date becomes a marked scheme date regardless of year or month.
            val schemeCalendar = createScheme(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
            map[schemeCalendar.toString()] = schemeCalendar

        }
        list2.sortedWith(SigninTimeOrderComparator())
        // showSignRecord returns early on an empty list, so index 0 exists and holds the oldest
        // record.
        calendar.time = Date(list2[0].signinTime)
        // For example, an oldest record in month 11 of the previous year lets scrollMonth go back
        // to that month.
        minMonth = calendar.get(Calendar.MONTH) + 1
        minYear = calendar.get(Calendar.YEAR)


    }

    /**
     * 加载签到记录
     */
    private fun loadSignRecords() {
        // The progress dialog opened here is closed by showSignRecord.
        iBaseActivity.showPGDialog("")
        doAsync {
            fetchSignRecord()
        }
    }

    /**
     * 获取服务器上的签到记录
     */
    private fun AnkoAsyncContext<SignDetailActivity>.fetchSignRecord() {
        // Blocking server call made off the main thread; it may return null.
        val result = GroupSignManager.getInstance().getSingleSignDataFromServer(groupName, user.name)
        // Anko's uiThread runs the block only while the activity is still referenced, posting the
        // result to the main thread.
        uiThread {
            showSignRecord(result)
        }
    }

    /**
     * 显示签到记录
     */
    private fun showSignRecord(response: Akeychat.MucSignInRecordResponse?) {
        // Dismissed first so the dialog closes on every exit path, including a null response.
        iBaseActivity.dismissPGDialog()
        if (response == null) {
            Log.d(TAG, "response is null")
            return
        }
        // Return code 0 means success. Any other code shows the server's description as a toast.
        val code: Int = response.result.returnCode
        if (code == 0) {
            val recordList: List<Akeychat.MucSignInUserRecord>? = response.recordList
            // With no records, the counters, calendar marks and button state stay as initData left
            // them.
            if (recordList.isNullOrEmpty()) {
                //未加载数据
                return
            }
            // Must run before setSchemeDate and the month count, because it fills map and
            // monthSignCount.
            markSignDays(response.recordList)
            binding.signContinu.text = response.continuousSigninCount.toString()
            binding.signCumulative.text = response.allSigninCount.toString()
            binding.calendarView.setSchemeDate(map)
            // 本月已经签到  设置签到次数
            binding.signCurrent.text = monthSignCount.toString()
            //如果是自己且不是从排行榜过来，就显示签到时间，签到按钮的置灰逻辑
            if (isSelf && !from) {
                // Already signed in today: the button is disabled and greyed, and today's time is
                // shown.
                if (signedToday) {
                    binding.signButton.isEnabled = false
                    binding.signButton.setTextColor(ContextCompat.getColor(this, ColorRes2.black_33))
                    binding.signButton.setBackgroundResource(DrawableResources2.btn_gray_rectangle_sign)
                    binding.signButton.text = ResourceUtils.getString(context, StringResourceIds.group_sign_in_today)
                    val hm = TimeUtils.getHM(todaySigninTime)
                    binding.signTime.text = ResourceUtils.getString(context, StringResourceIds.sign_detail_time, hm)
                    binding.signTime.visible()
                } else {
                    binding.signButton.isEnabled = true
                    binding.signButton.setTextColor(ContextCompat.getColor(this, ColorRes2.white))
                    binding.signButton.setBackgroundResource(DrawableResources2.btn_positive_selector)
                    binding.signTime.gone()
                }
            }
        } else {
            getIBaseActivity().showToast(response.result.description)
        }
    }

    private fun onBackClick(v: View) {
        finish()
    }

    private fun onPrevClick(n: View) {
        scrollMonth(-1)
    }

    private fun onNextClick(n: View) {
        scrollMonth(1)
    }

    /**
     * 签到按钮所触发的动作
     */
    private fun onSignClick(n: View) {
        signIn2(groupName, false)
    }

    /**
     * 排行榜按钮所触发的动作
     */
    private fun onRankClick(group: Group, v: View) {
        val intent = Intent(this, SignRankListActivity::class.java)
        intent.putExtra("aim_group", group.name)
        intent.putExtra("from", SignDetailActivity::class.hashCode())
        startActivity(intent)
    }

    private fun createScheme(year: Int, month: Int, day: Int): com.haibin.calendarview.Calendar {
        val calendar = com.haibin.calendarview.Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        return calendar
    }


    /**
     * Wraps the month across years. For example, month 12 with delta +1 becomes month 1 of the
     * next year.
     */
    private fun scrollMonth(delta: Int) {
        var toMonth = displayMonth + delta
        var toYear = displayYear
        if (toMonth > 12) {
            toMonth = 1
            toYear++
        } else if (toMonth <= 0) {
            toMonth = 12
            toYear--
        }
        Log.d(TAG, "to month: $toMonth  to  year: $toYear\n  minYear: $minYear  minMonth: $minMonth")
        //年月一起比较，跨年翻页时范围判断才正确
        val toIndex = toYear * 12 + toMonth
        // The lower bound is the oldest record's month and the upper bound is the current month.
        // Out of range, nothing changes.
        if (toIndex < minYear * 12 + minMonth) return
        if (toIndex > binding.calendarView.curYear * 12 + binding.calendarView.curMonth) return
        binding.calendarTime.text = if (SystemUtils.getLanguage() == "en")
            "${TimeUtils.getMonthAbbreviation(toMonth - 1)},${toYear}"
        else ResourceUtils.getString(context, StringResourceIds.sign_detail_date, toYear, toMonth)
        // The view moves one page in the same direction, and the state is updated only after this
        // step.
        if (delta < 0)
            binding.calendarView.scrollToPre()
        else
            binding.calendarView.scrollToNext()
        displayMonth = toMonth
        displayYear = toYear
    }


    /**
     * Starts the sign-in request for the given group on a worker thread, passing fake through to
     * the manager.
     */
    private fun signIn2(name: String, fake: Boolean) {
        doAsync {
            signInAsync(name, fake)
        }
    }

    /**
     * 签到请求在子线程执行，然后返回结果
     */
    private fun AnkoAsyncContext<SignDetailActivity>.signInAsync(
        name: String,
        fake: Boolean
    ) {
        // A null response only shows a failure toast, and the screen stays unchanged.
        val response = GroupSignManager.getInstance().signIn(name, fake)
        if (response == null) {
            iBaseActivity.showToast(ResourceUtils.getString(iBaseActivity.context, StringResourceIds.group_sign_in_failed))
            return
        }
        uiThread {
            handleSignInResult(response)
        }
    }

    /**
     * 签到请求返回后，在UI所处线程执行
     */
    private fun handleSignInResult(response: Akeychat.MucSignInResponse) {
        // On success, today is marked, the button is locked, the time is shown and the counters
        // are updated locally without a reload.
        if (response.result.returnCode == 0) {
            iBaseActivity.showToast(ResourceUtils.getString(iBaseActivity.context, StringResourceIds.group_sign_in_success))
            //在日历上标记签到日期
            val curYear = binding.calendarView.curYear
            val curMonth = binding.calendarView.curMonth
            // Today is added to the existing map and the whole map is reapplied, so earlier marks
            // stay visible.
            val schemeCalendar = createScheme(curYear, curMonth, binding.calendarView.curDay)
            map[schemeCalendar.toString()] = schemeCalendar
            binding.calendarView.setSchemeDate(map)
            //设置签到按钮状态和时间显示
            binding.signButton.isEnabled = false
            binding.signButton.setTextColor(ContextCompat.getColor(this, ColorRes2.black_33))
            binding.signButton.setBackgroundResource(DrawableResources2.btn_gray_rectangle_sign)
            binding.signButton.text = ResourceUtils.getString(context, StringResourceIds.group_sign_in_today)
            binding.signTime.visible()
            //获取签到时间并显示
            val sign_time: String = TimeUtils.getDate(response.signinTime, ResourceUtils.getString(context, StringResourceIds.yyyy_mm_dd_hh_mm))
            val arr = sign_time.split(" ")[1]
            binding.signTime.text = ResourceUtils.getString(context, StringResourceIds.sign_detail_time, arr)
            // Adds one to each displayed counter, relying on the numeric texts set by
            // showSignRecord.
            incrementCount(binding.signContinu)
            incrementCount(binding.signCurrent)
            incrementCount(binding.signCumulative)
        } else {
            iBaseActivity.showToast(response.result.description)
        }
    }
}
