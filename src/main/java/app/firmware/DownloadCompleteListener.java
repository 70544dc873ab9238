/*
 * Callback that receives whether a firmware download ended in success.
 */
package app.firmware;

public interface DownloadCompleteListener {
    public void onDownloadComplete(boolean success);
}
