/*
 * Collects a nickname as the final sign-up step, submits it with the values stored by earlier
 * steps, and on success opens SignUpSuccessActivity and posts SignUpFinishedEvent. onCreate
 * inflates the layout and then calls initView, which looks up the views, adds the input rules and
 * wires the click and keyboard handlers. A click checks the name and the network, locks the views,
 * and builds a SignUpBuilder from AppConfigManager's reqSignUpResult. doRealSignUp then runs on an
 * io thread, and its result comes back to the main thread, where the views are unlocked and the
 * outcome is shown in mHintTV.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import app.im.ColorRes2
import app.im.ResourceIds
import app.im.StringResourceIds
import ak.im.module.SignUpBuilder
import im.sdk.manager.AKeyManager
import im.sdk.manager.AppConfigManager
import app.im.ui.view.ClearEditText
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.github.ybq.android.spinkit.SpinKitView
import app.event.SignUpFinishedEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import com.jakewharton.rxbinding3.widget.editorActionEvents
import app.binding.InputNameBinding
import app.config.NetworkUtils
import app.ui.util.gone
import app.ui.util.visible
import api.ApiResponse

/**
 * Overrides hintError and hintErrorResource so that error text from BaseInputActivity lands in
 * this screen's mHintTV.
 */
class InputProfilesActivity : BaseInputActivity() {
    /**
     * Nullable, so every access to it goes through a safe call, including in viewList.
     */
    var titleBack: View? = null
    private lateinit var mNameEt: ClearEditText
    private lateinit var mSignUpBtn: Button
    private lateinit var mSignUpAnim: SpinKitView
    private lateinit var mHintTV: TextView
    /**
     * Built on the first disableViews or enableViews call. By then initView must have assigned the
     * lateinit fields, or collectViews throws UninitializedPropertyAccessException.
     */
    private val viewList: List<View?> by lazy {
        this.collectViews()
    }

    /**
     * Locks the back view, the button and the name field while a request is in flight, so a second
     * sign-up cannot start from them.
     */
    private fun disableViews() {
        for (v in viewList) {
            v?.isEnabled = false
        }
    }

    private fun enableViews() {
        for (v in viewList) {
            v?.isEnabled = true
        }
    }


