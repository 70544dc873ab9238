/*
 * Declares unsubscribing, turning on a private privacy switch for a given sender, and teardown.
 */
package app.contract;

public interface PrivacyPresenter {
    void unSubscriber();
    void openPrivatePrivacySwitch(String sender);
    void destroy();
}
