/*
 * Collects the password and nickname for sign-up and submits the registration, with
 * AppConfigManager's reqSignUpResult as the pending request that each step reads and updates. A
 * valid password goes through verifySMSCodeForSignUp first when SMS service is unsupported, or is
 * stored directly otherwise. Both paths then call register, which builds a SignUpBuilder, runs
 * doRealSignUp off the main thread and, on success, saves account and password data and posts an
 * auto-login event. The screen refreshes its server header on each resume and closes on any
 * CloseEvent.
 */
package app.im

import ak.im.module.SignUpBuilder
import im.sdk.manager.AKeyManager
import im.sdk.manager.AppConfigManager
import im.sdk.manager.GlideImageManager
import ak.im.ui.activity.SwipeBackActivity
import ak.im.uitls.AKTools
import im.utils.AkeyChatUtils
import im.utils.Log
import api.ApiResponse
import app.binding.BeepInputDataBinding
import app.config.NetworkUtils
import app.event.CloseEvent
import app.event.LoginType
import codec.Md5Util
import im.utils.EventBusHelper
import im.utils.ResourceUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BeepInputDataActivity : SwipeBackActivity() {
    private lateinit var binding: BeepInputDataBinding
    private val logTag = "BeepInputDataActivity"
    /**
     * Enterprise name last drawn; starts empty, so the first resume with a server draws the
     * header, and later resumes redraw only when the name changes.
     */
    private var cachedEnterpriseName: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BeepInputDataBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Subscribed here and unsubscribed in onDestroy, so CloseEvent only reaches this screen
        // while it exists.
        EventBusHelper.register(this)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(e: CloseEvent) {
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume so a server change made elsewhere shows when the user returns;
        // loadEnterpriseInfo skips the work when nothing changed.
        loadEnterpriseInfo()
    }

    /**
     * Shared error path for the sign-up stream: it logs, reports through AkeyChatUtils and shows
     * the message under the nickname field, or nothing when there is no message.
     */
    private fun onCheckError(ex: Throwable) {
        Log.w(logTag, "check error message:${ex.message}")
        AkeyChatUtils.logException(ex)
        binding.errorName.text = ex.message ?: ""
    }

    private fun loadEnterpriseInfo() {
        val server = AppConfigManager.getInstance().server
        if (server == null || server.enterpriseName == cachedEnterpriseName) return
        GlideImageManager.getInstance().displayImage(server.enterpriseLogo, R.drawable.ic_default_server, binding.serverNameImg)
        binding.serverNameTxt.text = server.enterpriseId
        cachedEnterpriseName = server.enterpriseName
    }


    private fun initView() {
        //密码输入框的明码 / 密码切换,是否可见
        AKTools.addClickListenerForPasswordSwitch(binding.codeInput, binding.displayHideSwitch)
        binding.tvTitleBack.setOnClickListener { finish() }
        // One watcher serves both inputs and recomputes the button from both fields, e.g. a typed
        // password with an empty nickname keeps Continue disabled.
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    binding.signContinue.isEnabled = (binding.codeInput.text.isNotEmpty()) && binding.nickNameInput.text.isNotEmpty()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        binding.codeInput.addTextChangedListener(textWatcher)
        binding.nickNameInput.addTextChangedListener(textWatcher)
        binding.signContinue.setOnClickListener { submitPassword() }
    }

    /** 确定密码是否合规 */
    private fun submitPassword() {
        // The trimmed value is both what gets checked and what is later stored as the password.
        val pwd = binding.codeInput.text.toString().trim()
        val result = AKTools.checkAKPwd(pwd)
        // A positive checkAKPwd result is used as a string resource id for the broken rule; zero
        // or less means the password passed.
        if (result > 0) {
            Log.w(logTag, "check password filed:${getString(result)}")
            binding.errorPwd.text = ResourceUtils.getString(this, result)
        } else {
            getIBaseActivity().showPGDialog("")
            // With SMS service the password is put on the pending request and registration starts
            // at once, without this verify call.
            if (!AppConfigManager.isSupportSmsService()) {
                val signUpDataFromInputPhone = AppConfigManager.getInstance().reqSignUpResult
                // Without a pending request there is nothing to verify, so the dialog closes and
                // the tap ends here.
                if (signUpDataFromInputPhone == null) { getIBaseActivity().dismissPGDialog(); return }
                AppConfigManager.getInstance().verifySMSCodeForSignUp(signUpDataFromInputPhone.reqId, "1024")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ d -> handlePasswordVerify(pwd, d) }, { onVerifyError(it) })
            } else {
                AppConfigManager.getInstance().reqSignUpResult?.password = pwd
                getIBaseActivity().dismissPGDialog()
                register()
            }
        }
    }

    /**
     * Runs on the main thread with the verify reply: returnCode 0 stores the password on the
     * pending request and continues to register, any other code shows the server description under
     * the password field.
     */
    private fun handlePasswordVerify(pwd: String, d: ApiResponse) {
        getIBaseActivity().dismissPGDialog()
        if (d.returnCode == 0) {
            val signUpDataFromInputPhone = AppConfigManager.getInstance().reqSignUpResult
            signUpDataFromInputPhone?.password = pwd
            register()
        } else {
            binding.errorPwd.text = d.description
        }
    }

    private fun register() {
        val name = binding.nickNameInput.text.toString().trim()
        // Empty nickname is checked before the network; either failure shows its message under the
        // nickname field and sends nothing.
        if (name.isEmpty()) {
            binding.errorName.text = ResourceUtils.getString(context, R.string.nickname_not_null)
            return
        }
        if (!NetworkUtils.isNetWorkAvailableInPhysical()) {
            binding.errorName.text = ResourceUtils.getString(context, R.string.have_not_accessiable_network)
            return
        }
        val wchatId = binding.nickNameInput.text.toString().trim()
        // Returns quietly when the pending request is gone; nickname is set on it first, so the
        // builder below copies the trimmed input.
        val signUpDataFromInputPhone = AppConfigManager.getInstance().reqSignUpResult ?: return
        signUpDataFromInputPhone.nickname = name
        AppConfigManager.getInstance().setPhone(signUpDataFromInputPhone.getPhone())
        val sb = SignUpBuilder()
        sb.reqId = signUpDataFromInputPhone.getReqId()
        sb.password = signUpDataFromInputPhone.getPassword()
        sb.userName = signUpDataFromInputPhone.getUserName()
        sb.nickname = signUpDataFromInputPhone.getNickname()
        // The result is read by position: index 0 becomes keydata and index 1 becomes sn, so it
        // needs at least two entries.
        val bindingRet = AKeyManager.getInstance().bindingAkeyWhenSignUp()
        sb.keydata = bindingRet[0]
        sb.sn = bindingRet[1]
        sb.emailAddress = ""
        sb.weChatNickName = wchatId
        sb.bdsId = ""
        sb.thurayaId = ""
        sb.whatsAppId = ""
        // updateAccountInfo runs inside map on the io thread before the main-thread subscriber,
        // and bindAutoDispose scopes the subscription to this activity.
        AppConfigManager.getInstance().doRealSignUp(sb)
                .map { updateAccountInfo(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(this.bindAutoDispose())
                .subscribe({ d ->
                    onRegisterResult(d)
                }, { ex -> onCheckError(ex) })
    }

    /**
     * Closes the dialog and shows the error message, or the throwable's own text when it has none,
     * under the password field.
     */
    private fun onVerifyError(ex: Throwable) {
        getIBaseActivity().dismissPGDialog()
        Log.d(logTag, "verifySMSCodeForSignUp failed")
        binding.errorPwd.text = ex.message ?: ex.toString()
    }

    /**
     * Pass-through step: only returnCode 0 with a pending request copies its userName and phone
     * into AppConfigManager; the reply is returned unchanged either way.
     */
    private fun updateAccountInfo(
            baseData: ApiResponse
    ): ApiResponse {
        if (baseData.returnCode == 0) {
            val signUpDataFromInputPhone = AppConfigManager.getInstance().reqSignUpResult
            if (signUpDataFromInputPhone != null) {
                AppConfigManager.getInstance().setUsername(signUpDataFromInputPhone.userName)
                AppConfigManager.getInstance().setPhone(signUpDataFromInputPhone.phone)
            }
        }
        return baseData
    }

    /**
     * On success the screen finishes first, then the password is stored as an MD5 hash and
     * public-key encrypted, the phone becomes the login key and a LoginType event requests auto
     * login; other codes show the description under the nickname field.
     */
    private fun onRegisterResult(d: ApiResponse) {
        if (d.returnCode == 0) {
            finish()
            val signUpDataFromInputPhone = AppConfigManager.getInstance().reqSignUpResult
            if (signUpDataFromInputPhone != null) {
                val shortPwd = Md5Util.MD5Encode(signUpDataFromInputPhone.password)
                val encryptedPwd = AKeyManager.getInstance().encryptPasswordByPublicKey(signUpDataFromInputPhone.password)
                AppConfigManager.getInstance().savePassword(shortPwd, encryptedPwd)
                AppConfigManager.getInstance().setLoginKey(signUpDataFromInputPhone.phone)
                EventBusHelper.sendEvent(LoginType("auto_login_after_sign_up"))
            }
        } else {
            Log.w(logTag, "check error:${d.description}")
            binding.errorName.text = d.description
        }
    }

}
