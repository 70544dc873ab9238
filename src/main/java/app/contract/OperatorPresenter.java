/*
 * Declares posting an operation, checking whether its reason text is too long, and teardown.
 */
package app.contract;

public interface OperatorPresenter {
    void postOprator();
    void destory();
    boolean checkReasonOverflow();
}
