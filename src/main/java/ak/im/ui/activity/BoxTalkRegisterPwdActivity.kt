/*
 * Collects a nickname and password to finish sign-up, then submits them with key data and starts
 * automatic login. initView connects both inputs to one TextWatcher that enables the continue
 * button and resets the password hint color. It also adds input filters that cap the nickname
 * length and trim the password. Tapping continue runs register, which checks the nickname, the
 * network and the password, asks the server about the nickname, and only then calls doRealSignUp.
 * The cached sign-up request in AppConfigManager is shared state: checkPassword writes the
 * password into it, and register reads the request id, user name and phone from it.
 */
package ak.im.ui.activity

import app.im.ColorRes2
import app.im.ResourceIds
import app.im.StringResourceIds
import ak.im.module.SignUpBuilder
import im.sdk.manager.AKeyManager
import im.sdk.manager.AppConfigManager
import ak.im.uitls.AKCCheckPoint
import ak.im.uitls.AKTools
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import api.ApiResponse
import app.binding.BoxtalkRegisterPwdBinding
import app.config.AppConfig
import app.config.NetworkUtils
import app.event.LoginType
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.view.Window
import androidx.core.content.ContextCompat
import codec.Md5Util
import com.alibaba.fastjson.JSONArray
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Extends ForbiddenBackActivity; the back button calls shouldInterceptBack instead of finishing
 * the screen directly.
 */
class BoxTalkRegisterPwdActivity : ForbiddenBackActivity() {
    private lateinit var binding: BoxtalkRegisterPwdBinding
    private val tag = "BoxTalkRegisterPwdActivity"
    /**
     * Maximum nickname length in characters, used by the input filter and inserted into the hint
     * and toast texts.
     */
    val nickNameLength = 128
    /**
     * Set when checkPassword colors the hint as an error, so the next text change restores the
     * gray color only once.
     */
    var isRed = false
    /**
     * Fails and marks the hint when AKTools.checkAKPwd reports a problem as a positive string
     * resource id. On success it stores the trimmed password in the cached sign-up request, and
     * register later copies that password into the SignUpBuilder, so this check has to run before
     * the request is built.
     */
    private fun checkPassword(): Boolean {
        val pwd = binding.codeInput.text.toString().trim()
        val errorStr = AKTools.checkAKPwd(pwd)
        if (errorStr > 0) {
            //密码不支持
            Log.w(tag, "check password filed:" + getString(errorStr))
            binding.pwdErrorHintText.setTextColor(Color.parseColor("#F44C4C"))
            isRed = true
            return false
        }
        //缓存密码
        val reqSignUpResult = AppConfigManager.getInstance().reqSignUpResult
        // If no sign-up request is cached, the password is not stored, but the check still returns
        // true.
        reqSignUpResult?.let { it.password = pwd }
        return true
    }

    private fun onBackClick(view: View) {
        shouldInterceptBack()
    }

    /**
     * Limits the nickname field to nickNameLength characters by comparing the field's current
     * length with the inserted text. If the field is already full, a toast is shown and the
     * insertion becomes an empty string. If the insertion would reach or pass the limit, only the
     * remaining room is kept. Example: with 120 characters present and 20 pasted, 128 − 120 = 8
     * characters are kept.
     */
    private fun filterNickInput(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
        var display = source
        // Deletions arrive as an empty source and pass through untouched.
        if (display.isNotEmpty()) {
            if (binding.nickNameInput.text.toString().length >= nickNameLength) {
                iBaseActivity.showToast(
                    ResourceUtils.getString(
                        context,
                        StringResourceIds.code_login_11,
                        nickNameLength
                    )
                )
                display = ""
            } else if (binding.nickNameInput.text.toString().length + source.length >= nickNameLength) {
                display = source.subSequence(0, nickNameLength - binding.nickNameInput.text.toString().length).toString()
            }
        }

        return display
    }

    private fun onRegisterClick(view: View) {
        register()
    }

