/*
 * Declares two chat-settings actions and an onDestroy teardown hook.
 */
package app.contract;

public interface ChatSettingsView {
    void switchRecvMessage();

    void shareCard2Friends();

    void onDestroy();
}