    /**
     * Makes a span whose click runs server discovery before opening WebViewActivity. When no
     * server is chosen, it shows the pls_choose_a_server toast instead.
     */
    private fun initProtocolText() {
        val userProtocolSpan = object : ClickableSpan() {
            @SuppressLint("CheckResult")
            override fun onClick(widget: View) {
                if (AppConfigManager.getInstance().server == null) {
                    iBaseActivity.showToast(StringResourceIds.pls_choose_a_server)
                } else {
                    // Discovery for the current serverId runs on io, and its result is observed on
                    // main. bindAutoDispose ties the subscription to the activity's lifecycle, and
                    // the emitted value itself is ignored.
                    AppConfigManager.getInstance()
                        .startDiscover(AppConfigManager.getInstance().serverId, true, true)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(bindAutoDispose())
                        .subscribe({ s ->
                            val webIntent = Intent(context, WebViewActivity::class.java)
                            webIntent.putExtra("purpose", "62c151646774c20e")
                            this@InputProfilesActivity.startActivity(webIntent)
                        }, {
                            AkeyChatUtils.logException(it)
                        })
                }
            }

            // Turns off the underline that ClickableSpan draws by default, so only the colour span
            // marks the text.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        // The tos string is a format template, and the app name fills its placeholder.
        val str = String.format(ResourceUtils.getString(context, StringResourceIds.tos), AKApplication.getAppName())
        val span = SpannableString(str)
        val color = ContextCompat.getColor(this@InputProfilesActivity,ColorRes2.user_protocol_hint_txt_color)
        // Both spans run from 0 to the full length, so all of the text is clickable and coloured.
        // With EXCLUSIVE_EXCLUSIVE, text inserted at either edge stays outside the spans.
        span.setSpan(userProtocolSpan, 0, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(ForegroundColorSpan(color), 0, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    // Disables the views on first use and returns them for later enabling/disabling
    private fun collectViews(): List<View?> {
        titleBack?.isEnabled = false
        mSignUpBtn.isEnabled = false
        mNameEt.isEnabled = false
        // titleBack may be null here and is kept in the list; the loops skip it with a safe call.
        return listOf(titleBack, mSignUpBtn, mNameEt)
    }

    private fun bindSignUpClick() {
        mSignUpBtn.setOnClickListener { v ->
            val name = mNameEt.text.toString().trim()
            if (name.isEmpty()) {
                hintErrorResource(StringResourceIds.nickname_not_null)
            } else {
                // When offline, only have_not_accessiable_network is shown and the views are left
                // as they are.
                if (NetworkUtils.isNetWorkAvailableInPhysical()) {
                    disableViews()
                    mSignUpAnim.visible()
                    // Holds values stored by earlier sign-up steps; the nickname is written back
                    // into it before the request is built.
                    val reqSignUpResult = AppConfigManager.getInstance().reqSignUpResult
                    // If nothing was stored, the else branch unlocks the views and hides the
                    // spinner without showing any message.
                    if (reqSignUpResult != null) {
                        reqSignUpResult.nickname = name
                        AppConfigManager.getInstance().setPhone(reqSignUpResult.phone)
                        val builder = SignUpBuilder()
                        builder.reqId = reqSignUpResult.reqId
                        builder.password = reqSignUpResult.password
                        builder.userName = reqSignUpResult.userName
                        builder.nickname = reqSignUpResult.nickname
                        // The first element becomes keydata and the second becomes sn, so the
                        // array needs at least two entries or the indexing throws.
                        val keyData = AKeyManager.getInstance().bindingAkeyWhenSignUp()
                        builder.keydata = keyData[0]
                        builder.sn = keyData[1]
                        // The optional contact fields are sent as empty strings.
                        builder.emailAddress = ""
                        builder.weChatNickName = ""
                        builder.bdsId = ""
                        builder.thurayaId = ""
                        builder.whatsAppId = ""
                        AppConfigManager.getInstance()
                            .doRealSignUp(builder)
                            .map {
                                // Runs on the io thread inside map. On returnCode 0 it re-reads
                                // the stored request and saves its username and phone. Either way
                                // it passes the response on unchanged.
                                fun saveSignUpUser(baseData: ApiResponse): ApiResponse {
                                    if (baseData.returnCode == 0) {
                                        val reqSignUpResult = AppConfigManager.getInstance().reqSignUpResult
                                        if (reqSignUpResult != null) {
                                            AppConfigManager.getInstance().setUsername(reqSignUpResult.userName)
                                            AppConfigManager.getInstance().setPhone(reqSignUpResult.phone)
                                        }
                                    }
                                    return baseData
                                }
                                saveSignUpUser(it)
                            }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).`as`(bindAutoDispose()).subscribe({
                                // enableViews turns the button on even if the name field has since
                                // been emptied.
                                enableViews()
                                mSignUpAnim.gone()
                                if (it.returnCode == 0) {
                                    val intent = Intent(this@InputProfilesActivity, SignUpSuccessActivity::class.java)
                                    this@InputProfilesActivity.startActivity(intent)
                                    // Posted after the success screen is started; this activity
                                    // does not finish itself here.
                                    EventBusHelper.sendEvent(SignUpFinishedEvent())
                                } else {
                                    mSignUpAnim.gone()
                                    Log.w("InputNameActivity", "check error:${it.description}")
                                    // The server's description is shown as the error hint.
                                    hintError(it.description)
                                }
                            }, {
                                // A thrown error takes this path, and a null message shows an
                                // empty hint.
                                mSignUpAnim.gone()
                                enableViews()
                                Log.w("InputNameActivity", "check error message:${it.message}")
                                AkeyChatUtils.logException(it)
                                hintError(it.message ?: "")

                            })
                    } else {
                        enableViews()
                        mSignUpAnim.gone()
                    }
                } else {
                    hintErrorResource(StringResourceIds.have_not_accessiable_network)
                }
            }
        }
    }

    private fun initView() {

        titleBack = find(ResourceIds.tv_title_back)
        mNameEt = find(ResourceIds.nameInput)
        mSignUpBtn = find(ResourceIds.signUp)
        mSignUpAnim = find(ResourceIds.signUpAnim)
        mHintTV = find(ResourceIds.hintTV)
        // Caps the nickname at 15 characters; longer pasted text is cut by the filter.
        mNameEt.filters = arrayOf(InputFilter.LengthFilter(15))
        mNameEt.addTextChangedListener(object : TextWatcher {
            // Every edit clears the hint. The button is enabled while the untrimmed text has at
            // least one character, so spaces enable it and the click then rejects them.
            override fun afterTextChanged(s: Editable?) {
                hintError("")
                if (s != null) {
                    mSignUpBtn.isEnabled = s.isNotEmpty()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        bindSignUpClick()
        // throttleFirst lets one editor action through and drops any others within the default
        // response time, which keeps a double press from sending two sign-ups. NEXT is routed to
        // the button's click.
        mNameEt.editorActionEvents()
            .throttleFirst(iBaseActivity.defaultClickEventResponseTime(), TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).`as`(bindAutoDispose()).subscribe {
                if (it.actionId == EditorInfo.IME_ACTION_NEXT) {
                    mSignUpBtn.performClick()
                }
            }
        initProtocolText()
        // A separate subscription on the same field handles DONE, so either keyboard action leads
        // into the same click handler.
        mNameEt.editorActionEvents().throttleFirst(iBaseActivity.defaultClickEventResponseTime(), TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).`as`(bindAutoDispose()).subscribe {
                if (it.actionId == EditorInfo.IME_ACTION_DONE) {
                    mSignUpBtn.performClick()
                }
            }
        // One intent is shared by both links, and each click overwrites its "purpose" extra before
        // starting the activity.
        val intent = Intent(context, WebViewActivity::class.java)
        binding.policyText.setOnClickListener {
            intent.putExtra("purpose", "62c151646774c20e")
            startActivity(intent)
        }
        binding.privacyText.setOnClickListener {
            intent.putExtra("purpose", "234fr56gce5gc5t5")
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears any error left over from an earlier attempt when the screen returns.
        hintError("")
    }

    override fun hintError(description: String) {
        mHintTV.text = description
        // The hint is made visible even when the text is empty, as in the clearing calls.
        mHintTV.visible()
    }

    override fun hintErrorResource(res: Int) {
        val message = ResourceUtils.getString(this, res)
        hintError(message)
    }

    private lateinit var binding: InputNameBinding
    /**
     * The layout is inflated and set before initView, because the find calls and binding access
     * inside initView depend on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = InputNameBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView()
    }

    companion object
}
