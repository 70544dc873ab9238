/*
 * Runs a captcha gate in front of SMS-code requests for registration, password reset, phone
 * binding and account cancellation. Each public request method hands a scene name and a request
 * builder to one shared flow. A config check decides whether captcha applies, then a server
 * precheck returns an action and an ordered provider list. For the "required" action, a
 * CaptchaDialog shows the first usable provider and moves on to later ones when a provider's SDK
 * fails to load. The resolved captcha data feeds the SMS request, whose result reaches onSuccess
 * on the main thread, while failures end in onError with a CaptchaFailure; subscriptions and the
 * single dialog are released by destroy.
 */
package ak.im.captcha

import app.im.StringResources
import ak.im.module.CaptchaPrecheckData
import ak.im.module.CaptchaProviderItem
import ak.im.uitls.AKCCheckPoint
import app.captcha.CaptchaFailure
import app.captcha.CaptchaHtmlResourceManager
import app.captcha.CaptchaPageHelper
import app.captcha.CaptchaRequest
import app.captcha.CaptchaResolvedData
import app.captcha.CaptchaSmsRequester
import app.config.AppConfig
import app.im.ui.view.CaptchaDialog
import im.sdk.manager.AppConfigManager
import im.utils.Log
import im.utils.ResourceUtils
import ak.im.ui.activity.BaseActivityDelegate
import android.app.Activity
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The activity is used for the dialogs, the localized strings and the error alert; service
 * defaults to a new CaptchaSmsRequester unless another is passed in.
 */
