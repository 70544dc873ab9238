/*
 * Receives a boolean outcome of an operation through onResult.
 */
package app.callback;

public interface OnResultCallback {

    void onResult(boolean ret);

}
