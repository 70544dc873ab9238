package listener;

/**
 * Listener the Bluetooth protocol stack accepts for the frames it sends.
 */
public interface SendListener {
}
