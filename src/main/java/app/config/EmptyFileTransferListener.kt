/*
 * Implements FileTransferListener with no behavior: every callback ignores its arguments, and the
 * progress callback always returns false.
 */
package app.config

import app.callback.FileTransferListener

class EmptyFileTransferListener : FileTransferListener {
    override fun onRecvProgress(
        completed: Long,
        total: Long,
        fid: String?
    ): Boolean {
        return false
    }

    override fun onRecvResult(
        success: Boolean,
        fid: String?,
        filePath: String?
    ) {
    }

    override fun receiveFileName(fid: String?) {}
}
