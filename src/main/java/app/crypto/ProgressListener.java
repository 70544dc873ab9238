/*
 * Callback interface receiving percent progress, completion, and a failure reason.
 */
package app.crypto;

public interface ProgressListener {
    public int onProgress(int percent);
    public void finish();
    public void failed(String reason);
}
