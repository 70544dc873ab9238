package ak.im.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.Window
import app.binding.BoxTalkCheckMasterBinding
import app.db.DataBaseHelper
import app.im.StringResources
import ak.im.module.AKCDiscoverInstance
import ak.im.module.BoxInfoBean
import ak.im.module.EnterpriseInfo
import ak.im.module.Server
import ak.im.uitls.AKTools
import ak.retrofit.BoxTalkManagerAPI
import im.sdk.manager.AKCDiscoverManager
import im.sdk.manager.AppConfigManager
import im.sdk.manager.ConnectionManager
import im.sdk.manager.EnterpriseManager
import im.sdk.manager.SessionManager
import im.utils.AkeyChatUtils
import im.utils.ResourceUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import flavor.AppFlavor

class BoxTalkCheckMasterActivity : SwipeBackActivity() {

    var currentServer: Server? = null
    private lateinit var binding: BoxTalkCheckMasterBinding

    companion object {

    }

    fun checkMaster() {
        // Every outcome ends in queryEnterpriseFailed or queryEnterpriseSuccess, and both dismiss
        // this dialog.
        iBaseActivity.showPGDialog(StringResources.please_wait)
        try {
            val currentBox = AKCDiscoverInstance.queryDiscoverInstanceBy(AKCDiscoverManager.getInstance().lastServerSearchKey)
            // A missing box or server throws here. The catch below reports it as a network error.
            val server = currentBox!!.bestAccessServer().server!!
            // The trailing slash keeps the port as the last path segment, so relative endpoint
            // paths are appended after it.
            val api = AkeyChatUtils.boxtalkBaseApi("${server.getSvrUrltype()}${server.getAppSrvHost()}:${server.getAppSrvPort()}/").create(BoxTalkManagerAPI::class.java);
            api.checkBoxMaster(binding.codeInput.text.toString()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : rx.RxObserver<BoxInfoBean>() {
                        override fun onError(e: Throwable) {
                            queryEnterpriseFailed(ResourceUtils.getString(context, StringResources.please_check_your_network_configure))
                            e.printStackTrace()
                        }

                        override fun onNext(result: BoxInfoBean) {
                            // Only return code 0 counts as success. Any other code shows the
                            // server's own description.
                            if (result.getReturn_code() == 0) {
                                // The enterprise info is built from the local server record, not
                                // from the response.
                                val info = EnterpriseManager.getInstance().parseEnterpriseInfo(server)
                                queryEnterpriseSuccess(info)
                            } else {
                                queryEnterpriseFailed(result.getDescription())
                            }
                        }
                    })
        } catch (t: Throwable) {
            queryEnterpriseFailed(ResourceUtils.getString(context, StringResources.please_check_your_network_configure))
            t.printStackTrace()
        }
    }


    fun initView() {
        val spanStr = SpannableString(ResourceUtils.getString(context, StringResources.boxtalk_check_master_hint))
        val setColorSpan = ForegroundColorSpan(Color.parseColor("#333333"))
        // The colour covers characters 12 to 17 only when the hint is exactly 31 characters long.
        // A hint of any other length stays uncoloured.
        if (spanStr.length == 31) spanStr.setSpan(setColorSpan, 12, 18, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        binding.boxOffLine.setText(spanStr)

        binding.back.setOnClickListener {
            finish()
        }

        AKTools.addClickListenerForPasswordSwitch(binding.codeInput, binding.passwordSwitch)

        binding.check.setOnClickListener {
            checkMaster()
        }
        // The button stays disabled while the input is empty.
        binding.check.setEnabled(false);

        binding.codeInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                binding.check.setEnabled(binding.codeInput.getText().length > 0);
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = BoxTalkCheckMasterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initView()
    }

    fun queryEnterpriseFailed(errorInfo: String) {
        iBaseActivity.dismissPGDialog()
        iBaseActivity.showAlertDialog(
                errorInfo, { _ -> iBaseActivity.dismissAlertDialog() })

    }

    fun queryEnterpriseSuccess(info: EnterpriseInfo) {
        iBaseActivity.dismissPGDialog()
        // The old database and session are torn down before the new server is stored and the
        // enterprise is chosen.
        DataBaseHelper.destroy()
        SessionManager.getInstance().destroy()
        val tmpServer = EnterpriseManager.getInstance().getTmpServer()
        if (tmpServer != null) {
            AppConfigManager.getInstance().getmLoginCfg().setServer(tmpServer)
            // The scan flag is only stored for the boxtalk flavor.
            if (AppFlavor.isFlavor("boxtalk")) {
                AppConfigManager.getInstance().getmLoginCfg().getServer().setScan(intent.getBooleanExtra("isScan", false));

            }
        }
        AppConfigManager.getInstance().setTempServerInfo(AKCDiscoverManager.getInstance().lastServerSearchKey, tmpServer.getEnterpriseId())
        //切换企业服务器
        EnterpriseManager.getInstance().chooseEnterprise(info)

        // The connection is reset after the enterprise switch so that it reconnects to the new
        // server.
        ConnectionManager.getInstance().resetConnection()

        startActivity(Intent(this, BoxTalkMasterSuccessActivity::class.java));
        finish();
    }
}
