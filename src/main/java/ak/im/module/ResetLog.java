package ak.im.module;

/**
 * An entry of a Bluetooth key's reset log, as the device controller interface returns it.
 */
public class ResetLog {
}
