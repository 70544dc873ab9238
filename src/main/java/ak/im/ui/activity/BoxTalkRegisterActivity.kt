/*
 * Runs the phone-number sign-up screen: it checks the typed number, requires the privacy checkbox,
 * resolves a server through discovery, asks for a sign-up request id, and then either opens the
 * code-entry screen or shows an error. Control runs from the continue button through
 * getValidatedPhone, registerWithPhone and discover, then splits into handleSignUpResult or
 * handleDiscoverError, and the latter can call discover again. The fields retryTimes and
 * smsSendCount carry state across these calls, and isRegisterForMaster changes which server is
 * used. onCreate must set isRegisterForMaster before initView runs, and it registers with
 * EventBus, which onDestroy undoes.
 */
package ak.im.ui.activity

import ak.event.FindBoxFailedEvent
import ak.event.NeedShowHintFromServerException
import app.im.AppConstants
import app.im.BeepSettingActivity
import app.im.DrawableRes2
import app.im.LayoutRes2
import app.im.StringResources
import ak.im.module.RequestSignUpResult
import im.sdk.manager.AKCDiscoverManager
import im.sdk.manager.AppConfigManager
import im.sdk.manager.EnterpriseManager
import im.sdk.manager.GlideImageManager
import ak.im.uitls.AKTools
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RelativeLayout
import app.config.NetworkUtils
import app.binding.BoxTalkRegisterBinding
import app.event.InputEvent
import app.event.LoginType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import app.ui.util.ViewUtils

class BoxTalkRegisterActivity: SwipeBackActivity(){
	/**
	 * Assigned in onCreate before initView, so any access earlier than that throws.
	 */
	private lateinit var binding:BoxTalkRegisterBinding
	/**
	 * Set from the intent's purpose in onCreate; when true, discovery starts from the current
	 * enterprise's discover server IP and the server and login controls are hidden.
	 */
	var isRegisterForMaster=false
	/**
	 * Passed to getRequestIdBeforeSign and only increased on the final generic network failure;
	 * nothing here resets it.
	 */
	var smsSendCount=0
	/**
	 * Counts rediscovery attempts, capped at 3 and reset to 0 on any sign-up result or when
	 * retries stop. Example: with the network up, failures raise it to 1, 2 and 3, and the fourth
	 * failure drops into the alert branch.
	 */
	var retryTimes=0

	companion object {

	}

	private fun handleSignUpResult(
		isCancelTimer: Ref.BooleanRef,
		wholePhone: String,
		purePhone: String,
		result: RequestSignUpResult
	) {
		retryTimes = 0
		isCancelTimer.element = true
		iBaseActivity.dismissPGDialog()
		// On success the result, with the full phone put in, is stored in AppConfigManager for
		// later screens, and navigation happens only if SMS service is supported.
		if (result.returnCode == 0) {
			result.phone = wholePhone
			AppConfigManager.getInstance().reqSignUpResult = result
			if (AppConfigManager.isSupportSmsService()) {
				val intent = Intent(this, BoxTalkRegisteCodeActivity::class.java)
				intent.putExtra("phone", wholePhone)
				intent.putExtra("purePhone", purePhone)
				startActivity(intent)
			} else {
				Log.d("BoxTalkRegisterActivity", "dont support register")
			}
		} else {
			// For return code 131072 the keyboard is closed and an alert offers login; confirming
			// it finishes this activity.
			if (result.returnCode == 131072) {
				iBaseActivity.closeInput(binding.accountInput)
				iBaseActivity.showTIPAlertDialog(
					result.description,
					ResourceUtils.getString(context, StringResources.go_to_login)
				) {
					iBaseActivity.dismissAlertDialog()
					this.finish()

				}
			} else {
				// Any other code shows the server's description under the input.
				Log.d("BoxTalkRegisterActivity", "phone error is " + result.description)
				binding.phoneError.text = result.description
			}
		}
	}

