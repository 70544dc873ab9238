/*
 * Serves WebView asset-loader requests for one captcha provider from files cached by
 * CaptchaHtmlResourceManager, and returns null when there is no cached file so the loader moves
 * on.
 */
package app.captcha

import android.content.Context
import android.webkit.WebResourceResponse
import androidx.webkit.WebViewAssetLoader

class CaptchaFilePathHandler(
    private val context: Context,
    private val provider: String,
) : WebViewAssetLoader.PathHandler {

    override fun handle(path: String): WebResourceResponse? {
        val file = CaptchaHtmlResourceManager.openCachedFile(context, provider, path) ?: return null
        return WebResourceFactory.fromFile(file)
    }
}
