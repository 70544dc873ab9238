package im.utils;

/**
 * FileDownloadTools under the name some callers use.
 */
public abstract class DownloadHelper extends FileDownloadTools {
}