class CaptchaFlowManager(
    private val activity: Activity,
    private val service: CaptchaSmsRequester = CaptchaSmsRequester()
) {

    val TAG = "CaptchaFlowManager"
    /**
     * Owns every precheck, retry timer and SMS subscription started here, so destroy can cancel
     * them all together.
     */
    private val disposables = CompositeDisposable()
    /**
     * Holds the captcha dialog currently shown, if any; showProvider releases the previous one
     * before replacing it.
     */
    private var dialog: CaptchaDialog? = null

    fun destroy() {
        // Clear, unlike dispose, leaves the composite usable, so a new flow can start after
        // destroy; callbacks of cleared subscriptions no longer fire.
        disposables.clear()
        dialog?.release()
        dialog = null
    }

    fun requestRegisterSms(target: CaptchaRequest, level: Int, onSuccess: (Any) -> Unit, onError: (CaptchaFailure) -> Unit) {
        // The scene string goes to the precheck and into every reported event; the requester's
        // result is converted with toObservable to fit the shared flow.
        requestWithCaptcha("register", target, { captcha -> service.requestRegisterSms(target, level, captcha).toObservable() }, onSuccess, onError)
    }

    fun requestResetPwdSms(target: CaptchaRequest, level: Int, onSuccess: (Any) -> Unit, onError: (CaptchaFailure) -> Unit) {
        requestWithCaptcha("reset_pwd", target, { captcha -> service.requestResetPwdSms(target, level, captcha).toObservable() }, onSuccess, onError)
    }

    fun requestChangePhoneSms(target: CaptchaRequest, token: String, onSuccess: (Any) -> Unit, onError: (CaptchaFailure) -> Unit) {
        requestWithCaptcha("bind_phone", target, { captcha -> service.requestChangePhoneSms(target, token, captcha) }, onSuccess, onError)
    }

    fun requestCancelAccountSms(target: CaptchaRequest, onSuccess: (Any) -> Unit, onError: (CaptchaFailure) -> Unit) {
        // The cancel-account request uses only the resolved captcha, but target still drives the
        // precheck.
        requestWithCaptcha("cancel_account", target, { captcha -> service.requestCancelAccountSms(captcha) }, onSuccess, onError)
    }

    private fun requestWithCaptcha(
        scene: String,
        target: CaptchaRequest,
        request: (CaptchaResolvedData) -> Observable<out Any>,
        onSuccess: (Any) -> Unit,
        onError: (CaptchaFailure) -> Unit
    ) {
        // The request builder runs only once a captcha is resolved, including the bypass case with
        // action "bypass" and an empty session id. Its error is wrapped with the throwable
        // message, or with the generic network text when that message is blank.
        startCaptchaFlow(scene, target, { captcha ->
            request(captcha)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess(it) }, { onError(CaptchaFailure(getThrowableMessage(it), it)) })
                .also(disposables::add)
        }, onError)
    }

    private fun startCaptchaFlow(
        scene: String,
        target: CaptchaRequest,
        onResolved: (CaptchaResolvedData) -> Unit,
        onError: (CaptchaFailure) -> Unit
    ) {
        if (isCaptchaBanned()) {
            // When config rules out captcha, the flow fails with FALLBACK_TO_V1 and no precheck is
            // sent.
            onError(CaptchaFailure(getNetworkErrorMessage(), reason = CaptchaFailureReason.FALLBACK_TO_V1))
            return
        }
        // Starting at attempt 1 allows one delayed retry: a retryable failure re-runs the precheck
        // with 0, and a second retryable failure then bypasses the captcha, so the precheck is
        // sent at most twice.
        runPrecheck(scene, target, 1, onResolved, onError)
    }

    private fun runPrecheck(
        scene: String,
        target: CaptchaRequest,
        attempt: Int,
        onResolved: (CaptchaResolvedData) -> Unit,
        onError: (CaptchaFailure) -> Unit
    ) {
        // Results come back on the main thread because handlePrecheckResult may open a dialog.
        service.precheckForPhone(scene, target)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { data -> handlePrecheckResult(scene, data, onResolved, onError) },
                { error -> handleRetryableError(scene, target, error, attempt, onResolved, onError) }
            )
            .also(disposables::add)
    }

    private fun handleRetryableError(
        scene: String,
        target: CaptchaRequest,
        error: Throwable,
        attempt: Int,
        onResolved: (CaptchaResolvedData) -> Unit,
        onError: (CaptchaFailure) -> Unit
    ) {
        // A 404 is checked before any retry logic and ends the flow with FALLBACK_TO_V1.
        if (error.isHttpStatus(404)) {
            onError(CaptchaFailure(getThrowableMessage(error), error, reason = CaptchaFailureReason.FALLBACK_TO_V1))
            return
        }
        // Retry the precheck after one second while attempts remain
        if (attempt > 0 && error.isRetryableNetworkError()) {
            // The timer is added to disposables, so destroy also cancels a pending retry.
            disposables.add(
                Flowable.timer(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { runPrecheck(scene, target, attempt - 1, onResolved, onError) }
            )
            return
        }
        // This is reached with attempt 0, or with a non-retryable error. Network errors
        // (IOException or HTTP 5xx) bypass the captcha, while other HTTP codes and other
        // exceptions go to onError.
        if (error.isRetryableNetworkError()) {
            // Precheck unreachable: continue without a captcha
            onResolved(CaptchaResolvedData("bypass", ""))
        } else {
            onError(CaptchaFailure(getThrowableMessage(error), error))
        }
    }

    private fun handlePrecheckResult(
        scene: String,
        data: CaptchaPrecheckData,
        onResolved: (CaptchaResolvedData) -> Unit,
        onError: (CaptchaFailure) -> Unit
    ) {
        // A nonzero returnCode blocks the flow whatever captchaAction says, and the message is the
        // server description unless that is blank.
        if (data.returnCode != 0) {
            val message = data.description.ifBlank { getNetworkErrorMessage() }
            onError(CaptchaFailure(message, reason = CaptchaFailureReason.PRECHECK_BLOCKED))
            return
        }
        // The action is matched case-insensitively, so "PASS" and "pass" take the same branch; any
        // unknown action is treated as a configuration error.
        when (data.captchaAction.lowercase(Locale.ROOT)) {
            "pass" -> {
                // A pass without a session id cannot be forwarded, so it fails with the generic
                // network message.
                if (data.captchaSessionId.isBlank()) {
                    onError(CaptchaFailure(getNetworkErrorMessage()))
                } else {
                    onResolved(CaptchaResolvedData("pass", data.captchaSessionId))
                }
            }

            "required" -> {
                if (data.captchaSessionId.isBlank()) {
                    // Logged with an empty provider and index -1 because no provider was tried;
                    // startTime is now, so the reported duration is about zero.
                    reportCaptchaEvent(
                        scene,
                        data,
                        provider = "",
                        providerIndex = -1,
                        verifyType = "",
                        code = "",
                        result = "failed",
                        startTime = System.currentTimeMillis()
                    )
                    onError(CaptchaFailure(getNetworkErrorMessage()))
                    return
                }
                // The search starts at index 0, and showProvider skips entries that are
                // unsupported or lack a siteKey.
                showProvider(scene, data, 0, onResolved, onError)
            }

            "blocked" -> {
                val message = data.description.ifBlank { getNetworkErrorMessage() }
                onError(CaptchaFailure(message, reason = CaptchaFailureReason.PRECHECK_BLOCKED))
            }

            else -> {
                onError(CaptchaFailure(getConfigErrorMessage()))
            }
        }
    }

    private fun showProvider(
        scene: String,
        data: CaptchaPrecheckData,
        startIndex: Int,
        onResolved: (CaptchaResolvedData) -> Unit,
        onError: (CaptchaFailure) -> Unit
    ) {
        // For example, with providers [recaptcha without siteKey, an unsupported name, turnstile
        // with siteKey] and start 0, the result is 2.
        val providerIndex = findNextProviderIndex(data.captchaProviders, startIndex)
        Log.d(TAG, "showProvider: nextIndex=$providerIndex, providers=${data.captchaProviders}")
        // When no usable provider remains, the failure is logged, an alert is shown and onError
        // receives the SDK-load message.
        if (providerIndex < 0) {
            reportCaptchaEvent(
                scene,
                data,
                provider = "",
                providerIndex = -1,
                verifyType = "",
                code = "",
                result = "failed",
                startTime = System.currentTimeMillis()
            )
            val message = getSdkLoadErrorMessage()
            showErrorDialog(message)
            onError(CaptchaFailure(message))
            return
        }

        val provider = data.captchaProviders[providerIndex]
        val providerName = provider.provider.orEmpty().lowercase(Locale.ROOT)
        val serverPageUrl = provider.captchaExt?.pageUrl.orEmpty()
        // The URL actually loaded comes from prepareForLoad given the provider name and the server
        // URL; the next log line records both.
        val pageUrl = CaptchaHtmlResourceManager.prepareForLoad(activity, providerName, serverPageUrl)
        Log.d(TAG, "showProvider: provider=$providerName localLoad=${AppConfig.captchaLocalLoad()} serverPageUrl=${serverPageUrl.ifBlank { "(empty)" }} actualPageUrl=$pageUrl")
        val siteKey = provider.captchaExt?.siteKey.orEmpty()
        // Releasing first keeps a fallback from leaving the failed provider's dialog behind.
        dialog?.release()
        // Captured per provider, so a reported duration covers only the provider that produced the
        // event.
        val startTime = System.currentTimeMillis()
        val captchaDialog = CaptchaDialog(activity, object : CaptchaDialog.Listener {
            override fun onTokenReceived(dialog: CaptchaDialog, token: String, verifyType: String) {
                // Order matters here: the dialog is dismissed, the success is logged, then the
                // token is passed on as lotNumber together with the session id, provider name and
                // index.
                dialog.dismissSafely()
                reportCaptchaEvent(scene, data, providerName, providerIndex, verifyType, code = "", result = "success", startTime = startTime)
                onResolved(CaptchaResolvedData("required", data.captchaSessionId, provider = providerName, lotNumber = token, index = providerIndex, verifyType = verifyType))
            }

            override fun onError(dialog: CaptchaDialog, type: String, code: String?, verifyType: String?) {
                val failureType = toProviderFailureType(type, code)
                handleProviderFailure(scene, data, providerIndex, providerName, failureType, code, verifyType.orEmpty(), startTime, onResolved, onError)
            }

            override fun onTimeout(dialog: CaptchaDialog, type: String?) {
                // Only the "sdk_load_timeout" type counts as an SDK load failure that may fall
                // back; any other timeout type, including null, is final.
                val failureType = if (type == "sdk_load_timeout") ProviderFailureType.SDK_LOAD else ProviderFailureType.TIMEOUT
                handleProviderFailure(scene, data, providerIndex, providerName, failureType, type, "", startTime, onResolved, onError)
            }
        })
        // configParams carries the API domain value for this provider, and the dialog is stored
        // only after showCaptcha is called.
        captchaDialog.showCaptcha(CaptchaDialog.Config(provider = providerName, siteKey = siteKey, pageUrl = pageUrl, configParams = CaptchaPageHelper.apiDomainsQueryValue(providerName)))
        dialog = captchaDialog
    }

    private fun handleProviderFailure(
        scene: String,
        data: CaptchaPrecheckData,
        providerIndex: Int,
        provider: String,
        type: ProviderFailureType,
        code: String?,
        verifyType: String,
        startTime: Long,
        onResolved: (CaptchaResolvedData) -> Unit,
        onError: (CaptchaFailure) -> Unit
    ) {
        Log.d(TAG, "handleProviderFailure: type=$type, code=$code, currentIndex=$providerIndex")
        // Only SDK_LOAD failures fall back, and the search resumes after the current index; the
        // failed provider is not reported when a later one is shown.
        if (type.shouldFallback) {
            val nextIndex = findNextProviderIndex(data.captchaProviders, providerIndex + 1)
            Log.d(TAG, "handleProviderFailure: nextIndex=$nextIndex")
            if (nextIndex >= 0) {
                showProvider(scene, data, nextIndex, onResolved, onError)
                return
            }
        }
        dialog?.dismissSafely()
        val errorMessage = getFailureMessage(type, code)
        // For example, a GENERIC failure with code "page_load_timeout" does not fall back, but it
        // is reported as "timeout" with reason PROVIDER_TIMEOUT and the timeout text.
        val isTimeout = isTimeoutFailure(type, code)
        reportCaptchaEvent(scene, data, provider, providerIndex, verifyType, code, if (isTimeout) "timeout" else "failed", startTime)
        showErrorDialog(errorMessage)
        onError(
            CaptchaFailure(
                errorMessage,
                reason = if (isTimeout) CaptchaFailureReason.PROVIDER_TIMEOUT else CaptchaFailureReason.PROVIDER_VERIFY_FAILED,
                provider = provider,
                providerIndex = providerIndex,
                verifyType = verifyType,
                code = code.orEmpty()
            )
        )
    }

    private fun showErrorDialog(message: String) {
        // The alert appears only when the activity is a BaseActivityDelegate whose base activity
        // is not destroyed; otherwise it is skipped while onError still runs.
        val delegate = activity as? BaseActivityDelegate ?: return
        if (delegate.iBaseActivity.isDestroyed) {
            return
        }
        delegate.iBaseActivity.showAlertDialog(message) { _ ->
            dismissErrorDialog(delegate)
        }
    }

    private fun dismissErrorDialog(delegate: BaseActivityDelegate) {
        delegate.iBaseActivity.dismissAlertDialog()
    }

    private fun reportCaptchaEvent(
        scene: String,
        data: CaptchaPrecheckData,
        provider: String,
        providerIndex: Int,
        verifyType: String,
        code: String?,
        result: String,
        startTime: Long
    ) {
        // Reporting errors are caught and logged as warnings, so a failed report never interrupts
        // the captcha flow.
        try {
            // The duration is clamped to zero if the clock went backwards, and a null code is
            // logged as an empty string.
            AKCCheckPoint.aliyunLog(
                mapOf(
                    "scene" to scene,
                    "provider" to provider,
                    "provider_index" to providerIndex.toString(),
                    "verify_type" to verifyType,
                    "code" to (code ?: ""),
                    "result" to result,
                    "duration_ms" to (System.currentTimeMillis() - startTime).coerceAtLeast(0).toString(),
                    "captcha_sessionid" to data.captchaSessionId
                ),
                AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_CAPTCHA.value
            )
        } catch (e: Throwable) {
            Log.w(TAG, "reportCaptchaEvent failed:${e.message}")
        }
    }

    /**
     * shouldFallback marks the failure types after which the next provider is tried, and only
     * SDK_LOAD sets it.
     */
    private enum class ProviderFailureType(val shouldFallback: Boolean) {
        TIMEOUT(false),
        SDK_LOAD(true),
        GENERIC(false)
    }

    private fun getFailureMessage(type: ProviderFailureType, code: String?): String {
        return when {
            // Timeout codes take priority over the type: an SDK_LOAD failure with code
            // "sdk_load_timeout" shows the timeout text, not the SDK-load text.
            isSdkLoadTimeout(code) || type == ProviderFailureType.TIMEOUT -> getTimeoutMessage()
            type == ProviderFailureType.SDK_LOAD -> getSdkLoadErrorMessage()
            else -> buildErrorMessage(code)
        }
    }

    private fun toProviderFailureType(type: String, code: String?): ProviderFailureType {
        return when {
            // The types "page_load" and "load_failed", and the codes "sdk_load_error" and
            // "sdk_load_timeout" in any case, map to SDK_LOAD. A code such as "page_load_timeout"
            // with another type stays GENERIC.
            type == "page_load" || type == "load_failed" -> ProviderFailureType.SDK_LOAD
            code.orEmpty().lowercase(Locale.ROOT).let { it == "sdk_load_error" || it == "sdk_load_timeout" } -> ProviderFailureType.SDK_LOAD
            else -> ProviderFailureType.GENERIC
        }
    }

    private fun isTimeoutFailure(type: ProviderFailureType, code: String?): Boolean {
        return type == ProviderFailureType.TIMEOUT || isSdkLoadTimeout(code)
    }

    private fun isSdkLoadTimeout(code: String?): Boolean {
        val normalizedCode = code.orEmpty().lowercase(Locale.ROOT)
        return normalizedCode == "sdk_load_timeout" ||
            normalizedCode == "page_load_timeout"
    }

    private fun buildErrorMessage(code: String?): String {
        // A null or blank code is shown as "unknown" inside the localized error text.
        val normalizedCode = code?.takeIf { it.isNotBlank() } ?: "unknown"
        return ResourceUtils.getString(
            activity,
            StringResources.lng_captcha_error,
            normalizedCode
        )
    }

    private fun getTimeoutMessage(): String = ResourceUtils.getString(
        activity,
        StringResources.lng_captcha_timeout
    )

    private fun getSdkLoadErrorMessage(): String = ResourceUtils.getString(
        activity,
        StringResources.lng_captcha_error_sdk_load_error
    )

    private fun getConfigErrorMessage(): String = ResourceUtils.getString(
        activity,
        StringResources.lng_captcha_config_error
    )

    private fun getNetworkErrorMessage(): String = ResourceUtils.getString(
        activity,
        StringResources.net_err_op_failed
    )

    private fun getThrowableMessage(throwable: Throwable): String {
        val message = throwable.message
        return if (message.isNullOrBlank()) getNetworkErrorMessage() else message
    }

    private fun Throwable.isHttpStatus(code: Int): Boolean {
        // Throwables that are not Retrofit HttpExceptions never match, whatever the code.
        return (this as? retrofit2.HttpException)?.code() == code
    }

    /**
     * IOExceptions and HTTP status 500 or above count as retryable; 4xx responses and all other
     * throwables do not.
     */
    private fun Throwable.isRetryableNetworkError(): Boolean {
        return when (this) {
            is IOException -> true
            is retrofit2.HttpException -> code() >= 500
            else -> false
        }
    }

    private fun findNextProviderIndex(providers: List<CaptchaProviderItem>, start: Int): Int {
        for (index in start until providers.size) {
            val item = providers[index]
            // An entry is usable only when its provider name is in captchaProviderNames and its
            // siteKey is not blank.
            if (isSupportedProvider(item.provider) && !item.captchaExt?.siteKey.isNullOrBlank()) {
                return index
            }
        }
        return -1
    }

    private fun isSupportedProvider(provider: String?): Boolean {
        // The name is lowercased before the lookup, and a null provider is never supported.
        return provider?.lowercase(Locale.ROOT) in captchaProviderNames
    }

    // Banned list wins; otherwise captcha is only used when the enabled list matches
    private fun isCaptchaBanned(): Boolean {
        val banned = AppConfig.captchaBaned().map { it.lowercase(Locale.ROOT) }
        // Entries are compared lowercased, and a "*" in the banned list disables captcha before
        // the enterprise id is even read.
        if (banned.contains("*")) return true
        val enterpriseIds = getEnterpriseIdSet()
        if (banned.any { enterpriseIds.contains(it) }) return true
        val enabled = AppConfig.captchaEnabled().map { it.lowercase(Locale.ROOT) }
        if (enabled.contains("*")) return false
        // An empty enabled list disables captcha, and so does a list naming no current enterprise
        // id; with no enterprise id, only "*" enables it.
        if (enabled.isEmpty()) return true
        return enabled.none { enterpriseIds.contains(it) }
    }

    private fun getEnterpriseIdSet(): Set<String> {
        // Any exception while reading the server config, or a blank id, yields an empty set, so
        // only wildcard entries can match.
        val enterpriseId = try {
            AppConfigManager.getInstance().server?.enterpriseId.orEmpty().lowercase(Locale.ROOT)
        } catch (e: Throwable) {
            ""
        }
        return if (enterpriseId.isBlank()) emptySet() else setOf(enterpriseId)
    }

    companion object {
        /**
         * The names are kept lowercase because isSupportedProvider lowercases its input before
         * checking membership.
         */
        private val captchaProviderNames = setOf("turnstile", "recaptcha")
    }
}