	private fun handleDiscoverError(
		path: String,
		isCancelTimer: Ref.BooleanRef,
		wholePhone: String,
		e: Throwable
	) {
		Log.i("BoxTalkRegisterActivity", "retryTimes is " + retryTimes.toString())
		// FindBoxFailedEvent is shown as an alert with no retry and leaves retryTimes unchanged.
		if (e is FindBoxFailedEvent) {
			iBaseActivity.showAlertDialog(e.error) { iBaseActivity.dismissAlertDialog() }
		} else {
			// Retry path: rediscover with mode 1 on the original path; on error code -1 the new
			// server is saved and discover runs again with its id, so this loop repeats until
			// retryTimes reaches 3.
			if (NetworkUtils.isNetWorkAvailableInPhysical() && retryTimes < 3) {
				retryTimes++
				AKCDiscoverManager.Companion.getInstance().getServer(path, 1,
					{
						if (it.error.code == -1) {
							AppConfigManager.getInstance().setAndSaveServerInfo(it.server)
							val serverId = AppConfigManager.getInstance().serverId
							discover(wholePhone, serverId)
						} else {
							iBaseActivity.dismissPGDialog()
							queryEnterpriseFail(it.error.description)
						}
					}, true
				)
			} else {
				// Reset so the next tap starts a fresh count of retries.
				retryTimes = 0
				if (AkeyChatUtils.IsOrContainCertificateException(e)) {
					iBaseActivity.showAlertDialog(
						ResourceUtils.getString(
							context,
							StringResources.certificate_verify_failed
						)
					) { iBaseActivity.dismissAlertDialog() }
				} else if (e is NeedShowHintFromServerException) {
					iBaseActivity.showAlertDialog(e.error) {
						iBaseActivity.dismissAlertDialog()
					}
				} else {
					// Only this generic failure branch increases smsSendCount, so the next request
					// sends a higher count.
					isCancelTimer.element = true
					smsSendCount++
					iBaseActivity.dismissPGDialog()
					binding.phoneError.text =
						ResourceUtils.getString(context, StringResources.net_err_op_failed)
				}
			}
		}
	}

	private fun registerWithPhone(wholePhone: String) {

		// If privacy is not ticked, only the popup is shown and no request is made.
		if (binding.checkPrivacy.isChecked) {
			iBaseActivity.showPGDialog(StringResources.please_wait)
			binding.phoneError.text = ""
			// The progress dialog is already up, so it is dismissed here, and the return stops
			// discovery.
			if (!NetworkUtils.isNetWorkAvailableInPhysical()) {
				iBaseActivity.dismissPGDialog()
				iBaseActivity.showAlertDialog(
					ResourceUtils.getString(
						context,
						StringResources.please_check_your_network_configure
					)
				) {
					iBaseActivity.dismissAlertDialog()
				}
				return
			}
			// Master registration uses the enterprise's discover server IP; otherwise it uses the
			// saved server id.
			var orgServerId = ""
			if (isRegisterForMaster) {
				orgServerId = EnterpriseManager.getInstance().getCurrentEnterpriseInfo().discoverServerIP
			} else {
				orgServerId = AppConfigManager.getInstance().getServerId()
			}
			discover(wholePhone, orgServerId)

		} else {
			showPrivacyPopupwindow()
		}
	}

	var privacyPopupwindow:PopupWindow?=null


