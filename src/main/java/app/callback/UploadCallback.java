/*
 * Upload progress as bytes so far and total bytes, success with two strings, or failure with an
 * exception.
 */
package app.callback;

public interface UploadCallback {

    void onProcess(long currentSize, long totalSize);

    void onSuccess(String jsonObject, String hashStringJason);

    void onFailure(Exception e);

}