    /**
     * Removes leading and trailing whitespace from each inserted piece; whitespace inside a single
     * pasted chunk stays.
     */
    private fun trimPasswordInput(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence {
        return source.trim()
    }

    fun initView() {
        AKTools.addClickListenerForPasswordSwitch(
            binding.codeInput,
            binding.displayHideSwitch
        )
        findViewById<View>(ResourceIds.back)?.setOnClickListener { view -> onBackClick(view) }
        // Shared by both inputs, so the button state is recomputed whichever field changes.
        val tw = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // The button is enabled when the password has more than 7 characters;
                    // otherwise it follows whether the nickname is non-empty. Example: a
                    // 5-character password with the nickname "a" still enables it.
                    binding.signContinueText.isEnabled = if (binding.codeInput.text.length > 0 && binding.codeInput.text.length > 7) true else binding.nickNameInput.text.length > 0
                }

                // Restores the normal color on the first edit after a failed password check.
                if (isRed) {
                    isRed = false
                    binding.pwdErrorHintText.setTextColor(ContextCompat.getColor(this@BoxTalkRegisterPwdActivity, ColorRes2.gray_c7))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        binding.codeInput.addTextChangedListener(tw)
        binding.nickNameInput.hint =
            ResourceUtils.getString(context, StringResourceIds.boxtalk_input_name, nickNameLength)
        binding.nickNameInput.addTextChangedListener(tw)
        // Replaces any existing filters on the field with just the length filter.
        binding.nickNameInput.filters = arrayOf<InputFilter>(InputFilter { source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int ->
            return@InputFilter this@BoxTalkRegisterPwdActivity.filterNickInput(source, start, end, dest, dstart, dend)
        })

        binding.signContinueText.setOnClickListener { view -> onRegisterClick(view) }
        binding.codeInput.filters = arrayOf<InputFilter>(InputFilter { source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int ->
            return@InputFilter this@BoxTalkRegisterPwdActivity.trimPasswordInput(source, start, end, dest, dstart, dend)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = BoxtalkRegisterPwdBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView()
        setDrop(true)
    }

    /**
     * Runs the checks in order and stops at the first failure: empty nickname, nickname rejected
     * by AppConfig.isNickBan, no physical network, invalid password, then the server nickname
     * check. Only when the server check returns false is the progress dialog shown and the sign-up
     * request sent.
     */
    @SuppressLint("CheckResult")
    fun register() {
        val nickName = binding.nickNameInput.text.toString().trim()
        if (nickName.isEmpty()) {
            showErrorDialog(ResourceUtils.getString(context, StringResourceIds.nickname_not_null))
            return
        } else {
            if (AppConfig.isNickBan(nickName)) {
                iBaseActivity.showAlertDialog(
                    ResourceUtils.getString(
                        context,
                        StringResourceIds.lng_nickname_contain_sensitive
                    ), ResourceUtils.getString(context, StringResourceIds.ensure), { view -> onSensitiveAlertDismiss(view) }, true
                )
                return
            }
        }
        // With no network, the password is never checked and nothing is sent.
        if (!NetworkUtils.isNetWorkAvailableInPhysical()) {
            iBaseActivity.showAlertDialog(
                ResourceUtils.getString(
                    context,
                    StringResourceIds.please_check_your_network_configure)
                    ) { view -> onNetworkAlertDismiss(view) }
        } else {
            if (!checkPassword()) {
                return
            }
            // The server nickname check takes a JSON array, here holding the single trimmed
            // nickname.
            val nickNameArray = JSONArray()
            nickNameArray.add(nickName)
            AkeyChatUtils.checkNickName(bindAutoDispose<Any>(), bindAutoDispose<Any>(), nickNameArray, "mx_userNickname", null, true) { isLogin ->
                if (isLogin as Boolean) {
                    // A true result from checkNickName shows the check_string_name alert, and
                    // nothing is submitted.
                    iBaseActivity.showAlertDialog(
                        ResourceUtils.getString(
                            context,
                            StringResourceIds.check_string_name
                        )) { view -> onNameAlertDismiss(view) }
                } else {
                    // The field is read again here and sent as weChatNickName.
                    val inputNickName = binding.nickNameInput?.text.toString().trim()
                    var isCancelTimer = false
                    //执行注册提交
                    iBaseActivity.showPGDialog(StringResourceIds.please_wait)
                    // All request fields come from the cached sign-up result; without it, no
                    // request is sent.
                    val reqSignUpResult1 = AppConfigManager.getInstance().reqSignUpResult
                    reqSignUpResult1?.let {
                        it.nickname = nickName
                        // The phone is stored before the call, whatever its outcome.
                        AppConfigManager.getInstance().phone = it.phone
                        AppConfigManager.getInstance().doRealSignUp(
                            SignUpBuilder().apply {
                                reqId = it.reqId
                                password = it.password
                                userName = it.userName
                                nickname = it.nickname
                                // 注册时只绑定一次密钥，[0]为密钥数据，[1]为序列号
                                val akeyData = AKeyManager.getInstance().bindingAkeyWhenSignUp()
                                keydata = akeyData[0]
                                sn = akeyData[1]
                                // Contact fields not collected on this screen are sent as empty
                                // strings.
                                emailAddress = ""
                                weChatNickName = inputNickName
                                bdsId = ""
                                thurayaId = ""
                                whatsAppId = ""
                            }
                        )
                            .map { baseData: ApiResponse ->
                                if (baseData.returnCode == 0) {
                                    // This map runs on the io scheduler, so on success the
                                    // username and phone are saved before the main-thread
                                    // subscriber runs.
                                    AppConfigManager.getInstance().reqSignUpResult?.let { result ->
                                        AppConfigManager.getInstance().username = result.userName
                                        AppConfigManager.getInstance().phone = result.phone
                                    }
                                }
                                baseData
                            }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .`as`(bindAutoDispose())
                            .subscribe(
                                { d ->
                                    isCancelTimer = true
                                    iBaseActivity.dismissPGDialog()
                                    // A zero returnCode means success. The screen closes, and the
                                    // MD5 hash and the public-key encrypted form of the cached
                                    // password are saved. The phone becomes the login key with
                                    // category 1, and an auto_login_after_sign_up event is posted
                                    // to listeners.
                                    if (d.returnCode == 0) {
                                        // finish only schedules the close, so the statements below
                                        // still run.
                                        finish()
                                        val reqSignUpResult = AppConfigManager.getInstance().reqSignUpResult
                                        reqSignUpResult?.let {req ->
                                            val pwdMd5 = Md5Util.MD5Encode(req.password)
                                            val encodePwd = AKeyManager.getInstance().encryptPasswordByPublicKey(req.password)
                                            AppConfigManager.getInstance().savePassword(pwdMd5, encodePwd)
                                            AppConfigManager.getInstance().setLoginKey(req.phone)
                                            AppConfigManager.getInstance().setLoginCategory(1)
                                            EventBusHelper.sendEvent(LoginType("auto_login_after_sign_up"))
                                        }
                                    } else {
                                        Log.w(tag, "check error:" + d.description)
                                        // The server description is preferred; a null or empty one
                                        // falls back to a generic failure text.
                                        if (!d.description.isNullOrEmpty()) {
                                            showErrorDialog(d.description!!)
                                        } else {
                                            showErrorDialog(ResourceUtils.getString(context, StringResourceIds.net_err_op_failed))
                                        }
                                        // Each failed return code is reported as a checkpoint with
                                        // e=4, the return code and the description; the error
                                        // handler below uses res=0 and the exception message
                                        // instead.
                                        val checkPointData = HashMap<String, String>()
                                        checkPointData["e"] = "4"
                                        checkPointData["res"] = d.returnCode.toString()
                                        checkPointData["tex"] = d.description
                                        AKCCheckPoint.aliyunLog(checkPointData, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_LOGIN_TYPE.value)
                                    }

                                }) { e ->
                                iBaseActivity.dismissPGDialog()
                                isCancelTimer = true
                                // Errors thrown by the request land here, after the progress
                                // dialog is dismissed.
                                Log.w(tag, "check error message:" + e.message)
                                AkeyChatUtils.logException(e)
                                showErrorDialog(ResourceUtils.getString(context, StringResourceIds.net_err_op_failed))
                                val checkPointData = HashMap<String, String>()
                                checkPointData["e"] = "4"
                                checkPointData["res"] = "0"
                                checkPointData["tex"] = e.message.toString()
                                AKCCheckPoint.aliyunLog(checkPointData, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_LOGIN_TYPE.value)
                            }
                    }

                }
                ""
            }
        }
    }

    private fun onSensitiveAlertDismiss(view: View) {
        iBaseActivity.dismissAlertDialog()
    }

    private fun onNetworkAlertDismiss(view: View) {
        iBaseActivity.dismissAlertDialog()
    }

    private fun onErrorAlertDismiss(view: View) {
        iBaseActivity.dismissAlertDialog()
    }

    private fun onNameAlertDismiss(view: View) {
        iBaseActivity.dismissAlertDialog()
    }

    /**
     * Shows an alert with the given text and a button that only dismisses it.
     */
    fun showErrorDialog(error: String) {
        iBaseActivity.showAlertDialog(
            error,
            ResourceUtils.getString(context, StringResourceIds.know),
            { view -> onErrorAlertDismiss(view) },
            true
        )
    }
}
