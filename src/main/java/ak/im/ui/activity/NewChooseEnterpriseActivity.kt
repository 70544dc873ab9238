/*
 * Lets the user pick the enterprise server to sign in to, by typed id, by QR scan, or by restoring
 * an earlier account found in local files. Typed ids pass through searchEnterprise, which tidies
 * the text and hands it to the presenter created in refreshView. The presenter answers through the
 * ChooseEnterpriseView callbacks: queryEnterpriseSuccess stores the chosen server, resets session
 * and connection state and closes the screen, while queryEnterpriseFail shows a dialog. EventBus
 * is registered in onCreate and unregistered in onDestroy, so the Subscribe handlers can feed in
 * server strings, discovery timeouts and pending update checks only while the screen is alive.
 * Most entry points first call checkLoginStatusBeforeChoose and stop if a login exists.
 */
package ak.im.ui.activity

import app.adapter.RestoreListAdapter
import ak.application.AKApplication
import app.db.DataBaseHelper
import ak.event.DiscoverTimeOutException
import app.im.BeepSettingActivity
import app.im.R
import ak.im.module.AccountInfo
import ak.im.module.EnterpriseInfo
import ak.im.module.OpenReportData
import ak.im.module.Server
import im.sdk.manager.AppConfigManager
import im.sdk.manager.BadgeManager
import im.sdk.manager.EnterpriseManager
import im.sdk.manager.SessionManager
import im.sdk.manager.VersionChecker
import im.sdk.manager.XmppConnectionManager
import app.im.ui.view.UpdateDialog
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.FileUtil
import im.utils.Log
import im.utils.ResourceUtils
import im.utils.StringUtils
import app.presenter.impl.ChooseEnterprisePresenterImpl
import ak.view.AKeyDialog
import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Process
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.attach.ChooseEnterpriseView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import app.config.AppConfig
import app.contract.EnterpriseSelector
import app.binding.NewChooseEnterpriseBinding
import events.EnterpriseChosenEvent
import app.event.ServerUpdateCheckEvent
import app.event.InputEvent
import app.event.SetEventFlagEvent
import app.event.StringHolder
import app.ui.util.gone
import flavor.AppFlavor
import java.util.regex.Pattern
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Screen that acts as the view for the enterprise presenter; its fields carry state between the
 * input handlers, the event handlers and the presenter callbacks.
 */
class NewChooseEnterpriseActivity : OldActivity(), ChooseEnterpriseView {
    /**
     * True once a QR scan has been started and reset to false when the sure button is pressed. It
     * is passed to the activation screen, set on the server in the boxtalk flavor, and when true
     * it makes InputEvent carry an empty string instead of the typed text.
     */
    private var scanMode: Boolean = false
    private lateinit var mPresenter: EnterpriseSelector
    /**
     * Enterprise id of the server that was configured when onCreate ran, or empty if there was
     * none; queryEnterpriseSuccess compares it with the newly found server to decide whether a new
     * connection is needed.
     */
    var oldServerId = ""
    /**
     * Cache of restore records; showPopWindowForRestore scans storage only while this is empty, so
     * later opens reuse the first result.
     */
    var restoreList = ArrayList<JSONObject>()
    /**
     * Becomes false when the intent extra "must_search" holds "must_search"; the title back view
     * then does nothing and the back key closes this screen together with one other activity.
     */
    var canBack = true
    /**
     * Read from the intent in refreshView and passed on to the QR scan screen.
     */
    private var purpose: String? = null
    private fun dismissAlert(view: View?) {
        iBase.dismissAlertDialog()
    }

    /**
     * Removes this owner's earlier observers before observing again, so repeated calls never stack
     * dialogs; the dialog is built only when the reported upgrade is non-zero, and hasShownAuto is
     * then set.
     */
    override fun checkUpdate() {
        val dialog = UpdateDialog(iBase)
        dialog.startCheckVersion(true)
        VersionChecker.getInstance().updateBeanLiveData.removeObservers(this)
        VersionChecker.getInstance().updateBeanLiveData.observe(this) { updateBean ->
            if (updateBean != null) {
                if (updateBean.upgrade != 0) {
                    dialog.init()
                    VersionChecker.getInstance().hasShownAuto = true
                }
            }
        }
    }

