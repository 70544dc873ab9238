/*
 * Screen for setting a transaction password. The confirm button is enabled only while the
 * account-password field is non-empty. On confirm, the account password goes to
 * AppConfigManager.checkPassword, and flatMap turns a failed check into a local error response
 * instead of calling setTransPWD. handleSetPwdResult either records success and finishes, or
 * toasts the description; stream errors are logged. finishWhenUnSe runs on every onStart.
 */
package app.im.modules.redpacket

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import api.ApiResponse
import api.WealedgerApiFactory
import app.binding.SetPwdBinding
import app.config.RxSchedulersUtil
import app.im.StringResourceIds
import ak.im.ui.activity.SwipeBackActivity
import com.asim.protobuf.Akeychat
import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.AkeyChatUtils
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.BiFunction
import com.jakewharton.rxbinding2.widget.RxTextView

/**
 *  交易密码设置
 */
class WealedgerSettingPWDActivity : SwipeBackActivity() {

    private lateinit var binding: SetPwdBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature must be called before any content is set, so it comes first in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = SetPwdBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.mIVBack.setOnClickListener(this::onBackClick)
        initView()
    }

    override fun onStart() {
        super.onStart()

        finishWhenUnSe()
    }

    private fun initView() {
        binding.mBtnConfirm.setOnClickListener(this::onConfirmClick)

        val firstPass =
            RxTextView.textChanges(binding.mETAccountPWD)
        val secondPass =
            RxTextView.textChanges(binding.mETAccountPWD)
        // combineLatest emits only once both sources have emitted; RxTextView.textChanges emits
        // the current text on subscribe, so the button state is set right away, e.g. false for an
        // empty field.
        Observable.combineLatest(firstPass, secondPass, BiFunction(this::isNotEmpty))
            .compose(RxSchedulersUtil.applyObservableAsync())
            .`as`(bindAutoDispose())
            .subscribe(this::updateConfirmEnabled)
    }

    /**
     * The result depends on firstPass alone, so an empty field disables confirm and any text
     * enables it.
     */
    private fun isNotEmpty(firstPass: CharSequence, secondPass: CharSequence): Boolean =
        firstPass.isNotEmpty()

    private fun updateConfirmEnabled(enabled: Boolean) {
        binding.mBtnConfirm.isEnabled = enabled
    }

    private fun onConfirmClick(view: View) {
        val loginAccount = UserManager.getInstance().userMe.name
        val accountPWD = binding.mETAccountPWD.text.toString().trim()
        val dealPwd = binding.mETDealPWD.password
        val confirmDealPwd = binding.mETConfirmDealPWD.password

        // flatMap chains the check and the set request, so setTransPWD starts only after
        // checkPassword has replied.
        AppConfigManager.getInstance().checkPassword(accountPWD)
            .flatMap { response ->
                buildSetPwdRequest(loginAccount, dealPwd, confirmDealPwd, response)
            }
            .compose(RxSchedulersUtil.applyObservableAsync())
            .`as`(bindAutoDispose())
            .subscribe(this::handleSetPwdResult, this::logError)
    }

    private fun buildSetPwdRequest(
        account: String?,
        dealPwd: String?,
        confirmDealPwd: String?,
        response: Akeychat.PasswordCheckResponse
    ): ObservableSource<ApiResponse> {
        // A non-zero check code becomes a synthetic response with returnCode -1 carrying the
        // check's description, which handleSetPwdResult then toasts.
        if (response.result.returnCode != 0) {
            val errorResponse = ApiResponse()
            errorResponse.returnCode = -1
            errorResponse.description = response.result.description
            return Observable.just(errorResponse)
        }
        // If any argument is null, !! throws inside flatMap; RxJava routes that exception to
        // logError.
        return WealedgerApiFactory.getWealedgerAPI().setTransPWD(account!!, dealPwd!!, confirmDealPwd!!)
    }

    private fun handleSetPwdResult(it: ApiResponse) {
        // Only returnCode 0 counts as success; every other code, including the synthetic -1, shows
        // the description and keeps the screen open.
        if (it.returnCode == 0) {
            // Sets isSetPWd to 1 on the object returned by RedPacketThemeManager.newInstance()
            // before the toast and finish.
            RedPacketThemeManager.newInstance().isSetPWd = 1
            iBaseActivity.showToast(StringResourceIds.ylt_set_transform_pwd_success)
            finish()
        } else {
            iBaseActivity.showToast(it.description)
        }
    }

    private fun logError(throwable: Throwable) {
        AkeyChatUtils.logRXException(throwable)
    }

    private fun onBackClick(view: View) {
        finish()
    }

    companion object {
        private var TAG = "WealedgerSettingPWDActivity"

        fun getTAG(): String {
            return TAG
        }

        fun setTAG(TAG: String) {
            this.TAG = TAG
        }

        @JvmStatic
        fun start(activity: Activity) {
            // The intent carries no extras; the screen needs only the current user from
            // UserManager.
            val starter = Intent(activity, WealedgerSettingPWDActivity::class.java)
            activity.startActivity(starter)
        }
    }
}
