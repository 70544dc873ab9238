package ak.im.modules.dlp

import ak.im.ui.activity.CustomSelectableActivity
import ak.im.ui.activity.SwipeBackActivity
import im.utils.EventBusHelper
import im.utils.Log
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.binding.DlpSettingBinding
import app.event.DlpInfoEvent
import app.ui.util.ViewUtils

/**
 * DLP setting page.
 * Note: in view mode the confirm button is hidden.
 */
class DLPSettingActivity : SwipeBackActivity() {
    private lateinit var binding: DlpSettingBinding
    companion object {
        fun start(activity: Activity){
            val intent = Intent(activity,DLPSettingActivity::class.java)
            activity.startActivity(intent)
        }
    }

    private fun init() {
        this.initView()
        this.initListeners()
    }

    private fun initView() {
        binding.titleBackText.setOnClickListener { onBackPressed() }
        // With at most one server area there is nothing to choose, so the area row is hidden.
        if(DLPManager.getServerAreaList().size <= 1)
            ViewUtils.gone(binding.securityArea)
        // View mode has no confirm button, so no DlpInfoEvent is sent from this page.
        if(isShowMode())
            ViewUtils.gone(binding.confirmSendBtn)
    }

    /**
     * Each key passed to CustomSelectableActivity decides which option list it shows.
     */
    private fun initListeners() {
        binding.securityLevelText.setOnClickListener {
            // to custom select activity to select level.
            CustomSelectableActivity.start(this,"dlp_level_set")
        }
        binding.securityAreaText.setOnClickListener {
            // to custom select activity to show area select
            CustomSelectableActivity.start(this,"dlp_area_set")
        }
        binding.securityPeopleText.setOnClickListener {
            // to custom activity to select the users who can access dlp
            DLPLimitSettingActivity.start(this)
        }
        binding.securityClientText.setOnClickListener {
            // to custom select activity to define which device types can access DLP
            CustomSelectableActivity.start(this,"dlp_device_type_set")
        }
        // Sends the current DLP info as an event; the page closes whether or not info exists, and
        // a null only logs an error.
        binding.confirmSendBtn.setOnClickListener {
            val info = DLPManager.getInstance().mDLPConfigExtraInfo?.dlpInfo
            if(info != null)
                EventBusHelper.sendEvent(DlpInfoEvent(info))
            else
                Log.e("DLPSettingActivity","dlp info should not be nul")
            finish()
        }
    }

    /**
     * True only for DLPModeEnum.VIEW_MODE; every other mode counts as editable.
     */
    fun isShowMode(): Boolean {
        return DLPManager.getInstance().mCurrentMode == DLPModeEnum.VIEW_MODE
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DlpSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

}
