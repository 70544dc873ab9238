package app.smack;

/**
 * Carries the callback that a handler could not process, so the caller can tell which one failed.
 */
public class UnsupportedCallbackException extends Exception {

	/**
	 * @serial The {@code IQMarker} for which there is no
	 *         support.
	 */
	private IQMarker callback;

	/**
	 * @serial The serial version ID.
	 */
	private static final long serialVersionUID = -6873556327655666839L;

	/**
	 * Constructs an {@code UnsupportedCallbackException} with a specified IQMarker.
	 * 
	 * @param callback
	 *            the unrecognized {@code IQMarker}.
	 */
	public UnsupportedCallbackException(IQMarker callback) {
		// No message is passed up, so getMessage returns null for this form.
		this.callback = callback;
	}

	/**
	 * Constructs an {@code UnsupportedCallbackException} with a specified IQMarker and a detailed message.
	 * 
	 * @param callback
	 *            the unrecognized {@code IQMarker}.
	 * @param msg
	 *            the detailed message.
	 */
	public UnsupportedCallbackException(IQMarker callback, String msg) {
		super(msg);
		this.callback = callback;
	}
  

/**
 * Gets the {@code IQMarker} that caused the exception.
 *
 * @return the unrecognized IQMarker, or null if the callback is not known.
 */
public IQMarker getCallback() {
    // Returns exactly what the constructor received, which may be null.
    return callback;
}

}
