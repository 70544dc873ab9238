/*
 * Work run by XmppTaskExecutor: -1 asks for a retry, 0 means success.
 */
package app.callback;

public interface RetryableTask {
    int execut();
}
