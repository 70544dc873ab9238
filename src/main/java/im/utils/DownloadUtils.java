package im.utils;

/**
 * DownloadManager under the name some callers use.
 */
public abstract class DownloadUtils extends DownloadManager {
}
