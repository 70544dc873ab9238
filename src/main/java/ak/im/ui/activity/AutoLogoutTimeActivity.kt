/*
 * Shows five auto-logout time choices and marks the one stored in UserManager.autoCancelTime()
 * with green text and a visible check image. A row tap returns that row's code (0–4) to the caller
 * in the "time_option" extra with RESULT_OK, then closes the screen. When AppConfigManager reports
 * auto-cancel as active, every row is drawn gray and taps only raise a toast; in server-off mode a
 * dialog is shown instead. The activity listens on EventBus from onCreate to onDestroy, so an
 * AutoCancelChangedEvent redraws the rows.
 */
package ak.im.ui.activity

import app.im.R
import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.ResourceUtils
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.core.content.ContextCompat
import app.binding.AutoLogoutTimeBinding
import app.event.AutoCancelChangedEvent
import app.event.ToastEvent
import app.ui.util.gone
import app.ui.util.visible
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Description  : 自动注销时间
 */
class AutoLogoutTimeActivity : SwipeBackActivity() {
    /**
     * Assigned in onCreate before initView and initData run; as a lateinit it throws if read
     * before that.
     */
    private lateinit var binding: AutoLogoutTimeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // A window feature must be requested before any content is added, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        iBaseActivity.requestFullScreenAndLayoutStable(true)
        super.onCreate(savedInstanceState)
        binding = AutoLogoutTimeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // With this set, BaseActivity.onResume skips refreshTitleAndStatusBar1 for this screen.
        doNotRefreshTitle = true
        // Registered only after binding is assigned, because the subscriber calls initData, which
        // reads the views.
        EventBusHelper.register(this)
        initView()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    /**
     * Resets all five rows to the base color and hides every image, then highlights just the row
     * whose code matches autoCancelTime(). The reset matters because this also runs on every
     * AutoCancelChangedEvent, and it clears the old highlight. For example, a stored value of 2
     * turns txt6 green and shows image6. A value outside 0–4 leaves no row highlighted.
     */
    private fun initData() {
        // The gray used while auto-cancel is active matches returnTimeOption, which refuses all
        // selections in that state.
        val enableColor = if (AppConfigManager.getInstance().isAutoCancel) {
            R.color.bonchat_enable_gray
        } else {
            R.color.bonchat_text_black
        }

        val intColor = ContextCompat.getColor(this, enableColor)
        binding.txt1.setTextColor(intColor)
        binding.txt3.setTextColor(intColor)
        binding.txt6.setTextColor(intColor)
        binding.txt12.setTextColor(intColor)
        binding.txt24.setTextColor(intColor)
        binding.image1.gone()
        binding.image3.gone()
        binding.image6.gone()
        binding.image12.gone()
        binding.image24.gone()
        when (UserManager.getInstance().autoCancelTime()) {
            AUTO_CANCEL_TIME_NEVER -> {
                binding.txt1.setTextColor(ContextCompat.getColor(this, R.color.main_green))
                binding.image1.visible()
            }

            AUTO_CANCEL_TIME_1DAY -> {
                binding.txt3.setTextColor(ContextCompat.getColor(this, R.color.main_green))
                binding.image3.visible()
            }

            AUTO_CANCEL_TIME_1WEEK -> {
                binding.txt6.setTextColor(ContextCompat.getColor(this, R.color.main_green))
                binding.image6.visible()
            }

            AUTO_CANCEL_TIME_1MONTH -> {
                binding.txt12.setTextColor(ContextCompat.getColor(this, R.color.main_green))
                binding.image12.visible()
            }

            AUTO_CANCEL_TIME_OTHER -> {
                binding.txt24.setTextColor(ContextCompat.getColor(this, R.color.main_green))
                binding.image24.visible()
            }
        }
    }

    /**
     * The row names do not match the codes: layout1→0 (never), layout3→1 (one day), layout6→2 (one
     * week), layout12→3 (one month), layout24→4 (other).
     */
    private fun initView() {
        binding.btnBack.setOnClickListener { this.onBackClicked(it) }
        binding.layout1.setOnClickListener { this.selectNeverOption(it) }
        binding.layout3.setOnClickListener { this.selectOneDayOption(it) }
        binding.layout6.setOnClickListener { this.selectOneWeekOption(it) }
        binding.layout12.setOnClickListener { this.selectOneMonthOption(it) }
        binding.layout24.setOnClickListener { this.selectCustomOption(it) }
    }

    /**
     * The checks run in order: server-off mode shows a dialog and returns first. Auto-cancel then
     * raises a toast and returns. Only when neither applies is a result set and the activity
     * finished.
     */
    private fun returnTimeOption(timeOption: Int) {
        if(AppConfigManager.getInstance().isOffServerModel){
            AkeyChatUtils.showServerOffDialog(this)
            return
        }
        if (AppConfigManager.getInstance().isAutoCancel) {
            EventBusHelper.sendEvent(
                ToastEvent.newToastEvent(
                    ResourceUtils.getString(
                        this,
                        R.string.lng_deactivate_account_auto_set_error_alert
                    )
                )
            )
            return
        }
        val resultIntent = Intent()
        // The code sent back is the same constant that initData compares against autoCancelTime().
        resultIntent.putExtra("time_option", timeOption)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Finishes without setResult, so the caller receives the default RESULT_CANCELED.
     */
    private fun onBackClicked(v: View) {
        finish()
    }

    private fun selectNeverOption(v: View) {
        returnTimeOption(AUTO_CANCEL_TIME_NEVER)
    }

    private fun selectOneDayOption(v: View) {
        returnTimeOption(AUTO_CANCEL_TIME_1DAY)
    }

    private fun selectOneWeekOption(v: View) {
        returnTimeOption(AUTO_CANCEL_TIME_1WEEK)
    }

    private fun selectOneMonthOption(v: View) {
        returnTimeOption(AUTO_CANCEL_TIME_1MONTH)
    }

    private fun selectCustomOption(v: View) {
        returnTimeOption(AUTO_CANCEL_TIME_OTHER)
    }

    /**
     * Runs on the main thread because initData changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: AutoCancelChangedEvent) {
        this.initData()
    }

    /**
     * Each constant is both the value compared with the stored auto-cancel time and the value sent
     * back to the caller.
     */
    companion object {
        private const val AUTO_CANCEL_TIME_NEVER = 0
        private const val AUTO_CANCEL_TIME_1DAY = 1
        private const val AUTO_CANCEL_TIME_1WEEK = 2
        private const val AUTO_CANCEL_TIME_1MONTH = 3
        private const val AUTO_CANCEL_TIME_OTHER = 4
    }
}
