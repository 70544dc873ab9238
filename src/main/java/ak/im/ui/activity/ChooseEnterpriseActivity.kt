/*
 * Lets the user look up a server or enterprise and confirm it as the login server, acting as the
 * view for an EnterpriseSelector presenter created in refreshView. Text typed into the input is
 * sent to the presenter's queryEnterprise, which answers through queryEnterpriseSuccess or
 * queryEnterpriseFail to swap between the search and server-info layouts. Confirming writes the
 * temporary server from EnterpriseManager into the login config, posts an InputEvent, resets the
 * connection and closes the screen. EventBus is registered in onCreate and unregistered in
 * onDestroy; a StringHolder event closes the screen and a ServerUpdateCheckEvent starts a version
 * check.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import app.db.DataBaseHelper
import app.im.DrawableResources2
import app.im.ResourceIds
import app.im.StringResourceIds
import ak.im.module.EnterpriseInfo
import im.sdk.manager.AppConfigManager
import im.sdk.manager.ConnectionManager
import im.sdk.manager.EnterpriseManager
import im.sdk.manager.GlideImageManager
import im.sdk.manager.SessionManager
import im.sdk.manager.VersionChecker
import app.im.ui.view.UpdateDialog
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.ResourceUtils
import im.utils.StringUtils
import app.presenter.impl.ChooseEnterprisePresenterImpl
import android.os.Bundle
import android.text.Editable
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.view.Window
import androidx.core.content.ContextCompat
import app.binding.ChooseEnterpriseBinding
import app.event.ServerUpdateCheckEvent
import app.event.InputEvent
import app.event.StringHolder
import java.util.regex.Pattern
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.contract.EnterpriseSelector
import app.attach.ChooseEnterpriseView
import app.ui.util.gone
import app.ui.util.visible

class ChooseEnterpriseActivity : SlideBaseActivity(),ChooseEnterpriseView {

    /**
     * Created in onCreate before any other step, so every view callback depends on onCreate having
     * already run.
     */
    private lateinit var binding: ChooseEnterpriseBinding
    /**
     * Assigned in refreshView; initView and submitSearchInput read it, so they must not run before
     * refreshView.
     */
    private lateinit var mPresenter: EnterpriseSelector
    private var purpose:String? = null
    /**
     * Id of the last server whose update check was started; it starts empty, so the first
     * non-empty id always triggers a check.
     */
    var tempServerId: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is added, which is why this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = ChooseEnterpriseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        refreshView()
        EventBusHelper.register(this)
    }

    private fun refreshView() {
        purpose = intent.getStringExtra("purpose")
        mPresenter = ChooseEnterprisePresenterImpl(this)
        mPresenter.init()
        // An "ak-data" extra is handed to the presenter; without it, an existing enterprise with a
        // non-empty discoverServerIP is shown straight away, as if a query had succeeded.
        val url = intent.getStringExtra("ak-data")
        url?.let {
            mPresenter.loadServer(it)
        } ?:run{
            EnterpriseManager.getInstance().getCurrentEnterpriseInfo()?.let { enterpriseInfo: EnterpriseInfo? ->
                if (!enterpriseInfo?.discoverServerIP.isNullOrEmpty()  ){
                    // tmpServer is set first because displayServerInfoView reads its user input to
                    // refill the text field.
                    EnterpriseManager.getInstance().tmpServer =
                        AppConfigManager.getInstance().server
                    queryEnterpriseSuccess(enterpriseInfo!!)
                }
            }
        }
    }

    /**
     * Same flow as checkUpdate, but the version check is tied to the given server id.
     */
    fun checkUpdateForId(id: String) {
        val iBaseActivity:IBaseActivity = getIBaseActivity()
        val updateDialog = UpdateDialog(iBaseActivity)
        updateDialog.startCheckVersion(true,id)
        // Dropping this activity's earlier observers means repeated checks do not stack several
        // dialogs; null values are skipped, and any non-zero upgrade shows the dialog and sets
        // hasShownAuto.
        VersionChecker.getInstance().updateBeanLiveData.removeObservers(this)
        VersionChecker.getInstance().updateBeanLiveData.observe(this){
            if (it == null){
                return@observe
            }
            if (it.upgrade != 0){
                updateDialog.init()
                VersionChecker.getInstance().hasShownAuto = true
            }
        }
    }

    override fun checkUpdate(){
        val iBaseActivity:IBaseActivity = getIBaseActivity()
        val updateDialog = UpdateDialog(iBaseActivity)
        updateDialog.startCheckVersion(true)
        VersionChecker.getInstance().updateBeanLiveData.removeObservers(this)
        VersionChecker.getInstance().updateBeanLiveData.observe(this){
            if (it == null){
                return@observe
            }
            if (it.upgrade != 0){
                updateDialog.init()
                VersionChecker.getInstance().hasShownAuto = true
            }
        }
    }

    override fun clearSearchInput() {
        binding.input.setText("")
    }

    fun clickScan(v: View) {
        // a null purpose is passed on as null, only an empty one becomes "scan_server"
        AkeyChatUtils.startQRCodeScanActivity(getIBaseActivity(),if ((purpose != null) && purpose!!.isEmpty()) "scan_server" else purpose)
    }

    override fun dismissQueryDialog() {
        getIBaseActivity().dismissPGDialog()
    }

    override fun displaySelectView() {
        binding.searchLayout.visible()
    }

    override fun displayServerInfoView(info: EnterpriseInfo) {
        getIBaseActivity().closeInput()
        binding.serverInfoLayout.visible()
        binding.searchLayout.gone()
        GlideImageManager.getInstance().displayImage(
            info.enterpriseLogoUrl,
            DrawableResources2.ic_default_server,
            binding.serverLogo
        )
        // The field is refilled only when the stored user input is non-empty; otherwise whatever
        // was typed stays.
        if (EnterpriseManager.getInstance().tmpServer != null &&
            !EnterpriseManager.getInstance()?.tmpServer?.getUserInput().isNullOrEmpty()
        ) {
            binding.input.setText(EnterpriseManager.getInstance()?.tmpServer?.getUserInput())
        }
        binding.serverNameText.text = info.enterpriseName
    }

    override val iBase: IBaseActivity get() = getIBaseActivity()

    /**
     * Returns "" once the activity is finishing or destroyed, so a late read by the presenter
     * never touches the views.
     */
    override val inputId: String get() = if (isDestroyed || isFinishing) "" else binding.input.text.toString()

    override fun hideSelectView() {
        binding.searchLayout.gone()
    }

    override fun hideServerInfoView() {
        binding.serverInfoLayout.gone()
    }

    override fun hint(hint: String) {
        binding.hintText.text = hint
    }

    override fun initView() {
        binding.root.findViewById<View>(ResourceIds.tv_title_back).setOnClickListener { finish() }
        binding.input.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                submitSearchInput()
                true
            } else {
                false
            }
        }
        binding.input.addTextChangedListener(object :android.text.TextWatcher{
            // Snapshot of the text taken before each edit, so afterTextChanged can roll the edit
            // back.
            var oldContent : String = ""
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                oldContent = s.toString()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // reject Chinese characters by restoring the previous content
                var p : Pattern = Pattern.compile("[\\u4e00-\\u9fa5]")
                var m  = p.matcher(s.toString())
                if (m.find()){
                    binding.input.setText(oldContent)
                    // setText moves the cursor, so it is put back at the end of the restored text.
                    binding.input.setSelection(binding.input.text.length)
                }
            }

        })
        binding.trialServerText.text = mPresenter.getTrailServerSpannableString()
        binding.selectServerText.setOnClickListener {
            // After a login, this button only closes the screen and changes no stored server.
            if (AKApplication.isAppHadLogin()){
                finish()
                return@setOnClickListener
            }
            // The database and session are torn down before the new server is saved as the login
            // server.
            DataBaseHelper.destroy()
            SessionManager.getInstance().destroy()
            val server = EnterpriseManager.getInstance().getTmpServer()
            val input: String = binding.input.text.toString()
            // 如果输入框有内容，覆盖原数据
            if (input.isNotEmpty()) {
                server.userInput = input
            } else {
                val serverInput = server.userInput
                // 如果输入框为空，服务器输入也为空，设为空；服务器输入有内容则不处理
                if (serverInput == null || serverInput.isEmpty()) server.userInput = ""
            }
            //保存选择的server
            AppConfigManager.getInstance().getmLoginCfg().server = server
            // userInput is non-null at this point, because the branch above either sets it or
            // leaves a non-empty value in place.
            EventBusHelper.sendEvent(InputEvent(server.userInput))
            mPresenter.chooseEnterprise(true)
            ConnectionManager.getInstance().resetConnection()
            // Sign-up flow: the toast is shown when registration is unsupported, otherwise the
            // phone input screen opens.
            if ("for_sign_up" == intent.getStringExtra("purpose")) {

                if (!AppConfigManager.isSupportRegisterUser()) {
                    iBase.showToast(StringResourceIds.signup_is_forbidden_login_derectly)
                } else {
                    AkeyChatUtils.startInputPhoneActivity(iBaseActivity, "for_sign_up")
                }
            }
            VersionChecker.getInstance().checkUpdate(false,null)
            finish()
        }
        binding.ensureSearchBtn.setOnClickListener { submitSearchInput() }
        if (AKApplication.isAppHadLogin()) binding.reselectServer.gone()
        binding.reselectServer.setOnClickListener { mPresenter.chooseEnterpriseAgain() }
    }

    private fun submitSearchInput(){

        val connectUrl = binding.input.text.toString()
        // "osscenter:" has 10 characters, so substring(10) keeps the rest: "osscenter:host1"
        // stores "host1", and "osscenter:cancel" stores "cancel" and shows the fixed cancel toast;
        // no query is made either way.
        if (connectUrl.indexOf("osscenter:") == 0) {
            val ossCenterHost = connectUrl.substring(10)
            AppConfigManager.getInstance().setOssCenterHost(ossCenterHost)
            if ("cancel" == ossCenterHost) iBaseActivity.showToast("取消测试运维中心") else iBaseActivity.showToast(
                ResourceUtils.getString(
                    context,
                    StringResourceIds.set_test_oss_center_success
                )
            )
            return
        }

        // The previous hint is cleared before each new query.
        binding.hintText.text = ""
        // Trimming with it <= ' ' also strips control characters, so "  abc \n" is sent as "abc"
        // and whitespace-only input sends nothing.
        if (!StringUtils.isEmptyString(connectUrl) && connectUrl.trim { it <= ' ' }.isNotEmpty()) {
            try {
                mPresenter.queryEnterprise(connectUrl.trim { it <= ' ' }, false)
            } catch (e: IllegalArgumentException) {
                dismissQueryDialog()
                binding.hintText.text = ResourceUtils.getString(context, StringResourceIds.please_check_your_network_configure)
            }

        }
    }

    /**
     * The subscription is removed before super.onDestroy, so no event reaches a destroyed
     * activity.
     */
    override fun onDestroy() {
        destroy()
        EventBusHelper.unregister(this)
        super.onDestroy()
    }


    /**
     * The hint view is made visible here, since it may be hidden in the layout.
     */
    override fun queryEnterpriseFail(des: String) {
        dismissQueryDialog()
        binding.hintText.text = des
        binding.hintText.visible()
        iBaseActivity.closeInput()
    }

    override fun queryEnterpriseSuccess(info: EnterpriseInfo) {
        dismissQueryDialog()
        displayServerInfoView(info)
    }

    override fun showQueryDialog() {
        iBaseActivity.showPGDialog(null,ResourceUtils.getString(context, StringResourceIds.querying_pls_wait))
    }

    /**
     * LinkMovementMethod makes the clickable spans from getTrailServerSpannableString respond to
     * taps, and the transparent highlight hides the press tint.
     */
    override fun showTrialServer() {
        binding.trialServerText.visible()
        binding.trialServerText.movementMethod = LinkMovementMethod.getInstance()
        binding.trialServerText.highlightColor = ContextCompat.getColor(this, android.R.color.transparent)
    }

    override fun destroy() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(enterpriseChooseActivity: StringHolder) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ServerUpdateCheckEvent) {
        // For event ids "s1", "s1", "s2", a check runs for "s1" once and then for "s2"; empty ids
        // are ignored.
        if (event.id.length > 0 && event.id != tempServerId){
            tempServerId = event.id
            checkUpdateForId(tempServerId)
        }

    }

    companion object {
        private const val TAG = "ChooseEnterpriseActivity"
    }
}
