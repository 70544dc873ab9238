/*
 * Classifies a URL as a Flutter page by its prefix alone: both openPageByUrl overloads fill in
 * request code 0 or a null bundle and forward to the private check, which ignores those arguments
 * and only returns the result.
 */
package app.route

import im.utils.AkeyChatUtils
import android.content.Context
import android.os.Bundle

/**
 * Decides whether a page URL belongs to a Flutter module.
 */
object PageRouter {

    val WORK_SPACE_SUPPOT_FLUTTER = listOf("flutter://61suo/Clock")

    /**
     * 判断是否支持flutter, 如果不支持返回false, 支持返回true.
     */
    private fun isFlutterUrl(context: Context, url: String, requestCode: Int, bundle: Bundle?): Boolean {
        return try {
            when {
                url.startsWith("flutter://jct") -> {
                    true
                }
                url.startsWith("flutter://61suo") -> {
                    true
                }
                else -> {
                    false
                }
            }
        } catch (throwable: Throwable) {
            // Errors are logged and yield false.
            AkeyChatUtils.logException(throwable)
            false
        }
    }

    fun openPageByUrl(context: Context, url: String, bundle: Bundle? = null) =
        isFlutterUrl(context, url, 0, bundle)

    fun openPageByUrl(context: Context, url: String, requestCode: Int) =
        isFlutterUrl(context, url, requestCode, null)
}
