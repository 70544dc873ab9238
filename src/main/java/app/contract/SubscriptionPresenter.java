/*
 * Declares unsubscribing and teardown only.
 */
package app.contract;

public interface SubscriptionPresenter {
    void unSubscriber();
    void destroy();
}
