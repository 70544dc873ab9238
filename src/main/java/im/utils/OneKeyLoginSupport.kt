package im.utils

import ak.im.ui.activity.AKeyLauncherActivity
import android.content.Context
import app.config.AppConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import java.lang.ref.WeakReference

/**
 * The parts of one-key login that sit outside the provider: the SDK's key, its token listener and
 * the login start.
 */
object OneKeyLoginSupport {

    /**
     * The key the login vendor issues for this app. It is not part of the sources, so the SDK
     * refuses every login.
     */
    @JvmStatic
    val authSdkInfo: String = ""

    /**
     * Hands the SDK's token answers (JSON, read with LoginProvider.parseTokenResult) to the
     * screen while it still exists.
     */
    @JvmStatic
    fun getTokenResultListener(activity: WeakReference<AKeyLauncherActivity>): TokenResultListener {
        return object : TokenResultListener {
            override fun onTokenSuccess(ret: String) {
                activity.get()?.onOneKeyPreLoginSuccess(ret)
            }

            override fun onTokenFailed(ret: String) {
                activity.get()?.onOneKeyPreLoginFailed(ret, "")
            }
        }
    }

    /** Opens the vendor's login page; the token arrives through the token listener. */
    @JvmStatic
    fun startOneLogin(activity: AKeyLauncherActivity, helper: PhoneNumberAuthHelper) {
        helper.getLoginToken(activity as Context, AppConfig.oneKeyApiOutTime())
    }
}
