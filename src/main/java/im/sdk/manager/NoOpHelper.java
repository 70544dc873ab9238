package im.sdk.manager;

/**
 * A call that deliberately does nothing; it marks a place where nothing is to be done.
 */
public final class NoOpHelper {
    private NoOpHelper() {
    }

    public static void doNothing() {
    }
}
