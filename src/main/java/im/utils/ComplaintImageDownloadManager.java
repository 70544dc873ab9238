package im.utils;

/**
 * DownloadManager under the name some callers use.
 */
public abstract class ComplaintImageDownloadManager extends DownloadManager {
}
