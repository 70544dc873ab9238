package ak.im.module;

/**
 * Failure of an IQ request, told apart by {@link #status_code}: the connection was offline, no
 * reply came in time, or the server answered with an error.
 */
public class IQException extends RuntimeException {

    public static final int OFFLINE = 1;
    public static final int TIMEOUT = 2;
    public static final int SERVER_INTERNAL_ERR = 3;

    public int status_code;

    public IQException(int status_code) {
        super("iq exception, status code:" + status_code);
        this.status_code = status_code;
    }
}
