/*
 * Outcome callback: success, or failure with a numeric code and detail text.
 */
package app.callback;

public interface ResultCallback {
    /**
     * 成功返回
     */
    void success();

    /**
     * 失败返回
     */
    void fail(int code, String detail);
}
