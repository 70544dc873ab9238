/*
 * Shows the screen after sign-up, or a completion screen when a type extra is given. In the
 * sign-up case, a throttled button and a two-second timer both lead to autoLogin. autoLogin
 * cancels both subscriptions first, so the login steps run once, then saves the stored password
 * and posts an auto-login event.
 */
package ak.im.ui.activity

import app.im.ResourceIds
import app.im.StringResourceIds
import ak.im.module.RequestSignUpResult
import im.sdk.manager.AKeyManager
import im.sdk.manager.AppConfigManager
import im.utils.EventBusHelper
import im.utils.ResourceUtils

import android.os.Bundle
import android.widget.TextView

import app.binding.SignUpSuccessBinding
import app.event.LoginType

import codec.Md5Util

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import com.jakewharton.rxbinding2.view.RxView

import java.util.concurrent.TimeUnit

class SignUpSuccessActivity : SlideBaseActivity() {
    private var currentDisposable: Disposable? = null
    private lateinit var binding: SignUpSuccessBinding
    var type: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SignUpSuccessBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A missing or empty type selects the sign-up path. Any other value switches to the
        // completion layout, where the back view and the button only close the screen.
        if (intent.getStringExtra("type") != null) {
            type = intent.getStringExtra("type") ?: ""
        }
        if (type.isNullOrEmpty()) {

        // throttleFirst drops repeat clicks that come within the default response time.
        disposable = RxView.clicks(binding.gotoLogin).throttleFirst(
                getIBaseActivity().defaultClickEventResponseTime(), TimeUnit.MILLISECONDS).subscribe { autoLogin() }
            scheduleAutoFinish()
        } else {
            gone(binding.one)
            visible(binding.complainOne)
            visible(binding.complainTwo)
            val tvBack: TextView? = findViewById<TextView>(ResourceIds.tv_title_back)
            tvBack?.setText("")
            tvBack?.setOnClickListener {
                finish()
            }
            binding.gotoLogin.setText(ResourceUtils.getString(binding.gotoLogin.context, StringResourceIds.emoticon_add_complete))
            binding.gotoLogin.setOnClickListener {
                finish()
            }
        }
    }

    override fun onDestroy() {
        disposeSubscriptions()
        super.onDestroy()
    }

    /**
     * Either subscription may be null when its path never subscribed, and only non-null ones are
     * disposed.
     */
    private fun disposeSubscriptions() {
        currentDisposable?.dispose()
        disposable?.dispose()
    }

    private fun scheduleAutoFinish() {
        val disposable = Flowable.timer(2L, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { autoLogin() }
        currentDisposable = disposable
    }

    /**
     * Disposing first stops the timer or the button from calling this again. The login key becomes
     * the stored phone. Without a stored sign-up result nothing is saved and no event is sent,
     * though the screen still closes.
     */
    private fun autoLogin() {
        disposeSubscriptions()
        finish()
        val configManager = AppConfigManager.getInstance()
        configManager.setLoginKey(configManager.getPhone())
        val signUpResult: RequestSignUpResult? = configManager.getReqSignUpResult()
        signUpResult?.run {
            // The password is saved in two forms, an MD5 hash and a value encrypted with the
            // public key.
            configManager.savePassword(Md5Util.MD5Encode(this.getPassword())
                    ,AKeyManager.getInstance().encryptPasswordByPublicKey(this.getPassword()))
            EventBusHelper.sendEvent(LoginType("auto_login_after_sign_up"))
        }
    }
}
