/*
 * Callback interface with a single no-argument exception notification.
 */
package device.api;

/**
 * 异常监听器
 */
public interface ExceptionListener {
    void onException();
}
