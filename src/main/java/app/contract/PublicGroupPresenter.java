/*
 * Declares public group search from local or remote data, along with paging, cancellation and
 * teardown.
 */
package app.contract;

public interface PublicGroupPresenter {
    void queryPublicGroup(String word,boolean isLoadFromLocal);
    void loadNextPage();
    void cancelQuery();
    void destroy();
}
