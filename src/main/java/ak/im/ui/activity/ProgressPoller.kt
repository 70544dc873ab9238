/*
 * Runnable that reports one file's export progress to the activity, then reposts itself on the
 * handler every 200 ms while counter stays 0.
 */
package ak.im.ui.activity

import android.os.Handler
import androidx.media3.transformer.ProgressHolder
import androidx.media3.transformer.Transformer
import java.util.concurrent.atomic.AtomicInteger

/** 压缩进度轮询器 */
class ProgressPoller(
    private val counter: AtomicInteger,
    private val transformer: Transformer,
    private val progressHolder: ProgressHolder,
    private val activity: ImageGridViewActivity,
    private val fileIndex: Int,
    private val totalFiles: Int,
    private val handler: Handler
) : Runnable {
    override fun run() {
        // A nonzero counter returns without reposting, which ends the polling loop.
        if (counter.get() != 0) return
        // Progress is forwarded only when the transformer reports it as available; otherwise this
        // tick just reschedules.
        if (transformer.getProgress(progressHolder) == Transformer.PROGRESS_STATE_AVAILABLE) {
            activity.updateCompressProgress(fileIndex, totalFiles, progressHolder.progress)
        }
        handler.postDelayed(this, 200L)
    }
}
