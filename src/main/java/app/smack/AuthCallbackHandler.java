/*
 * Callback hook that handles a whole array of IQMarker callbacks in one call.
 */
package app.smack;

import java.io.IOException;

public interface AuthCallbackHandler {
	void handle(IQMarker[] callbacks) throws IOException, UnsupportedCallbackException;
}