    /**
     * Same flow as checkUpdate, but the version check is made for the given server id;
     * queryEnterpriseFail calls it when a ServerUpdateCheckEvent has left an id pending.
     */
    fun checkUpdateForId(serverid: String) {
        val dialog = UpdateDialog(iBase)
        dialog.startCheckVersion(true, serverid)
        VersionChecker.getInstance().updateBeanLiveData.removeObservers(this)
        VersionChecker.getInstance().updateBeanLiveData.observe(this) { updateBean ->
            if (updateBean != null) {
                if (updateBean.upgrade != 0) {
                    dialog.init()
                    VersionChecker.getInstance().hasShownAuto = true
                }
            }
        }
    }

    override fun clearSearchInput() {
        binding.enterpriseNameEdit.setText("")
    }

    override val iBase get() = iBaseActivity
    /**
     * Returns an empty string once the activity is finishing or destroyed, so late callers never
     * read the edit field after teardown.
     */
    override val inputId: String get() = if (!isDestroyed && !isFinishing) binding.enterpriseNameEdit.text.toString() else ""
    /**
     * Intentionally a no-op in this screen.
     */
    override fun displaySelectView() {

    }

    override fun hideSelectView() {

    }

    override fun displayServerInfoView(info: EnterpriseInfo) {

    }

    override fun hint(hint: String) {
        binding.hintTextView.text = hint
    }

    override fun hideServerInfoView() {

    }

    private lateinit var binding: NewChooseEnterpriseBinding
    /**
     * Stops when a login already exists, because the check has then shown its own dialog. With
     * purpose null the scan receives null; with purpose "" ifEmpty turns it into "scan_server";
     * any other value is passed on unchanged.
     */
    fun clickScan(v: View) {
        if (checkLoginStatusBeforeChoose()) return
        scanMode = true
        AkeyChatUtils.startQRCodeScanActivity(iBase, purpose?.ifEmpty { "scan_server" })
    }

    /**
     * Set only by handleUpdateDialog; destroy dismisses it when the screen is torn down.
     */
    private var updateDialog: UpdateDialog? = null
    /**
     * Called from onDestroy.
     */
    override fun destroy() {
        updateDialog?.dismissAll()
    }

    override fun dismissQueryDialog() {
        iBase.dismissPGDialog()
    }

