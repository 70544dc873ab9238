package app.attach;

import ak.im.module.WebFileDownloadModel;

/**
 * Receives the progress of file downloads.
 */
public interface DownloadCallback {

    /** A new download was added. */
    void addDownloadBean(WebFileDownloadModel bean);

    /**
     * @param allSize     the file size in bytes
     * @param currentSize the bytes received so far
     */
    void refreshDownloadProgress(String jid, int id, long allSize, long currentSize);

    /** The download's status changed (1: finished). */
    void refreshDownloadState(WebFileDownloadModel bean);
}
