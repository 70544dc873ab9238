/*
 * Callbacks for receiving a file: progress, final result and file name.
 */
package app.callback;

public interface FileTransferListener {

    boolean onRecvProgress(long cur,long total,String uniqueId);
    void onRecvResult(boolean result, String uniqueId, String errStrig);
    void receiveFileName(String filename);
}
