package ak.im.blue.intface;

/**
 * Receives the value of a log package that the key sends over Bluetooth.
 */
public interface OnReceiveLogListener {
	void onReceiveLog(byte[] log);
}
