/*
 * Shows the desktop sessions that AppConfigManager reports and lets the user choose whether pushes
 * stop while a desktop is active. onCreate inflates the binding, registers on the event bus, wires
 * the click handlers and fills the list once through refreshList. Each onResume then picks either
 * the push toggle or the system notification entry. A ring-icon tap sends the property to the
 * server, and only a "success" reply flips the local flag and redraws the hint. showDealDialog
 * opens a bottom dialog for one entry, and its logout button kicks that desktop off the main
 * thread, then reloads the list on success.
 */
package ak.im.ui.activity

import app.adapter.DesktopListAdapter
import app.im.DrawableResources2
import app.im.NewManageOnlineDeviceActivity
import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResources
import im.sdk.manager.AppConfigManager
import im.sdk.manager.PrivateInfoManager
import im.sdk.manager.UserManager
import ak.im.ui.activity.settings.MessageNoticeSettingActivity
import app.im.ui.view.HintBubbleDrawable
import im.utils.AutoSizeHelper
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.LinearLayoutManager
import com.asim.protobuf.Akeychat
import app.binding.DesktopListBinding
import app.event.AddressHideEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread
import app.ui.util.gone
import app.ui.util.visible

class DeskTopListActivity : SlideBaseActivity() {
    private lateinit var binding: DesktopListBinding
    /**
     * Replaced by a new adapter each time refreshList finds entries, and left as it was when the
     * list is empty.
     */
    var deskTopListAdapter: DesktopListAdapter? = null
    companion object {
        private const val TAG = "DeskTopListActivity"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is added, which is why this comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = DesktopListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Paired with the unregister in onDestroy, so the activity stays registered for exactly
        // its created lifetime.
        EventBusHelper.register(this)
        binding.back.setOnClickListener(this::onBackClick)
        binding.list.layoutManager = LinearLayoutManager(this)
        refreshList()
        //处理隐私逻辑
        binding.ringHintIcon.setOnClickListener(this::onPrivacyClick)
        binding.ringIcon.setOnClickListener(this::onClosePushClick)
        binding.manageOther.setOnClickListener(this::onManagerClick)
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: AddressHideEvent) {
    }

    override fun onResume() {
        super.onResume()
            // Runs on every resume, so coming back from the notification settings screen re-checks
            // both switches.
            updateNotifyViews()
    }

    /**
     * 更新通知相关view的状态
     */
    private fun updateNotifyViews() {
        //首先判断app级别的开关有没有打开,如果没有打开,不显示桌面在线时不发送推送的选项,改为显示系统通知设置入口
        if (!AppConfigManager.getInstance().isNormalMessageSwitch || !getIBaseActivity().isAllowSendNotification()) {
            // Either the app-level normal message switch or the system notification permission
            // being off hides the whole desktop push option, including the privacy icon, and
            // leaves only the settings entry.
            binding.ringIcon.gone()
            binding.ringHint.gone()
            binding.ringHintIcon.gone()
            binding.systemNotifyLayout.visible()
            // The listener is set again on each resume, but this replaces the old one rather than
            // adding to it.
            binding.systemNotifyLayout.setOnClickListener {
                startActivity(Intent(this, MessageNoticeSettingActivity::class.java))
            }
        } else {
            binding.ringIcon.visible()
            binding.ringHint.visible()
            // ringHintIcon visibility is decided there, because it depends on the current flag.
            updateRingHint()
            binding.systemNotifyLayout.gone()
        }
    }

