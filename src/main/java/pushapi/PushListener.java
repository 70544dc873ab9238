package pushapi;

/**
 * Receives the outcome of registering with a push service.
 */
public interface PushListener {
    void onLog(String tag, String message);

    void onSuccess(String token);

    /** The token came from a push service other than the detected one, named by pushType. */
    void onSuccess(String token, String pushType);

    void onError(String reason);
}
