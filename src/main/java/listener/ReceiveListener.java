package listener;

/**
 * Listener the Bluetooth protocol stack accepts for the frames it receives.
 */
public interface ReceiveListener {
}
