/*
 * Declares paged loading of unread approvals, clearing of their unread state, and teardown.
 */
package app.contract;

public interface ApprovalUnreadPresenter {
    void loadApprovals();
    void loadNextPage();
    void destroy();
    void clearUnread();
}
