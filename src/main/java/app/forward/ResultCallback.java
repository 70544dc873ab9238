package app.forward;

/**
 * 转发结果回调
 * Callback for the forwarding result
 * */
public interface ResultCallback {
    void onSuccess();
    /**
     * A failure carries no reason, so callers only learn that forwarding failed.
     */
    void onFailed();
}
