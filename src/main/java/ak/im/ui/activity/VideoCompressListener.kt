/*
 * Receives the Transformer export outcome for one video and reports it to the activity. On
 * completion it compares the output size with the original. A larger output counts as a fallback:
 * it is logged and the original path is kept. Otherwise filePath is switched to the compressed
 * file. An error is logged as a fallback too. Every path calls onCompressFinished once, with the
 * shared counter and latch, passing 1 for a used output and -1 for a fallback.
 */
package ak.im.ui.activity

import androidx.media3.transformer.Composition
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import ak.im.module.LogStepEvent
import im.utils.Log
import im.utils.NormalLogDispatcher
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

/** 视频压缩状态监听器 */
class VideoCompressListener(
    private val outputPath: String,
    private val videoInfo: ImageGridViewActivity.VideoInfo,
    private val stepName: String,
    private val activity: ImageGridViewActivity,
    private val counter: AtomicInteger,
    private val latch: CountDownLatch,
    private val fileIndex: Int,
    private val totalFiles: Int
) : Transformer.Listener {
    override fun onCompleted(composition: Composition, exportResult: ExportResult) {
        super.onCompleted(composition, exportResult)
        val compressFile = File(outputPath)
        val compressSize = compressFile.length()
        val originalFile = File(videoInfo.filePath)
        val originalSize = originalFile.length()
        // Only a strictly larger output falls back. For example, original 10 MB and output 12 MB
        // keeps the original, while equal sizes keep the compressed file.
        if (compressSize > originalSize) {
            NormalLogDispatcher.getInstance().onStepFinished(
                LogStepEvent(stepName).put("output_size", originalSize).put("fallback", 1).put("res", "1")
                    .put("fallback_res", 1)
                    .put("msg", "originalSize is smaller than compressSize:${compressSize}_$originalSize")
            )
            // filePath is left unchanged here, so the original video is used.
            activity.onCompressFinished(counter, -1, latch, fileIndex, totalFiles)
            return
        }
        NormalLogDispatcher.getInstance().onStepFinished(
            LogStepEvent(stepName)
                .put("fallback", 0)
                .put("fallback_res", 0)
                .put("res", "0")
                .put("output_size", compressSize)
        )
        // Repointed only on success, so later reads of videoInfo pick up the compressed output.
        videoInfo.filePath = outputPath
        Log.i("ImageGridViewActivity", "compressVideo onCompleted")
        Log.i("compressVideo", "after file is $compressSize")
        activity.onCompressFinished(counter, 1, latch, fileIndex, totalFiles)
    }

    override fun onError(composition: Composition, exportResult: ExportResult, exportException: ExportException) {
        super.onError(composition, exportResult, exportException)
        NormalLogDispatcher.getInstance().onStepFinished(
            LogStepEvent(stepName)
                .put("fallback", 1)
                .put("res", "1")
                .put("fallback_res", 1)
                .put("msg", "error:${exportException.message}")
        )
        Log.i("ImageGridViewActivity", "compressVideo onError")
        exportException.printStackTrace()
        // filePath stays on the original file when the export fails.
        activity.onCompressFinished(counter, -1, latch, fileIndex, totalFiles)
    }
}
