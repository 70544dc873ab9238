/*
 * Serves WebView asset-loader requests for one captcha provider from files bundled in the app's
 * assets. The request path is mapped with CaptchaPageHelper.toBundleAssetPath, and any open
 * failure returns null, which lets the loader try its other handlers.
 */
package app.captcha

import android.content.Context
import android.webkit.WebResourceResponse
import androidx.webkit.WebViewAssetLoader
import im.utils.Log

class CaptchaAssetsPathHandler(
    private val context: Context,
    private val provider: String,
) : WebViewAssetLoader.PathHandler {
    private val TAG = "CaptchaAssetsPathHandler"
    override fun handle(path: String): WebResourceResponse? {
        val assetPath = CaptchaPageHelper.toBundleAssetPath(provider, path)
        return try {
            val inputStream = context.applicationContext.assets.open(assetPath)
            Log.debug(TAG, "bundle hit provider=$provider path=$path assetPath=$assetPath")
            // The response type is chosen from the last path segment only, meaning the file name.
            WebResourceFactory.fromAssetStream(path.substringAfterLast('/'), inputStream)
        } catch (e: Exception) {
            Log.debug(TAG, "bundle miss provider=$provider path=$path assetPath=$assetPath")
            null
        }
    }
}
