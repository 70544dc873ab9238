/*
 * Shows the current account's authorized devices in a list. Each resume shows a progress dialog
 * and fetches the list, and the response refills a companion list that the adapter reads. Tapping
 * a row opens a detail screen for that device. Because the list lives in the companion object, it
 * is shared by every instance and outlives the activity. A failed result code closes the screen,
 * while a thrown error only logs and leaves the previous list in place.
 */
package app.im

import ak.im.module.DeviceBean
import im.sdk.manager.AppConfigManager
import ak.im.ui.activity.SlideBaseActivity
import im.utils.Log
import im.utils.ResourceUtils
import android.content.Intent
import android.os.Bundle
import android.view.Window
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.DeviceListAdapter
import app.binding.NewManageOnlineDeviceBinding
import com.asim.protobuf.Akeychat
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class NewManageOnlineDeviceActivity : SlideBaseActivity() {
    private lateinit var binding: NewManageOnlineDeviceBinding
    /**
     * Created in onCreate over the shared companion list, so notifyDataSetChanged after refilling
     * that list is enough to redraw.
     */
    var deviceListAdapter: DeviceListAdapter? = null
    private var deviceListDisposable: Disposable? = null

    fun getDeviceList(){
        // The fetch runs on the IO scheduler and both callbacks run on the main thread, so they
        // can touch the adapter and dialogs. The disposable is kept so a pending request can be
        // cancelled before a new one starts or when the screen is destroyed.
        deviceListDisposable?.dispose()
        deviceListDisposable = AppConfigManager.getInstance().deviceList.
        subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer (::onDeviceListResponse),
            Consumer (::onDeviceListError))
    }

    /**
     * 处理设备列表服务器返回的响应
     */
    private fun onDeviceListResponse(response: Akeychat.DeviceAuthListResponse){
        iBaseActivity.dismissPGDialog()
        // Only return code 0 counts as success; any other code logs the server description and
        // closes the screen.
        if(response.result.returnCode==0){
            // Cleared first so each resume replaces the list instead of appending duplicates.
            arrayList.clear()
            for (info :Akeychat.AuthDeviceInfo in response.authDeviceListList){
                // Untrusted devices are skipped by matching the enum constant's name.
                if(info.authDeviceType.name == "UnTrustDevice")
                    continue
                // The master flag is true only for the main trusted device type.
                val bean=DeviceBean(info.devicename,info.currentlogintime,info.ip,info.authDeviceType == Akeychat.AuthDeviceType.MainTrustDevice,info.appversion,info.isOnline,info.deviceid)
                arrayList.add(bean)
            }
            arrayList.sortWith(Comparator { o1, o2 -> compareDevices(o1,o2) })
            deviceListAdapter?.notifyDataSetChanged()
            return
        }
        Log.i("NewManageOnlineDeviceActivity","get device list is failed,reason is "+response.result.description)
        finish()
    }

    /**
     * Master devices sort first, then the rest by time in descending order, so of two non-master
     * devices with times 5 and 9, the one with 9 comes first.
     */
    private fun compareDevices(bean: DeviceBean, bean1: DeviceBean): Int {
        if(bean.isMaster != bean1.isMaster)
            return if(bean.isMaster) -1 else 1
        return bean1.time.compareTo(bean.time)
    }

    /**
     * 获取设备列表失败
     */
    private fun onDeviceListError(e: Throwable){
        // Dismissing here as well as in the success path keeps the progress dialog from staying up
        // after a failed fetch.
        iBaseActivity.dismissPGDialog()
        e.printStackTrace()
        Log.e("NewManageOnlineDeviceActivity","get device list error,reason is "+e.message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate and setContentView, because window features cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding=NewManageOnlineDeviceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        deviceListAdapter= DeviceListAdapter(this, arrayList)
        binding.onlineDeviceList.run {
            layoutManager = LinearLayoutManager(this@NewManageOnlineDeviceActivity)
            adapter = deviceListAdapter
        }
        binding.tvTitleBackText.setOnClickListener { finish() }
        deviceListAdapter?.setOnItemClickListener { v ->
            val position = v.tag as Int
            val bean = arrayList[position]
            with(Intent(this@NewManageOnlineDeviceActivity, DeviceDetailActivity::class.java)){
                putExtra("deviceBean", bean)
                startActivity(this)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Shown before every fetch; both response callbacks dismiss it.
        iBaseActivity.showPGDialog(ResourceUtils.getString(context,StringResourceIds.please_wait))
        getDeviceList()
    }

    override fun onDestroy() {
        // Disposing stops a pending fetch so neither callback runs on a destroyed activity.
        deviceListDisposable?.dispose()
        deviceListDisposable = null
        super.onDestroy()
    }

    companion object{
        val arrayList = ArrayList<DeviceBean>()
    }
}
