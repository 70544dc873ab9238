/*
 * Displays this box's license and member details, plus a badge of pending connection requests to
 * other boxes. Box details come from AppConfigManager.getBoxInfo, which is fetched on the io
 * scheduler and delivered on the main thread. handleBoxInfo then fills the views through setData
 * on success, or shows the returned description as a toast otherwise. The fetch runs at creation
 * and again whenever a BoxEvent or BoxSyncEvent reaches the event bus. refreshPaoPoUI runs after
 * every fetch result, errors included, and on each resume.
 */
package ak.im.ui.activity

import app.binding.BoxtalkManageBinding
import app.event.BoxEvent
import app.event.BoxSyncEvent
import app.ui.util.gone
import app.ui.util.visible
import app.im.StringResourceIds
import ak.im.module.BoxInfoBean
import im.sdk.manager.AppConfigManager
import im.utils.DateFormatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BoxTalkManageActivity : BoxTalkManagerBaseActivity() {
    private lateinit var binding: BoxtalkManageBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding= BoxtalkManageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.mIVBack.setOnClickListener { onBackClick(it) }
        //管理成员
        binding.manageMember.setOnClickListener { onListClick(it) }
        //添加成员
        binding.addMember.setOnClickListener { onLoginClick(it) }
        binding.addMember.visibility = View.VISIBLE
        // Registration lets the two @Subscribe handlers below receive bus events on the main
        // thread, and each of them refetches box info.
        EventBusHelper.register(this)
        getBoxInfo()
        binding.manageOtherBox.setOnClickListener { onAddBoxClick(it) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: BoxEvent) {
        getBoxInfo()
    }

    private fun onBackClick(v: View?) {
        finish()
    }

    private fun onListClick(v: View?) {
        startActivity(Intent(this, BoxTalkManageListActivity::class.java))
    }

    private fun onLoginClick(v: View?) {
        intent = Intent()
        intent.action = Intent.ACTION_VIEW

        // Overwrites the activity's intent field with an ACTION_VIEW intent for the m5MBase
        // address plus the login path, so the system chooses whichever app handles that URI.
        intent.data = Uri.parse(AppConfigManager.getInstance().m5MBase + "/app/userLogin")
        startActivity(intent)
    }

    @SuppressLint("CheckResult")
    fun getBoxInfo() {
        // The returned Disposable is discarded, hence the CheckResult suppression, and results are
        // observed on the main thread so the handlers can update views directly.
        AppConfigManager.getInstance().getBoxInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { boxInfoBean ->
                    handleBoxInfo(boxInfoBean)
                },
                { e -> handleError(e) })
    }

    private fun handleBoxInfo(boxInfoBean: BoxInfoBean) {
        // A return_code of 0 means success. Any other code only shows the server's description,
        // leaving the previously displayed values in place.
        if (boxInfoBean.return_code == 0) {
            val server_info = boxInfoBean.server_info
            //盒子信息刷新
            setData(server_info)
        } else {
            iBaseActivity.showToast(boxInfoBean.description)
        }
        refreshPaoPoUI()
    }
    private fun handleError(e: Throwable) {
        Log.e("BoxTalkManageActivity", e.message)
        e.printStackTrace()
        refreshPaoPoUI()
    }


    @SuppressLint("SetTextI18n")
    fun setData(data: BoxInfoBean.Server_info) {
        binding.boxId.text = data.server_id
        val time =
            if (data.license_endtime == 4102415999000L) {
                "永久"
            } else {
                try {
                    DateFormatUtils.formatDate(data.license_endtime)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.i("BoxTalkManageActivity", "time is error,${e.message}")
                    ""
                }
            }
        binding.time.text = time
        // Counts get a trailing unit suffix, so a license_max_user_count of 50 is shown as "50人".
        binding.count.text = data.license_max_user_count.toString() + "人"
        binding.manageCount.text = data.current_user_count.toString() + "人"
    }

    private fun onAddBoxClick(v: View?) {
        startActivity(Intent(this, AddBoxActivity::class.java))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: BoxSyncEvent) {
        getBoxInfo()
    }

    override fun onResume() {
        super.onResume()
        refreshPaoPoUI()
    }
    fun refreshPaoPoUI(){
        val lastConnectReqCount = AppConfigManager.lastConnectReqCount
        // With pending requests, for example 3, the badge shows 3 and a fixed caption replaces the
        // box count. With none, the badge is hidden and the caption reports the friendServers
        // size, or a fallback string when that list is empty.
        if (lastConnectReqCount > 0) {
            binding.reqPaopaoTxt.visible()
            binding.reqPaopaoTxt.text = AppConfigManager.lastConnectReqCount.toString()
            binding.otherBoxCount.text = ResourceUtils.getString(context, StringResourceIds.box_content_55)
        } else {
            val friendServers = AppConfigManager.getInstance().friendServers
            if (friendServers.size > 0) {
                binding.otherBoxCount.text = ResourceUtils.getString(context, StringResourceIds.box_content_56, friendServers.size)
            } else {
                binding.otherBoxCount.text = ResourceUtils.getString(context, StringResourceIds.box_connect_2)
            }
            binding.reqPaopaoTxt.gone()
        }
    }


    companion object
}
