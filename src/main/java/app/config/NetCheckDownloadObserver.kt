/*
 * Observes a download. Errors are only logged. Each item logs whether the file exists, then stores
 * the text currently in htmlRef through AppConfigManager.
 */
package app.config

import im.sdk.manager.AppConfigManager
import im.utils.Log
import kotlin.jvm.internal.Ref
import rx.RxObserver

import java.io.File

class NetCheckDownloadObserver(
    private val file: File,
    private val htmlRef: Ref.ObjectRef<String>
) : RxObserver<Any>() {
    override fun onError(e: Throwable) {
        Log.e(
            "AKCAppConfiguration",
            "download netCheckUrl failed,reason is " + e.message
        )
    }

    override fun onNext(o: Any) {
        Log.i(
            "AKCAppConfiguration",
            "download result is " + file.exists()
        )
        // htmlRef.element is read when the item arrives, so its content at that moment is what
        // gets stored.
        AppConfigManager.getInstance().setNetCheckHtml(htmlRef.element)
    }
}