	/**
	 * Wires all listeners once; onCreate calls it after isRegisterForMaster is set.
	 */
	fun initView() {
		// One Intent is shared by both links, and each click overwrites its purpose extra before
		// launching.
		var openWebview = Intent(this, WebViewActivity::class.java)
		binding.tvPolicy.setOnClickListener {
			openWebview.putExtra("purpose", "62c151646774c20e")
			startActivity(openWebview)

		}

		binding.tvPrivacy.setOnClickListener {
			openWebview.putExtra("purpose", "234fr56gce5gc5t5")
			startActivity(openWebview)
		}

		binding.toLogin.setOnClickListener {
			finish()
		}
		val countryCode = AppConfigManager.getInstance().getCountryCode()
		setCountryCode(countryCode)

		binding.setButton.setOnClickListener {
			val openBeepSettings = Intent(this, BeepSettingActivity::class.java)
			startActivity(openBeepSettings)

		}

		binding.beepChooseServerLayout.setOnClickListener {
			AkeyChatUtils.startChooseEnterpriseActivity(
				this,
				"scan_server"
			)
		}
		binding.countryCodeText.setOnClickListener {
			AkeyChatUtils.startSelectCountry(this)
		}

		binding.accountInput.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(p0: Editable?) {
				if (p0 != null) {
					// Continue is enabled only while the input is non-empty, and any edit clears
					// the old error.
					binding.signContinue.isEnabled = binding.accountInput.text.isNotEmpty()
					binding.phoneError.text = ""
				}
			}

			override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
			}

