/*
 * Edits one of three profile fields (email, nickname or signature), chosen by an integer extra
 * that onCreate reads. onCreate fills the text box from the current user, sets the title and hint,
 * and binds the confirm button to that field's submit handler. Email is checked here only and
 * returned at once. Nickname and signature pass local length checks first, then go to
 * AkeyChatUtils.checkNickName as a one-element JSON array with a field key. Its Boolean callback
 * either shows a toast or returns the trimmed text with RESULT_OK and finishes; each field uses
 * its own result extra key.
 */
package ak.im.ui.activity

import app.im.StringResourceIds
import ak.im.module.User
import im.sdk.manager.UserManager
import im.utils.AkeyChatUtils
import im.utils.ResourceUtils
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.view.Window
import com.alibaba.fastjson.JSONArray
import app.config.AppConfig
import app.binding.ModifyUserInfoBinding
import callback.Callback

/**
 * 修改用户信息,昵称,签名,email
 */
class  ModifyUserInfoActivity: SwipeBackActivity() {

    companion object {
    }

    /**
     * Assigned in onCreate before any listener is set, so every handler below can use it.
     */
    private lateinit var binding: ModifyUserInfoBinding

    // 邮箱为空时允许提交,非空时需为合法邮箱格式且不超过100个字符
    private val isEmailValid: Boolean
        get() {
            var flag = true
            // The limit counts untrimmed text, while the format rule below uses trimmed text; both
            // rules run, so 101 invalid characters raise two toasts.
            if (binding.editText.text.toString().length > 100) {
                flag = false
                getIBaseActivity().showToast(ResourceUtils.getString(this, StringResourceIds.toast_et_limit, binding.editText.text.toString(), 100))
            }
            val matcher = Patterns.EMAIL_ADDRESS.matcher(binding.editText.text.toString().trim { it <= ' ' })
            // Text that is empty after trimming skips the format rule, so clearing the email is
            // accepted.
            if (!TextUtils.isEmpty(binding.editText.text.toString().trim { it <= ' ' }) && !matcher.matches()) {
                flag = false
                getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.toast_et_email))
            }
            return flag
        }

    // 判断昵称是否非法
    private val isDataValid: Boolean
        get() {
            var flag = true
            // The length and sensitive-word rules run only when AkeyChatUtils.isEmpty returns
            // false; otherwise the nickname is rejected with no message from this getter.
            if (!AkeyChatUtils.isEmpty(binding.editText, ResourceUtils.getString(context, StringResourceIds.nickname))) {
                // The 128 limit counts untrimmed characters, and the sensitive-word check runs
                // only once length passes, so at most one message appears.
                if (binding.editText.text.toString().length > 128) {
                    flag = false
                    getIBaseActivity().showToast(resources.getString(StringResourceIds.nickname_invalid, 128))
                } else if (AppConfig.isNickBan(binding.editText.text.toString())) {
                    flag = false
                    // Confirming the dialog only dismisses it, leaving the user on this screen to
                    // edit the nickname.
                    getIBaseActivity().showAlertDialog(ResourceUtils.getString(context, StringResourceIds.lng_nickname_contain_sensitive), ResourceUtils.getString(context, StringResourceIds.ensure), { onSensitiveDialogConfirm(it) }, true)
                }
            } else {
                flag = false
            }
            return flag
        }

    private fun onSensitiveDialogConfirm(v: View) {
        getIBaseActivity().dismissAlertDialog()
    }
    /*签名有变化的提交处理*/
    private fun dealSignatureState(isInvalid: Boolean): String {
        // True means the check rejected the signature; the returned empty string only satisfies
        // the callback's String result type.
        if (isInvalid) {
            getIBaseActivity().showToast(ResourceUtils.getString(this@ModifyUserInfoActivity.context, StringResourceIds.check_string_sign))
        } else {
            val intent = Intent()
            intent.putExtra("remark", binding.editText.text.toString().trim { it <= ' ' })
            setResult(Activity.RESULT_OK, intent)
            this@ModifyUserInfoActivity.finish()
        }
        return ""
    }
    /**
     * 校验提交的内容,结果通过回调返回
     */
    private fun sendPostDataWithSignature(updateStr: JSONArray, sign: String, callBack: Callback<Boolean, String>) {
        // The check's outcome reaches the caller only through callBack, which receives true when
        // the text is invalid.
        AkeyChatUtils.checkNickName(bindAutoDispose<Any>(), bindAutoDispose<Any>(), updateStr, sign, UserManager.getInstance().userMe, false, callBack)
    }
    /*昵称有变化的提交处理*/
    private fun dealNickNameState(isInvalid: Boolean): String {
        if (isInvalid) {
            getIBaseActivity().showToast(ResourceUtils.getString(this@ModifyUserInfoActivity.context, StringResourceIds.check_string_name))
        } else {
            val intent = Intent()
            intent.putExtra("nickname", binding.editText.text.toString().trim { it <= ' ' })
            setResult(Activity.RESULT_OK, intent)
            this@ModifyUserInfoActivity.finish()
        }
        return ""
    }

    /**
     * 提交邮箱时回调
     * @param v View
     */
    private fun onEmailSubmit(v: View) {
        if (!isEmailValid) return
        val intent = Intent()
        // The email result uses a different extra key from the nickname ("nickname") and signature
        // ("remark") results.
        intent.putExtra("extra_default_content", binding.editText.text.toString().trim { it <= ' ' })
        setResult(Activity.RESULT_OK, intent)
        this@ModifyUserInfoActivity.finish()
    }

    /* 提交签名时回调*/
    private fun onSignatureSubmit(v: View) {
        // The 200 limit is measured on trimmed text, unlike the nickname and email limits, which
        // count raw text.
        if (binding.editText.text.toString().trim { it <= ' ' }.length > 200) {
            getIBaseActivity().showToast(resources.getString(StringResourceIds.signature_invalid, 200))
            return
        }
        // The Editable itself goes into the array, while the result extra later carries the
        // trimmed String.
        val updateStr = binding.editText.text
        val updateJson = JSONArray()
        updateJson.add(updateStr)
        sendPostDataWithSignature(updateJson, "mx_userSignature") { isInvalid: Boolean -> dealSignatureState(isInvalid) }
    }

    /* 提交昵称时回调*/
    private fun onNicknameSubmit(v: View) {
        if (!isDataValid) return
        val updateStr = binding.editText.text
        val updateJson = JSONArray()
        updateJson.add(updateStr)
        // The key tells the check which field is being validated; the signature uses
        // "mx_userSignature".
        sendPostDataWithSignature(updateJson, "mx_userNickname") { isInvalid: Boolean -> dealNickNameState(isInvalid) }
    }

    private fun onCancelClick(v: View) {
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is added, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getIBaseActivity().requestFullScreenAndLayoutStable(true)
        super.onCreate(savedInstanceState)
        doNotRefreshTitle = true
        binding=ModifyUserInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val intent = intent
        // The mode comes from the "user_jid" extra; a missing extra gives -1, which falls to the
        // else branch.
        val stateFlag = intent.getIntExtra("user_jid", -1)
        val us: User? = UserManager.getInstance().userMe
        when (stateFlag) {
            26 -> {
                binding.titleName.text = ResourceUtils.getString(context, StringResourceIds.title_email)
                // When there is no current user, the safe call passes null and the box starts
                // empty.
                binding.editText.setText(us?.emailAddress)
                binding.editText.hint = ResourceUtils.getString(context, StringResourceIds.please_input_email, 100)
                binding.confirmBtn.setOnClickListener { v: View -> onEmailSubmit(v) }
            }
            57 -> {
                binding.titleName.text = ResourceUtils.getString(context, StringResourceIds.nickname)
                binding.editText.setText(us?.nickName)
                binding.editText.hint = ResourceUtils.getString(context, StringResourceIds.boxtalk_input_name, 128)
                binding.confirmBtn.setOnClickListener { v: View -> onNicknameSubmit(v) }
            }
            58 -> {
                binding.titleName.text = ResourceUtils.getString(context, StringResourceIds.signature)
                binding.editText.hint = ResourceUtils.getString(context, StringResourceIds.please_input_signature)
                binding.editText.setText(us?.remark)
                binding.confirmBtn.setOnClickListener { v: View -> onSignatureSubmit(v) }
            }
            else -> {
                finish()
                // Returning skips attaching the back listener to an activity that is already
                // finishing.
                return
            }
        }
        binding.backText.setOnClickListener{v: View -> onCancelClick(v)}
    }


    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Each focus change moves focus to the confirm button, so the edit box does not keep focus
        // when the window regains it.
        binding.confirmBtn.requestFocus()
    }
}