    /**
     * 更新ringHint的状态
     */
    private fun updateRingHint() {
        // true gives the no-ring icon, desktop_hint_1 and a visible privacy icon, while false
        // gives the ring icon, desktop_hint_2 and a hidden icon.
        if (AppConfigManager.getInstance().isClosePushWhenDesktopActive) {
            binding.ringIcon.setImageDrawable(AppCompatResources.getDrawable(this, DrawableResources2.desktop_ring_no))
            binding.ringHint.text = ResourceUtils.getString(context,StringResources.desktop_hint_1)
            binding.ringHintIcon.visible()
        } else {
            binding.ringIcon.setImageDrawable(AppCompatResources.getDrawable(this, DrawableResources2.desktop_ring))
            binding.ringHint.text = ResourceUtils.getString(context,StringResources.desktop_hint_2)
            binding.ringHintIcon.gone()
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onPrivacyClick(view: View) {
        showPrivacyPopupWindow()
    }

    private fun onClosePushClick(view: View) {
        // Both branches send the same property name, and the new local value is the inverse of the
        // current one. For example, flag false, then the reply "success", sets it true and shows
        // the no-ring icon. Any other reply leaves the flag and the view unchanged.
        if (!AppConfigManager.getInstance().isClosePushWhenDesktopActive) {
            // Called directly in the click handler, and its string result is compared before
            // anything changes locally.
            val setMyPropertiesToServer = UserManager.getInstance().setMyPropertiesToServer("close_push_when_desktop_active")
            Log.i(TAG, "updateClosePushWhenDeskTopActive result is $setMyPropertiesToServer")
            if ("success" == setMyPropertiesToServer) {
                PrivateInfoManager.instance.updateClosePushWhenDeskTopActive(true)
                updateRingHint()
            }
        } else {
            val setMyPropertiesToServer = UserManager.getInstance().setMyPropertiesToServer("close_push_when_desktop_active")
            Log.i(TAG, "updateClosePushWhenDeskTopActive result is $setMyPropertiesToServer")
            if ("success" == setMyPropertiesToServer) {
                PrivateInfoManager.instance.updateClosePushWhenDeskTopActive(false)
                updateRingHint()
            }
        }
    }

    private fun onManagerClick(v: View) {
        toManager()
    }

    private fun onLogoutClick(info: Akeychat.DesktopStatusInfo, dialog: Dialog, v: View) {
        // kickDeskTop runs on a background thread, and every view change is posted back with
        // uiThread.
        doAsync {
            val success = AppConfigManager.getInstance().kickDeskTop(info)
            // The dialog closes either way, but the list is only reloaded after a successful kick.
            if (success) {
                uiThread {
                    dialog.dismiss()
                    refreshList()
                }
            } else {
                uiThread {
                    dialog.dismiss()
                }
            }
        }
    }

    private fun dismissDialogOnClick(dialog:Dialog, v: View) {
        dialog.dismiss()
    }

    fun refreshList() {
        // The list is read once for the size and again for the adapter.
        val size = AppConfigManager.getInstance().desktopStatusInfos.size
        if (size > 0) {
            binding.list.visible()
            val desktopStatusInfos = AppConfigManager.getInstance().desktopStatusInfos
            // Wrapped in a new adapter on each call, so refreshed data shows up without notify
            // calls.
            deskTopListAdapter = DesktopListAdapter(this, desktopStatusInfos)
            binding.list.adapter = deskTopListAdapter
            binding.defaultShow.gone()
            binding.manageOther.gone()
        } else {
            binding.list.gone()
            binding.defaultShow.visible()
            // With no sessions, the manage-other-devices entry is offered only on the master
            // device.
            if (AppConfigManager.getInstance().isMasterDevice) {
                binding.manageOther.visible()
            } else {
                binding.manageOther.gone()
            }
        }
    }


    fun showDealDialog(resource: Akeychat.DesktopStatusInfo) {
        //定义底部弹出框
        val dialog = Dialog(this)
        //绑定弹出框,这里是在dialog上先绑定layout的
        val view = layoutInflater.inflate(ResourceIds2.desktop_bottom_dialog, null)
        val logoutView = view.findViewById<TextView>(ResourceIds.login_out)
        logoutView.setOnClickListener { dedalView -> onLogoutClick(resource, dialog, dedalView) }
        val cancelView = view.findViewById<TextView>(ResourceIds.cancel)
        cancelView.setOnClickListener { dedalView -> dismissDialogOnClick(dialog,dedalView) }
        dialog.setContentView(view)
        //设置点击外部区域不可关闭
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        //在dialog展示之后再次获取window

        val window = dialog.window
        //设置dialog的宽高
        val layoutParams = window?.attributes
        // The attributes object belongs to the window, so this gravity is applied together with
        // the size change made by setLayout below.
        layoutParams?.gravity = Gravity.BOTTOM
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun showPrivacyPopupWindow() {
        val textView = TextView(this)
        textView.text = ResourceUtils.getString(context,StringResources.desktop_hint_5)
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER
        textView.layoutParams = layoutParams
        textView.setPadding(10, 5, 10, 30)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        textView.setTextColor(Color.WHITE)
        //计算箭头在布局中的位置
        val screenWidth = AutoSizeHelper.getScreenWidth(this)
        // actualOffsetX = screenWidth - iconWidth - iconLeft. For example, 1080 - 60 - 900 = 120
        // px is passed to the bubble drawable. It matches the gap to the screen edge only when the
        // icon's parent starts at x 0.
        val sepcx = screenWidth - binding.ringHintIcon.width
        val actualOffsetX = sepcx - binding.ringHintIcon.left


        val drawable = HintBubbleDrawable(actualOffsetX)
        textView.background = drawable
        textView.maxLines = 3
        val popupWindow = PopupWindow(textView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        popupWindow.isTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        //在程序中主动的获取 view 的宽和高
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val measuredHeight = textView.measuredHeight
        // Half of 175dp, which is 175 px at density 2, used as a leftward x offset from the icon's
        // left edge.
        val sepx = dip(175) / 2
        // The negative offset lifts the popup above the icon. For example, an icon of 40 px and
        // text of 90 px give -(120) - 90 = -210 px.
        val sepy = -(3 * binding.ringHintIcon.measuredHeight) - measuredHeight
        popupWindow.isOutsideTouchable = true
        // Together with the transparent background and outside touch, a tap outside or the back
        // key dismisses the popup.
        popupWindow.isFocusable = true
        popupWindow.showAsDropDown(binding.ringHintIcon, -sepx, sepy)
    }


    fun toManager(){
        // Opens the device management screen with no extras.
        startActivity<NewManageOnlineDeviceActivity>()
    }


}
