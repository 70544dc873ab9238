package ak.im.module;

/**
 * The reply frame of a command passed through to a Bluetooth key, as the device controller
 * interface returns it.
 */
public class ResponseFrame {
}