    override fun initView() {
        // The update dialog and the notification permission request happen only when the intent
        // carries this transition flag.
        if (intent.getBooleanExtra("enter_choose_enterprise_from_transition", false)) {
            handleUpdateDialog()
            checkAndRequestNotificationPermission()
        }
        binding.titleBackView.setOnClickListener { if (canBack) this.finish() }

        binding.enterpriseNameEdit.setOnKeyListener { _, keyCode, event ->
            return@setOnKeyListener if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_ENTER -> {
                        hideKeyboard(binding.enterpriseNameEdit.windowToken)
                        searchEnterprise()
                        true
                    }
                    else -> false
                }
            } else
                false

        }
        binding.sureButton.setOnClickListener {
            scanMode = false
            hideKeyboard(it.windowToken)
            val inputContent = binding.enterpriseNameEdit.text.toString()
            // A debug prefix sets the M5M base from the rest of the text and skips the search. For
            // example "m5m#debug#host.test" sets "host.test", while a text starting
            // "m5m#debug#cancel" restores the fixed base.
            if (inputContent.startsWith("m5m#debug#")) {
                if (inputContent.startsWith("m5m#debug#cancel")) {
                    AppConfigManager.getInstance().setM5MBase("m5m.example")
                    iBase.showToast("取消成功")
                } else {
                    val url = inputContent.substring("m5m#debug#".length)
                    Log.d("lkxc", "m5 url is $url")
                    AppConfigManager.getInstance().setM5MBase(url)
                    iBase.showToast("设置测试M5M成功")
                }
            } else {
                searchEnterprise()
            }

        }

        // When the config hides scanning, the restore button is hidden as well.
        if (AppConfig.hideScan()) {
            binding.enterpriseScanLayout.gone()
            binding.restoreButton.gone()
        }
        binding.enterpriseScanLayout.setOnClickListener(::clickScan)
        // Starts disabled; only the text watcher below enables it, and only while the field is
        // non-empty.
        binding.sureButton.isEnabled = false
        changeBtnColor()
        binding.enterpriseNameEdit.addTextChangedListener(object : TextWatcher {
            // Text as it was before the latest change, which the watcher restores on a rejected
            // edit.
            var oldContent = ""

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                oldContent = s.toString()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Any character in the CJK range U+4E00 to U+9FA5 makes the edit revert to the
                // earlier text, and the cursor moves to the end. The setText call fires the
                // watcher again, but the restored text has no such character, so the recursion
                // stops after one round.
                val pattern = Pattern.compile("[\u4E00-\u9FA5]")
                val matcher = pattern.matcher(s.toString())
                if (matcher.find()) {
                    binding.enterpriseNameEdit.setText(oldContent)
                    binding.enterpriseNameEdit.setSelection(binding.enterpriseNameEdit.text.length)
                }

                binding.sureButton.isEnabled = binding.enterpriseNameEdit.text.isNotEmpty()
                changeBtnColor()
            }
        })

    }

    // 不允许返回时按返回键：关闭另一个打开的界面和本界面
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first tracked activity that is not this one is finished because of the
            // break; the first-to-show flag is set before that. Returning false after finishing
            // skips the default back handling.
            if (!canBack) {
                AppConfigManager.getInstance().setFirstToShow(true)
                val activities = AKApplication.getActivityList()
                if (activities != null) {
                    for (activityTemp in activities) {
                        val activity = activityTemp.get()
                        if (activity != this) {
                            activity!!.finish()
                            break
                        }
                    }
                }

                this.finish()
                return false

            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be inflated before anything below reads views through it, including
        // refreshView and autoSearchFromReport.
        binding = NewChooseEnterpriseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Both the title and the hint strings take the app name as their format argument.
        binding.titleView.text = ResourceUtils.getString(activityContext, R.string.new_choose_enterprise_title, ResourceUtils.getString(activityContext, R.string.app_name))
        binding.hintView.text = ResourceUtils.getString(activityContext, R.string.new_choose_enterprise_hint, ResourceUtils.getString(activityContext, R.string.app_name))

        binding.settingButton.setOnClickListener { startActivity(Intent(this, BeepSettingActivity::class.java)) }
        // a new user chooses the organisation to sign up with there, and goes on to the phone sign-up
        findViewById<View>(R.id.choose_enterprise_sign_up).setOnClickListener {
            if (!checkLoginStatusBeforeChoose()) {
                startActivity(Intent(this, ChooseEnterpriseActivity::class.java).putExtra("purpose", "for_sign_up"))
            }
        }
        binding.aboutBoxtalkView.gone()
        refreshView()
        EventBusHelper.register(this)
        binding.restoreButton.setOnClickListener {
            // On Android 13 and above the audio media permission stands for storage access; on
            // older versions read-external-storage is used. The same split selects the text shown
            // when the permission is missing.
            val permissionString =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) R.string.no_history_for_request_audio
                else R.string.no_history_for_request
            val noPermissionString = ResourceUtils.getString(activityContext, permissionString, AKApplication.getAppName())
            val droidPermission =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_AUDIO
                else Manifest.permission.READ_EXTERNAL_STORAGE
            // When handlePermissionDenied returns true, both permissions are requested.
            // requestEach emits one result per permission, so only the granted read result opens
            // the popup and the write result is ignored. Otherwise the popup opens only if the
            // read permission is already held.
            if (AkeyChatUtils.handlePermissionDenied(
                    iBase, noPermissionString,
                    droidPermission, true
                )
            ) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    iBase.rxPermissions.requestEach(
                        Manifest.permission.READ_MEDIA_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ).subscribe { permission ->
                        if (permission.granted && permission.name == Manifest.permission.READ_MEDIA_AUDIO)
                            showPopWindowForRestore()
                    }
                } else iBase.rxPermissions.requestEach(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).subscribe { permission ->
                    if (permission.granted && permission.name == Manifest.permission.READ_EXTERNAL_STORAGE)
                        showPopWindowForRestore()
                }
            } else {
                if (AkeyChatUtils.judgeThePermission(
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_AUDIO
                        else Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                ) {
                    showPopWindowForRestore()
                }
            }
        }
        // For non-Chinese languages the restore button is moved below the search title.
        if (!FileUtil.currentLanguageIsChinese(this)) {
            val params = binding.restoreButton.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.BELOW, R.id.search_title)
        }

        val currentServer = AppConfigManager.getInstance().server
        // Recorded before autoSearchFromReport, which may start a search that ends in
        // queryEnterpriseSuccess comparing against this id.
        oldServerId = currentServer?.enterpriseId ?: ""
        autoSearchFromReport()

    }

    private fun refreshView() {
        // getStringExtra returns null when the extra is missing, so canBack stays true unless the
        // extra is exactly "must_search".
        canBack = "must_search" != intent.getStringExtra("must_search")
        purpose = intent.getStringExtra("purpose")
        // A fresh presenter is created and initialised each time this runs, bound to this view.
        mPresenter = ChooseEnterprisePresenterImpl(this)
        mPresenter.init()
    }

    /**
     * Fills in the server id, phone and country code from the stored report data and searches
     * once. hadAutoSearch is saved before the search starts, so a later onCreate will not repeat
     * it. Nothing happens if the app has logged in before. The country data array is passed in the
     * order index 1, 0, 2.
     */
    private fun autoSearchFromReport() {
        val openReportData: OpenReportData? = AppConfigManager.getInstance().openReportData
        Log.d(TAG, "openReportData:" + JSON.toJSONString(openReportData))
        if (openReportData != null && !openReportData.hadAutoSearch && !AKApplication.isAppHadLogin()) {
            binding.enterpriseNameEdit.setText(openReportData.serverId)
            AppConfigManager.getInstance().phone = openReportData.phone
            AppConfigManager.getInstance().countryCode = openReportData.ccc
            val countryDate = AKApplication.getCountryDate(openReportData.ccc)
            AppConfigManager.getInstance().setCountryDate(countryDate[1], countryDate[0], countryDate[2])
            openReportData.hadAutoSearch=true
            AppConfigManager.getInstance().setOpenReportData(openReportData,true)
            searchEnterprise()
            EventBusHelper.sendEvent(SetEventFlagEvent())
        }
    }

    override fun onDestroy() {
        // The update dialog is dismissed and the bus is unregistered before the base teardown, so
        // no event handler runs against a destroyed screen.
        this.destroy()
        EventBusHelper.unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(enterpriseChooseActivity: StringHolder) {
        mPresenter.loadServer(enterpriseChooseActivity.s)
        EventBusHelper.sendEvent(EnterpriseChosenEvent())
    }

    override fun showTrialServer() {

    }

    /**
     * The description "unUse" opens the activation screen, passing scanMode along. Any other text
     * is shown in a dialog: a plain alert in the boxtalk flavor, a tip dialog for ordinary
     * messages, and a dialog with a button to the phone settings when the text matches
     * login_failed_hint_8.
     */
    override fun queryEnterpriseFail(des: String) {
        if ("unUse" == des) {
            val intent = Intent(this, BoxTalkActivitedActivity::class.java)
            intent.putExtra("isScan", scanMode)
            this.startActivity(intent)
            dismissQueryDialog()
            return
        } else {
            dismissQueryDialog()
            if (AppFlavor.isFlavor("boxtalk"))
                iBase.showAlertDialog(des) {
                    dismissAlert(it)
                }
            else if (des.isEmpty() || des != ResourceUtils.getString(activityContext, R.string.login_failed_hint_8)) {
                val aKeyDialog = AKeyDialog(this)
                aKeyDialog.setTip(des)
                aKeyDialog.setPositiveButton(ResourceUtils.getString(activityContext, R.string.know)) {
                    aKeyDialog.dismiss()
                }
                aKeyDialog.show()
            } else {
                iBase.showAlertDialog(des, ResourceUtils.getString(activityContext, R.string.go_setting), ResourceUtils.getString(activityContext, R.string.cancel),
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            iBase.dismissAlertDialog()
                            AkeyChatUtils.gotoPhoneSetting()
                        }
                    }, object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            iBase.dismissAlertDialog()
                        }
                    })
            }
            // A pending update check is run once and then cleared. For example, a
            // ServerUpdateCheckEvent with id "s1" leads to checkUpdateForId("s1") here, and the
            // next failure will not check again.
            if (tempServerId.isNotEmpty() && needCheckUpdate) {
                checkUpdateForId(tempServerId)
            }
            tempServerId = ""
            needCheckUpdate = false
            iBase.closeInput()
        }
    }

    override fun queryEnterpriseSuccess(info: EnterpriseInfo) {
        // The icon download runs off the main thread and its result is ignored. All state changes
        // happen afterwards on the UI thread, in this order: drop the database helper and sessions
        // of the old server, set the found server, let the presenter choose, then reset the
        // connection and close this screen.
        doAsync {
            //不关心是否下载成功
            AkeyChatUtils.downloadServerIcon(info.enterpriseLogoUrl, info.enterpriseID)
            runOnUiThread {
                DataBaseHelper.destroy()
                SessionManager.getInstance().destroy()
                var needConnect = true
                val sever = EnterpriseManager.getInstance().tmpServer
                if (sever != null) {
                    AppConfigManager.getInstance().getmLoginCfg().setServer(sever)
                    if (AppFlavor.isFlavor("boxtalk"))
                        AppConfigManager.getInstance().getmLoginCfg().server.setScan(scanMode)
                    // A reconnect is needed only when the enterprise changed. If oldServerId is
                    // "abc" and the found server is "abc", needConnect is false; if there is no
                    // tmpServer, it stays true.
                    needConnect = (sever.enterpriseId != oldServerId)
                }
                mPresenter.chooseEnterprise(needConnect)
                AppConfigManager.getInstance().server.isEffective = false
                XmppConnectionManager.getInstance().resetConnection()
                AKApplication.removeAndCloseTransitionActivity()
                EventBusHelper.sendEvent(EnterpriseChosenEvent())
                // In scan mode the typed text does not describe the chosen server, so an empty
                // string is sent.
                EventBusHelper.sendEvent(InputEvent(if (!scanMode) binding.enterpriseNameEdit.text.toString() else ""))
                VersionChecker.getInstance().checkUpdate(false, null)
                finish()
            }
        }
    }

    override fun showQueryDialog() {
        iBase.showPGDialog(null, ResourceUtils.getString(activityContext, R.string.querying_pls_wait))
    }

    /**
     * map is cleared on every call and refilled in the same order as accountInfos, so a row's
     * index in the popup is also its index in map. Storage is scanned in the background only when
     * nothing is cached yet, and a failed scan is only printed. If no records are found, or none
     * survive filtering, a toast is shown instead of the popup.
     */
    fun showPopWindowForRestore() {
        map.clear()
        doAsync {
            try {
                if (restoreList.size == 0)
                    restoreList = FileUtil.searchRestoreFile()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            uiThread {
                if (restoreList.size == 0) {
                    iBase.showToast(ResourceUtils.getString(activityContext, R.string.no_history_for_choose))
                    return@uiThread
                }
                val view = layoutInflater.inflate(R.layout.restore_layout, null)
                val list = view.findViewById<RecyclerView>(R.id.list)
                val cancelLayout = view.findViewById<LinearLayout>(R.id.cancel)
                view.findViewById<TextView>(R.id.title).gone()
                cancelLayout.gone()

                val accountInfos=ArrayList<AccountInfo>()

                for (obj in restoreList) {
                    try {
                        val info =AccountInfo()
                        // Each field is read by its fixed key. Any record whose parsing throws is
                        // printed and skipped, so one bad record does not hide the others.
                        info.phone=obj.getString("25924daa3e3520b2d5fd84f72ff05fbb")
                        info.serverId=Server.loads(obj.getString("c3efa684ec28a6ccfc9ca0a1f855c479")).enterpriseId
                        val loginType = obj.getIntValue("4eef1db24e30556f9efc3673b4535ba8")
                        // Login types 1 and 3 count as phone logins; types that
                        // needClearLoginTypeForCustomized rejects are left out of both lists.
                        info.isUserPhone=((loginType==3)||(loginType==1))
                        if (AkeyChatUtils.needClearLoginTypeForCustomized(loginType)) {
                            continue
                        }
                        accountInfos.add(info)
                        map.add(obj)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                if (accountInfos.size == 0) {
                    iBase.showToast(ResourceUtils.getString(activityContext, R.string.no_history_for_choose))
                    return@uiThread
                }

                val adapter = RestoreListAdapter(this@NewChooseEnterpriseActivity,accountInfos)
                list.adapter = adapter
                list.layoutManager = LinearLayoutManager(this@NewChooseEnterpriseActivity)
                list.addItemDecoration(DividerItemDecoration(this@NewChooseEnterpriseActivity, DividerItemDecoration.VERTICAL))
                // The clicked view's tag is read as an Int index into map. The chosen record is
                // stored, the launcher is restarted and this screen finishes, unless a login
                // already exists.
                adapter.listener = View.OnClickListener { v ->
                    if (checkLoginStatusBeforeChoose()) return@OnClickListener
                    AppConfigManager.getInstance().newRestoreChoosedDate(map[v?.tag as Int])
                    AKApplication.finishLaucherActivity()
                    startActivity(Intent(this@NewChooseEnterpriseActivity, AKeyLauncherActivity::class.java))
                    finish()
                }
                ViewCompat.setElevation(view, 20f)
                // With more than five accounts the popup height is fixed at 900 pixels, so the
                // list scrolls; otherwise it wraps its content.
                val pw = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, if (accountInfos.size > 5) 900 else ViewGroup.LayoutParams.WRAP_CONTENT)
                pw.setTouchable(true)
                pw.isOutsideTouchable = true
                pw.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                pw.elevation = 20f
                pw.showAsDropDown(binding.searchTitleView, 0, 0, Gravity.CENTER_HORIZONTAL)
                pw.animationStyle = 0
            }
        }
    }

    fun changeBtnColor() {

    }

    /**
     * Returns true when a login is in progress or has happened before, after showing a warning
     * whose text depends on the feedback-login flag. Confirming clears the stored password and the
     * feedback flag, saves the config, starts the launch intent, clears the badge and kills the
     * process, so the app comes back with no session. Callers stop their action when this returns
     * true.
     */
    fun checkLoginStatusBeforeChoose(): Boolean {
        val hadLogin = XmppConnectionManager.getInstance().isDoLogin || AKApplication.isAppHadLogin()
        if (hadLogin) {
            iBase.showAlertDialog(
                ResourceUtils.getString(
                    activityContext,
                    if (AppConfigManager.getInstance().isLoginByFeedBack)
                        R.string.feedback_restart
                    else R.string.illegal_warning
                ), ResourceUtils.getString(activityContext, R.string.ensure), ResourceUtils.getString(activityContext, R.string.cancel), {
                    AppConfigManager.getInstance().password = null
                    AppConfigManager.getInstance().setEncryptedPassword(null)
                    AppConfigManager.getInstance().setLoginByFeedBack(false, true)
                    AppConfigManager.getInstance().saveLoginConfig(false)
                    iBase.dismissAlertDialog()
                    val restartIntent = packageManager.getLaunchIntentForPackage(packageName)
                    if (restartIntent != null) {
                        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(restartIntent)
                    } else {
                        Log.e(TAG, "restart failed")
                    }
                    BadgeManager.getSingleton().clearBadge(activityContext)
                    // Killing the own process after starting the launch intent makes the relaunch
                    // begin in a new process rather than reuse this one.
                    Process.killProcess(Process.myPid())
                }, {
                    dismissAlert(it)
                }
            )
        }
        return hadLogin
    }

    private fun hideKeyboard(token: IBinder?) {
        // A null token, for example from a view not attached to a window, makes this a no-op.
        if (token != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * Reads the edit field and ends either in a presenter query or in a local setting. Input
     * starting with "osscenter:" sets the OSS centre host to the remainder and returns; "cancel"
     * as the remainder only changes the toast text.
     */
    private fun searchEnterprise() {
        if (checkLoginStatusBeforeChoose()) return
        var serverName = binding.enterpriseNameEdit.text.toString()
        if (serverName.indexOf("osscenter:") == 0) {
            val host = serverName.substring("osscenter:".length)
            AppConfigManager.getInstance().ossCenterHost = host
            if ("cancel" == host) {
                iBase.showToast("取消测试运维中心")
            } else {
                iBase.showToast(ResourceUtils.getString(activityContext, R.string.set_test_oss_center_success))
            }
            return
        }
        // Clears any previous hint before a new query.
        binding.hintTextView.text = ""
        if (!StringUtils.isEmptyString(serverName)) {
            // Trimming every character up to the space removes control characters as well as
            // spaces, so input made only of them starts no query.
            if (serverName.trim { it <= ' ' }.isNotEmpty()) {

                try {
                    serverName = StringUtils.toSemiangle(serverName.trim { it <= ' ' })

                    //以下对input做格式化
                    if (!serverName.isNullOrEmpty()) {
                        // Only the part after the first colon is kept when it is non-empty, and it
                        // is written back into the field. For example "id:abc" becomes "abc",
                        // "a:b:c" becomes "b", and "abc:" stays as it is. A full-width colon is
                        // handled the same way.
                        if (serverName.contains(":")) {
                            val split = serverName.split(":")
                            if (split.size > 1 && split[1].isNotEmpty()) {
                                serverName = split[1]
                                binding.enterpriseNameEdit.setText(serverName)
                            }
                        } else if (serverName.contains("：")) {
                            val split = serverName.split("：")
                            if (split.size > 1 && split[1].isNotEmpty()) {
                                serverName = split[1]
                                binding.enterpriseNameEdit.setText(serverName)
                            }
                        }
                    }
                    mPresenter.queryEnterprise(serverName, false)
                } catch (e: IllegalArgumentException) {
                    val show = ResourceUtils.getString(activityContext, R.string.please_check_your_network_configure)
                    queryEnterpriseFail(show)
                }
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(de: DiscoverTimeOutException) {
        // A discovery timeout with a non-empty error is sent through the same failure path as a
        // failed query.
        if (de.error!!.isNotEmpty()) {
            queryEnterpriseFail(de.error.toString())
        }
    }

    var isCanceledDiscover = false
    /**
     * Together with tempServerId, this is set by ServerUpdateCheckEvent and consumed and reset by
     * queryEnterpriseFail.
     */
    var needCheckUpdate = false
    var tempServerId = ""
    var needShow = true
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ServerUpdateCheckEvent) {
        if (event.id.isNotEmpty()) {
            tempServerId = event.id
            needCheckUpdate = true
        }
    }

    /**
     * Restore records that passed filtering, in popup row order; indexed by the row tag in the
     * popup click handler.
     */
    val map = arrayListOf<JSONObject>()

    /**
     * The observer removes itself on its first delivery, so at most one update dialog comes from
     * each call. The dialog is kept in updateDialog so that destroy can dismiss it.
     */
    private fun handleUpdateDialog() {
        Log.d("lyc", "invoke handleUpdateDialog()")
        val dlg = UpdateDialog(iBase)
        updateDialog = dlg
        VersionChecker.getInstance().updateBeanLiveData.observe(this) {
            VersionChecker.getInstance().updateBeanLiveData.removeObservers(this)
            Log.d("lyc", "UpdateBean changed")
            it?.let { updateBean ->
                if (updateBean.upgrade != 0) {
                    dlg.init()
                    VersionChecker.getInstance().hasShownAuto = true
                }
            }
        }
    }

    //Android 13 及以上请求通知权限
    private fun checkAndRequestNotificationPermission() {
        // Requests the permission only on Android 13 and above, and only when notifications are
        // currently disabled; 101 is the request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (!notificationManager.areNotificationsEnabled()) {
                requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 101)
            }
        }
    }

    companion object {
        private const val TAG = "ChooseEnterpriseActivity"
    }
}
