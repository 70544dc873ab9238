/*
 * Declares loading, paging and cancelling of an approval list, with hooks that signal when a load
 * starts and completes.
 */
package app.contract;

public interface ApprovalListPresenter {
    void loadApprovals(boolean isFilter);
    void loadNextPage();
    void notifyLoading();
    void notifyLoadComplete();
    void cancelQuery();
    void destroy();
}
