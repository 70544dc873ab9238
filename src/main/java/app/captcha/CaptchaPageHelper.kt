/*
 * Supplies the captcha WebView with the page URL to open and, when AppConfig enables local
 * loading, a WebViewAssetLoader that serves that page under a virtual HTTPS host. The loader and
 * buildVirtualPageUrl both use the lowercased provider as the first path segment and virtualDomain
 * as the host, so the URLs built here fall under the loader's handlers. When local loading is off,
 * no loader is created and the URL comes from CaptchaHtmlResourceManager instead. It also formats
 * the SDK timeout and the API domain list as query-string values.
 */
package app.captcha

import android.content.Context
import androidx.webkit.WebViewAssetLoader
import app.config.AppConfig
import java.util.Locale

object CaptchaPageHelper {
    fun createAssetLoader(context: Context, provider: String): WebViewAssetLoader? {
        if (!AppConfig.captchaLocalLoad()) {
            return null
        }
        val normalizedProvider = provider.lowercase(Locale.ROOT)
        val appContext = context.applicationContext
        // Both handlers share one path prefix; WebViewAssetLoader asks handlers in the order added
        // and uses the first non-null response, so the file handler is tried before the bundled
        // assets.
        return WebViewAssetLoader.Builder()
            .setDomain(virtualDomain())
            .addPathHandler(
                "/$normalizedProvider/",
                CaptchaFilePathHandler(
                    context = appContext,
                    provider = normalizedProvider
                )
            )
            .addPathHandler(
                "/$normalizedProvider/",
                CaptchaAssetsPathHandler(
                    context = appContext,
                    provider = normalizedProvider
                )
            )
            .build()
    }

    fun resolvePageUrl(provider: String, serverPageUrl: String): String {
        if (!AppConfig.captchaLocalLoad()) {
            return CaptchaHtmlResourceManager.resolveRemotePageUrl(
                provider = provider,
                serverPageUrl = serverPageUrl
            )
        }
        return buildVirtualPageUrl(provider)
    }

    fun sdkTimeoutQueryValue(): String = AppConfig.captchaSdkTimeoutSeconds().toString()

    /**
     * Any provider other than "recaptcha" (compared case-insensitively) gets the Turnstile
     * domains.
     */
    fun apiDomainsQueryValue(provider: String): String =
        if (provider.lowercase(Locale.ROOT) == "recaptcha") {
            AppConfig.captchaRecaptchaApiDomains()
        } else {
            AppConfig.captchaTurnstileApiDomains()
        }.joinToString(",")

    internal fun buildVirtualPageUrl(provider: String): String {
        val normalizedProvider = provider.lowercase(Locale.ROOT)
        val pageFileName = if (normalizedProvider == "recaptcha") {
            "captcha_recaptcha.html"
        } else {
            "captcha_turnstile.html"
        }
        return "https://${virtualDomain()}/$normalizedProvider/${pageFileName}"
    }

    internal fun toBundleAssetPath(provider: String, relativePath: String): String {
        // For example, "/js/sdk.js" becomes "captcha/js/sdk.js".
        val normalizedRelativePath = relativePath.removePrefix("/")
        return "captcha/$normalizedRelativePath"
    }

    fun virtualDomain(): String {
        // Keeps only the host part, so "Captcha.Example.com:8443/page" becomes
        // "captcha.example.com".
        val configuredDomain = AppConfig.captchaDomain()
            .substringBefore('/')
            .substringBefore(':')
            .trim()
            .lowercase(Locale.ROOT)
        return configuredDomain.ifBlank { "captcha.example" }
    }
}
