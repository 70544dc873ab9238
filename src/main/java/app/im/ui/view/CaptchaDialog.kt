/*
 * Shows a captcha web page inside a non-cancelable dialog and turns what the page reports into
 * Listener callbacks. showCaptcha sizes the view, shows the window, builds the page URL from
 * Config and loads it, while page-start and page-finish callbacks toggle a loading overlay and a
 * load timeout on the main handler. The page sends JSON events through a JavaScript interface;
 * they are posted to the main thread and handled by handleWidgetEvent, which calls the listener
 * and usually dismisses. The released flag is shared by every entry point: once release() runs,
 * the dialog and its WebView cannot be used again.
 */
package app.im.ui.view

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.isVisible
import androidx.webkit.WebViewAssetLoader
import app.binding.CaptchaDialogBinding
import app.captcha.CaptchaPageHelper
import app.config.AppConfig
import app.im.StringResourceIds
import app.im.StyleResources
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import im.utils.Log
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Back presses and outside touches never close the dialog (see init), so it closes only through
 * the dismiss methods, error paths or release.
 */
class CaptchaDialog(
    context: Context,
    listener: Listener? = null,
) : Dialog(
    context,
    StyleResources.CaptchaPopupDialog,
) {
    /**
     * Mutable so setListener can swap it; while it is null, events are still handled but nobody is
     * told.
     */
    private var listener: Listener? = listener
    private val binding = CaptchaDialogBinding.inflate(LayoutInflater.from(context))
    private val bridge = JsBridge()
    /**
     * Bound to the main looper so the timeout runs on the same thread as the WebView callbacks.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One shared instance, because removeCallbacks in cancelTimeout can only cancel this exact
     * Runnable.
     */
    private val timeoutRunnable = Runnable { handleLoadTimeout() }

    /**
     * Set by each loadCaptcha and cleared on dismiss and release; while null,
     * shouldInterceptRequest lets every request go to the network.
     */
    private var assetLoader: WebViewAssetLoader? = null
    /**
     * Once true it never resets, and showCaptcha, resetWidget, the bridge and the error handlers
     * all return early.
     */
    private var released = false

    companion object

    /**
     * Only onTokenReceived must be implemented; the rest default to doing nothing.
     */
    interface Listener {
        fun onLoaded(dialog: CaptchaDialog) {}
        /**
         * verifyType is an empty string when the event carries no "verify_type".
         */
        fun onTokenReceived(dialog: CaptchaDialog, token: String, verifyType: String)
        fun onExpired(dialog: CaptchaDialog) {}
        fun onTimeout(dialog: CaptchaDialog, verifyType: String?) {}
        /**
         * type is "event_error", "widget_error", "load_failed" or "page_load", as passed by the
         * handlers below.
         */
        fun onError(dialog: CaptchaDialog, type: String, detail: String?, verifyType: String?) {}
        fun onDismiss(dialog: CaptchaDialog) {}
    }

    /**
     * A blank configParams makes buildCaptchaUrl ask CaptchaPageHelper for the api_domains value.
     * extraQueryParameters are appended after the built-in ones, so a repeated key is added a
     * second time rather than replacing the first.
     */
    data class Config(
        val provider: String = "turnstile",
        val siteKey: String,
        val pageUrl: String,
        val language: String? = null,
        val theme: String? = null,
        val configParams: String = "",
        val extraQueryParameters: Map<String, String> = emptyMap(),
    )

    /**
     * The WebView is configured once here; every later showCaptcha reuses the same instance.
     */
    init {
        setContentView(binding.root)
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        setupWebView()
        setOnDismissListener { handleDismiss() }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * The container height is set before the window is shown, and the window width is set
     * afterwards. Calling it again while the dialog is showing skips show() and just reloads the
     * page.
     */
    fun showCaptcha(config: Config) {
        if (released) {
            return
        }

        val dialogWidth = getDialogWidth()
        updateViewHeight(config, dialogWidth)

        if (!isShowing) {
            super.show()
        }

        configureWindow(dialogWidth)
        loadCaptcha(config, dialogWidth)
    }

    fun showVerifying(message: CharSequence = context.getString(StringResourceIds.verifying)) {
        setVerifyingState(true, message)
    }

    fun hideLoading() {
        setVerifyingState(false)
    }

    /**
     * The script's return value is ignored; it only acts when the page exposes a global turnstile
     * object with reset.
     */
    fun resetWidget() {
        if (released || !isShowing) {
            return
        }
        binding.webView.evaluateJavascript(
            """
            (function() {
                if (window.turnstile && window.turnstile.reset) {
                    window.turnstile.reset();
                    return 'reset';
                }
                return 'unsupported';
            })();
            """.trimIndent(),
            null
        )
    }

    fun dismissSafely() {
        if (!isShowing) {
            return
        }
        dismiss()
    }

    /**
     * Turning off window animations first makes the dialog vanish without its exit animation.
     */
    fun dismissSilently() {
        if (!isShowing) {
            return
        }
        window?.setWindowAnimations(0)
        dismiss()
    }

    /**
     * released is set before dismissing, so handleDismiss skips its own cleanup but still calls
     * onDismiss, and posted bridge events are dropped. The WebView is destroyed, so the dialog
     * cannot be shown again.
     */
    fun release() {
        if (released) {
            return
        }
        released = true
        assetLoader = null
        if (isShowing) {
            dismissSilently()
        }

        binding.webView.run {
            stopLoading()
            cancelTimeout()
            removeJavascriptInterface("androidWebViewClient")
            removeJavascriptInterface("akeyJSBridge")
            loadUrl("about:blank")
            webChromeClient = null
            // Replaced with a plain client so callbacks from the about:blank load no longer reach
            // the overlay, timeout and error logic.
            webViewClient = WebViewClient()
            destroy()
        }
    }

    private fun setupWebView() {
        binding.webView.run {
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                allowFileAccess = true
                allowContentAccess = true
                javaScriptCanOpenWindowsAutomatically = true
                loadsImagesAutomatically = true
                cacheMode = WebSettings.LOAD_DEFAULT
                allowFileAccessFromFileURLs = false
                allowUniversalAccessFromFileURLs = false
                // HTTP subresources are blocked on an HTTPS page.
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }

            overScrollMode = View.OVER_SCROLL_NEVER
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false

            // The same bridge is exposed under both names because the page may look for either;
            // injectEventBridge checks them in this order.
            addJavascriptInterface(bridge, "androidWebViewClient")
            addJavascriptInterface(bridge, "akeyJSBridge")
            webChromeClient = ConsoleChromeClient()

            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // Every page start shows the overlay and restarts the timer, so redirects and
                    // reloads each get a full timeout.
                    setVerifyingState(true, binding.webView.context.getString(StringResourceIds.verifying))
                    startLoadTimeout()
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    cancelTimeout()
                    // Injected only after load, so a handleEvent defined by the page itself is
                    // kept.
                    injectEventBridge()
                    setVerifyingState(false)
                    // onLoaded fires only while the dialog is visible and not released.
                    if (isShowing && !released) {
                        listener?.onLoaded(this@CaptchaDialog)
                    }
                }

                override fun shouldInterceptRequest(
                    view: WebView?,
                    request: WebResourceRequest?
                ): WebResourceResponse? {
                    // WebView calls this off the main thread; assets the loader matches are served
                    // locally, and everything else falls through to the default behavior.
                    val loader = assetLoader ?: return super.shouldInterceptRequest(view, request)
                    val uri = request?.url ?: return super.shouldInterceptRequest(view, request)
                    return loader.shouldInterceptRequest(uri) ?: super.shouldInterceptRequest(view, request)
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                    // Only main-frame failures close the dialog, and failed subresources are
                    // ignored. The error text is read only on API 23 and later.
                    if (request?.isForMainFrame == true) {
                        onPageLoadError(
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                error?.description?.toString()
                            } else {
                                null
                            }
                        )
                    }
                }

                override fun onReceivedHttpError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    errorResponse: WebResourceResponse?
                ) {
                    super.onReceivedHttpError(view, request, errorResponse)
                    // A 404 on the main document reports "http_404", while a 3xx or a missing
                    // response reports nothing.
                    if (request?.isForMainFrame == true && (errorResponse?.statusCode ?: 0) >= 400) {
                        onPageLoadError("http_${errorResponse?.statusCode}")
                    }
                }
            }
        }
    }

    // Defines window.handleEvent forwarding to the native bridge when the page has none.
    private fun injectEventBridge() {
        // Does nothing when neither bridge is present or when the page already defines
        // handleEvent.
        binding.webView.evaluateJavascript(
            """
            (function() {
                var bridge = window.androidWebViewClient || window.akeyJSBridge;
                if (!bridge || !bridge.handleEvent || typeof window.handleEvent === 'function') {
                    return;
                }
                window.handleEvent = function(payload) {
                    bridge.handleEvent(payload);
                };
            })();
            """.trimIndent(),
            null
        )
    }

    private fun loadCaptcha(config: Config, dialogWidth: Int) {
        setVerifyingState(true, context.getString(StringResourceIds.verifying))

        // Created before loadUrl so that interception already sees the provider's loader on the
        // first request.
        assetLoader = CaptchaPageHelper.createAssetLoader(context, config.provider)
        val finalUrl = buildCaptchaUrl(config, dialogWidth)
        Log.debug(
            "CaptchaDialog",
            "loadCaptcha: provider=${config.provider}, pageUrl=${config.pageUrl}, finalUrl=$finalUrl"
        )

        binding.webView.loadUrl(finalUrl)
    }

    private fun buildCaptchaUrl(config: Config, dialogWidth: Int): String {
        // An explicit Config value wins; otherwise night mode and the device locale decide.
        val theme = config.theme ?: getThemeName()
        val language = config.language ?: getDeviceLanguage()
        val apiDomains = config.configParams.ifBlank {
            CaptchaPageHelper.apiDomainsQueryValue(config.provider)
        }

        val baseBuilder = Uri.parse(config.pageUrl)
            .buildUpon()
            .appendQueryParameter("sitekey", config.siteKey)
            .appendQueryParameter("lang", language)
            .appendQueryParameter("theme", theme)
            .appendQueryParameter("api_domains", apiDomains)
            .appendQueryParameter("sdk_timeout", CaptchaPageHelper.sdkTimeoutQueryValue())

        // Only turnstile gets a size parameter, using the same test as updateViewHeight so the
        // page and the container agree.
        if (config.provider.equals("turnstile", ignoreCase = true)) {
            val size = if (isCompactSize(config, dialogWidth)) "compact" else "normal"
            baseBuilder.appendQueryParameter("size", size)
        }

        config.extraQueryParameters.forEach { (key, value) -> baseBuilder.appendQueryParameter(key, value) }
        return baseBuilder.build().toString()
    }

    private fun configureWindow(dialogWidth: Int) {
        window?.run {
            setBackgroundDrawableResource(android.R.color.transparent)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.5f)
            setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * 360dp wide at most, 8dp from each screen edge, 240dp at least. At density 2 on a 720px
     * screen: min(720, 720−32=688) = 688, above the 480 floor, so 688px. The floor can exceed a
     * very narrow screen.
     */
    private fun getDialogWidth(): Int {
        val margin = dpToPx(8)
        return minOf(
            dpToPx(360),
            context.resources.displayMetrics.widthPixels - margin * 2
        ).coerceAtLeast(dpToPx(240))
    }

    private fun updateViewHeight(config: Config, dialogWidth: Int) {
        // The compact widget is taller and narrower, so it gets 160dp against 96dp for normal.
        val heightDp = if (isCompactSize(config, dialogWidth)) 160 else 96

        binding.captchaContainer.layoutParams = binding.captchaContainer.layoutParams.apply {
            height = dpToPx(heightDp)
        }
    }

    /**
     * Compact when the width left after 32dp of padding is under 300dp, which means any dialog
     * narrower than 332dp. At density 2 and 688px: 688−64 = 624 ≥ 600, so normal.
     */
    private fun isCompactSize(config: Config, dialogWidth: Int): Boolean {
        if (!config.provider.equals("turnstile", ignoreCase = true)) {
            return false
        }
        val horizontalPadding = dpToPx(32)
        val requiredWidth = dpToPx(300)
        return dialogWidth - horizontalPadding < requiredWidth
    }

    private fun getDeviceLanguage(): String {
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales.get(0)
        } else {
            @Suppress("DEPRECATION")
            context.resources.configuration.locale
        } ?: Locale.getDefault()

        val languageTag = locale.toLanguageTag()
        // For example "en-US" becomes "en-us"; a blank tag falls back to "en".
        return if (languageTag.isNotBlank()) languageTag.lowercase(Locale.ROOT) else "en"
    }

    private fun getThemeName(): String {
        val nightMode = context.resources.configuration.uiMode and
            android.content.res.Configuration.UI_MODE_NIGHT_MASK
        return if (nightMode == android.content.res.Configuration.UI_MODE_NIGHT_YES) {
            "dark"
        } else {
            "light"
        }
    }

    /**
     * Blanks the page and clears history so a later showCaptcha starts from nothing. After release
     * this cleanup is skipped because release did it, but the listener still hears onDismiss.
     */
    private fun handleDismiss() {
        if (!released) {
            cancelTimeout()
            assetLoader = null
            binding.webView.run {
                stopLoading()
                loadUrl("about:blank")
                clearHistory()
            }
            setVerifyingState(false)
        }
        listener?.onDismiss(this)
    }

    /**
     * The payload is JSON with "event" and optional "code", "verify_type" and "token". Only
     * "success" and "expired" leave the dialog open; every other path, including bad input,
     * reports an error and dismisses.
     */
    private fun handleWidgetEvent(payload: String?) {
        if (payload.isNullOrBlank()) {
            listener?.onError(this, "event_error", "empty_event", null)
            dismissSafely()
            return
        }

        val json: JSONObject? = runCatching { JSON.parseObject(payload) }.getOrNull()
        if (json == null) {
            listener?.onError(this, "event_error", "invalid_json", null)
            dismissSafely()
            return
        }

        val eventType = json.getString("event").orEmpty()
        val detail = json.getString("code")
        val verifyType = json.getString("verify_type")

        when (eventType) {
            "success" -> {
                val token = json.getString("token").orEmpty()
                if (token.isBlank()) {
                    listener?.onError(this, "event_error", "empty_token", verifyType)
                    dismissSafely()
                    return
                }

                // The dialog stays open with the overlay shown; closing it after the token is
                // handled is left to the listener.
                showVerifying()
                listener?.onTokenReceived(this, token, verifyType.orEmpty())
            }

            "expired" -> {
                setVerifyingState(false)
                listener?.onExpired(this)
                // After onExpired the widget is reset in place so the user can solve it again.
                resetWidget()
            }

            "timeout" -> {
                setVerifyingState(false)
                listener?.onTimeout(this, detail)
                dismissSafely()
            }

            "error", "load_failed" -> {
                setVerifyingState(false)
                listener?.onError(
                    this,
                    if (eventType == "load_failed") "load_failed" else "widget_error",
                    detail,
                    verifyType
                )
                dismissSafely()
            }

            else -> {
                // The unknown event name becomes the detail, and a missing or blank event becomes
                // "unknown".
                listener?.onError(this, "event_error", eventType.ifBlank { "unknown" }, verifyType)
                dismissSafely()
            }
        }
    }

    private fun onPageLoadError(detail: String?) {
        // Ignored once hidden or released, so a late error after dismissal cannot trigger a second
        // onError.
        if (!isShowing || released) {
            return
        }
        cancelTimeout()
        setVerifyingState(false)
        listener?.onError(
            this,
            "page_load",
            detail,
            null
        )
        dismissSafely()
    }

    private fun handleLoadTimeout() {
        if (released || !isShowing) {
            return
        }
        setVerifyingState(false)
        listener?.onError(
            this,
            "page_load",
            "page_load_timeout",
            null
        )
        dismissSafely()
    }

    private fun setVerifyingState(visible: Boolean, message: CharSequence? = null) {
        binding.loadingOverlay.isVisible = visible
        binding.loadingText.text = message ?: context.getString(StringResourceIds.verifying)
    }

    private fun startLoadTimeout() {
        cancelTimeout()
        // The config value is in seconds; 15 becomes 15000 ms.
        handler.postDelayed(timeoutRunnable, AppConfig.captchaHtmlLoadTimeoutSeconds() * 1000L)
    }

    private fun cancelTimeout() {
        handler.removeCallbacks(timeoutRunnable)
    }

    /**
     * Rounded, so 8dp at density 2.625 gives 21px.
     */
    private fun dpToPx(dp: Int): Int = (dp * context.resources.displayMetrics.density).roundToInt()

    inner class JsBridge {
        @JavascriptInterface
        fun handleEvent(payload: String?) {
            Log.i("CaptchaBridge", "CaptchaBridge handleEvent: $payload")
            binding.root.post {
                if (!released) {
                    handleWidgetEvent(payload)
                }
            }
        }
    }

    /**
     * Passes console messages to the default handling unchanged.
     */
    private class ConsoleChromeClient : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            return super.onConsoleMessage(consoleMessage)
        }
    }
}
