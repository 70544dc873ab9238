/*
 * Wraps asset streams and cached files as WebView responses, choosing the MIME type from the file
 * name and always declaring UTF-8.
 */
package app.captcha

import android.webkit.MimeTypeMap
import android.webkit.WebResourceResponse
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

object WebResourceFactory {
    fun fromAssetStream(fileName: String, input: InputStream): WebResourceResponse {
        val mime = mimeTypeOf(fileName)
        return WebResourceResponse(mime, "UTF-8", input)
    }

    fun fromFile(file: File): WebResourceResponse {
        val mime = mimeTypeOf(file.name)
        // The new stream goes into the response, and FileInputStream throws if the file cannot be
        // opened.
        return WebResourceResponse(mime, "UTF-8", FileInputStream(file))
    }

    /**
     * ".html" and ".js" map to fixed types, checked without regard to case. Other names are looked
     * up in MimeTypeMap by the text after the last dot, and application/octet-stream is used when
     * no type is found.
     */
    private fun mimeTypeOf(path: String): String {
        return when {
            path.endsWith(".html", ignoreCase = true) -> "text/html"
            path.endsWith(".js", ignoreCase = true) -> "application/javascript"
            else -> MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(path.substringAfterLast('.', ""))
                ?: "application/octet-stream"
        }
    }
}
