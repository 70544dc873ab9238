package pushapi;

/**
 * Receives the outcome of registering with Firebase Cloud Messaging.
 */
public interface FcmCallback {
    void onFailed(String reason);
}
