/*
 * Declares paged article loading with load-start and load-complete hooks, cancellation and
 * teardown.
 */
package app.contract;

public interface ArticlePresenter {
    void loadArticles();
    void loadNextPage();
    void notifyLoading();
    void notifyLoadComplete();
    void cancelQuery();
    void destroy();
}