			override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
			}
		})

		binding.signContinue.setOnClickListener {
			// An empty string means failure. Spaces are stripped, Chinese numbers must be 11
			// digits, and leading zeros are removed before the country code is added. Example: "0
			// 123 4567" with a non-China code becomes "01234567", then "1234567" goes to
			// getWholePhone.
			fun getValidatedPhone(): String {
				binding.phoneError.text = ""
				val phone = binding.accountInput.text.toString().trim().replace(" ", "")
				if (phone.isEmpty()) {
					binding.phoneError.text =
						ResourceUtils.getString(context, StringResources.phone_should_not_be_null)
					return ""
				}
				val countryCode = AppConfigManager.getInstance().getCountryCode()
				if (AkeyChatUtils.isChina(countryCode)) {
					if (phone.length != 11) {
						binding.phoneError.text = ResourceUtils.getString(
							context,
							StringResources.illegal_phone_number
						)
						return ""
					}
				}
				return AkeyChatUtils.getWholePhone(
					countryCode,
					AKTools.removeLeadingZeros(phone)
				)
			}
			val wholePhone = getValidatedPhone()
			if (wholePhone.isNotEmpty()) {
				registerWithPhone(wholePhone)
			}
		}
		// Runs after the watcher is added, so a pre-filled number also updates the continue
		// button.
		binding.accountInput.setText(intent.getStringExtra("register_phone"))
	}



	@SuppressLint("CheckResult")
	fun discover(wholePhone: String, orgServerId: String) {
		val purePhone = binding.accountInput.text.toString().trim().replace(" ", "")
		// One flag object is shared by both handlers, which set it to true once an outcome
		// arrives.
		var isCancelTimer = Ref.BooleanRef()
		AKCDiscoverManager.Companion.getInstance().getServer(orgServerId, 2, {
			if (it.error.code == -1) {
				AppConfigManager.getInstance().setAndSaveServerInfo(it.server)
			}
			val obj = AppConfigManager.getInstance().getRequestIdBeforeSign(
				wholePhone,
				smsSendCount,
				purePhone
			).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
			obj.subscribe(
				{
					handleSignUpResult(isCancelTimer, wholePhone, purePhone, it)
				},
				{
					handleDiscoverError(orgServerId, isCancelTimer, wholePhone, it)
				}
			)
		}
		)
	}

	/**
	 * 选择国家码的返回结果在此方法中被调用
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Request code 25 with RESULT_OK saves and shows the country code; a missing extra is
		// stored as an empty string.
		if (resultCode == Activity.RESULT_OK && requestCode == 25) {
			if (data != null) {
				val countryCode = data.getStringExtra("countryNumber") ?: ""
				AppConfigManager.getInstance().setCountryCode(countryCode)
				setCountryCode(countryCode)
			}
		}
	}

	/**
	 * Shows the code with a plus sign, e.g. "86" becomes "+86".
	 */
	fun setCountryCode(countryCode: String) = run {
		binding.countryCodeText.text = "+$countryCode"
	}

	override fun onCreate(bundle: Bundle?) {
		// Must run before super.onCreate and setContentView to take effect.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
		super.onCreate(bundle)
		binding = BoxTalkRegisterBinding.inflate(layoutInflater)
		setContentView(binding.root)
		ViewUtils.gone(binding.serverNameTitle)
		binding.appName.text = ResourceUtils.getString(context,StringResources.signup_btn) +  ResourceUtils.getString(context,StringResources.app_name)
		// The title is hidden whenever the server name text is empty and shown otherwise, matching
		// its initial gone state.
		binding.serverNameText.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
			override fun afterTextChanged(s: Editable) {
				if (binding.serverNameText.text == null || binding.serverNameText.text.length == 0) {
					ViewUtils.gone(binding.serverNameTitle)
				} else {
					ViewUtils.visible(binding.serverNameTitle)
				}
			}
		})

		EventBusHelper.register(this)
		isRegisterForMaster = AppConstants.restoreBackupPurpose==intent.getStringExtra("purpose")
		if(isRegisterForMaster){
			ViewUtils.gone(binding.toLogin)
			ViewUtils.gone(binding.chooseServer)
			binding.beepChooseServerLayout.setEnabled(false)
		}
		initView()
	}

	override fun onDestroy() {
		super.onDestroy()
		EventBusHelper.unregister(this)
	}

	/**
	 * Any LoginType event closes this screen.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onEventMainThread(loginType: LoginType) {
		// 退出
		finish()

	}

	override fun onResume() {
		super.onResume()
		// Cleared on every resume, so the user must tick it again after returning from another
		// screen.
		binding.checkPrivacy.isChecked = false
		refreshServerInfo()
	}

	private var enterpriseName: String? = ""

	/**
	 * Views are redrawn only when the enterprise name differs from the last one shown, which
	 * avoids reloading the logo on every resume.
	 */
	private fun refreshServerInfo() {
		val server = AppConfigManager.getInstance().getServer()
		if (server == null) {
			return
		} else if (server.enterpriseName!=enterpriseName) {
			GlideImageManager.getInstance()
				.displayImage(
					server.enterpriseLogo,
					DrawableRes2.ic_default_server,
					binding.serverNameImage
				)

			// The user's stored input is preferred; if it is null or empty, the enterprise id is
			// shown.
			binding.serverNameText.text =
				(if (AppConfigManager.getInstance().server.userInput==null||AppConfigManager.getInstance().server.userInput.isEmpty()) server.enterpriseId else AppConfigManager.getInstance().server.userInput)
			enterpriseName = server.enterpriseName
		}
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onEventMainThread(inputEvent: InputEvent) {
		// Saves the typed input on the current server object, where refreshServerInfo later
		// prefers it.
		AppConfigManager.getInstance().getServer().userInput = inputEvent.input
	}

	fun queryEnterpriseFail(string: String) {
		iBaseActivity.showAlertDialog(string) { iBaseActivity.dismissAlertDialog() }

	}

	/**
	 * The window is built once and cached, so only the first inflated layout is used. It appears
	 * under the checkbox shifted 46dp left.
	 */
	fun showPrivacyPopupwindow() {
		val popupwindowLayout = View.inflate(
			this,
			LayoutRes2.popuwindow_privacy_layout, RelativeLayout(this)
		)
		if (privacyPopupwindow == null) {
			privacyPopupwindow =
				PopupWindow(
					popupwindowLayout,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
				).apply {
					isTouchable = true
				}
			privacyPopupwindow?.setBackgroundDrawable(ColorDrawable(0x00000000))
		}
		privacyPopupwindow?.showAsDropDown(
			binding.checkPrivacy,
			-ViewUtils.dp2px(46F, this),
			0,
			Gravity.START
		)

		// Sleeps two seconds on a background thread, then dismisses on the UI thread.
		doAsync {
			Thread.sleep(2000)
			uiThread {

				privacyPopupwindow?.dismiss()
			}
		}


	}




}
