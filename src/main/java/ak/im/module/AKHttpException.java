package ak.im.module;

/**
 * An HTTP request the server answered with an error; the message is the server's text, shown to
 * the user as it is.
 */
public class AKHttpException extends RuntimeException {

    public AKHttpException(String message) {
        super(message);
    }
}
