/*
 * Callback interface that hands over an integer code and an error text.
 */
package app.ui.callback;

public interface ErrorInfoListener {
    void setErrorInfo(int code,String errInfo);
}
