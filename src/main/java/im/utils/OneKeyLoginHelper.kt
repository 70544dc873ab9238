/*
 * Adapts the phone-number auth SDK to the LoginProvider interface used by the launcher activity.
 * Construction gets the SDK instance and sets up the SDK info. It also starts accelerating the
 * login page, which reports its pre-login result to the activity. The activity then calls
 * startLogin or checkEnvAvailable, and passes raw token strings to parseTokenResult. release tears
 * down the page and listeners.
 */
package im.utils

import ak.im.ui.activity.AKeyLauncherActivity
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.PreLoginResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import app.config.AppConfig
import java.lang.ref.WeakReference

/** 阿里云登录SDK适配层 */
internal class OneKeyLoginHelper(activity: AKeyLauncherActivity) : LoginProvider {

    /**
     * The token result listener gets only a weak reference to the activity.
     */
    private val phoneAuthHelper: PhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(
        activity,
        OneKeyLoginSupport.getTokenResultListener(WeakReference(activity))
    )

    init {
        phoneAuthHelper.reporter.setLoggerEnable(true)
        phoneAuthHelper.setAuthSDKInfo(OneKeyLoginSupport.authSdkInfo)
        // Preloads the login page with the configured timeout. Success or failure is passed
        // straight to the matching activity callback.
        phoneAuthHelper.accelerateLoginPage(
            AppConfig.oneKeyApiOutTime(),
            object : PreLoginResultListener {
                override fun onTokenSuccess(accessCode: String) {
                    activity.onOneKeyPreLoginSuccess(accessCode)
                }

                override fun onTokenFailed(accessCode: String, message: String) {
                    activity.onOneKeyPreLoginFailed(accessCode, message)
                }
            })
    }

    /** 检查当前环境是否支持一键登录 */
    override fun checkEnvAvailable() {
        phoneAuthHelper.checkEnvAvailable(1)
    }

    /** 隐藏授权页loading */
    override fun hideLoginLoading() {
        phoneAuthHelper.hideLoginLoading()
    }

    /** 解析token返回结果 */
    override fun parseTokenResult(raw: String): OneKeyLoginTokenResult {
        val ret = TokenRet.fromJson(raw)
        // Only these three SDK codes get their own status. Every other code, including errors,
        // maps to OTHER, so callers must check raw for details.
        val status = when (ret.code) {
            "600001" -> OneKeyLoginTokenStatus.START_AUTH_PAGE_SUCCESS
            "600024" -> OneKeyLoginTokenStatus.ENV_CHECK_SUCCESS
            "600000" -> OneKeyLoginTokenStatus.SUCCESS
            else -> OneKeyLoginTokenStatus.OTHER
        }
        // The token is passed through as-is. It may be null when the code carries no token.
        return OneKeyLoginTokenResult(
            status = status,
            token = ret.token,
            raw = raw
        )
    }

    /** 退出阿里云授权页 */
    override fun quitLoginPage() {
        phoneAuthHelper.quitLoginPage()
    }

    /** 释放 */
    override fun release() {
        // Closes the auth page first, then detaches the auth listener, the page acceleration
        // callback and the UI click listener.
        phoneAuthHelper.run {
            quitLoginPage()
            setAuthListener(null)
            accelerateLoginPage(0, null)
            setUIClickListener(null)
        }
    }

    /** 启动一键登录 */
    override fun startLogin(activity: AKeyLauncherActivity) {
        OneKeyLoginSupport.startOneLogin(activity, phoneAuthHelper)
    }
}
