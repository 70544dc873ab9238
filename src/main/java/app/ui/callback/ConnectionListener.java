/*
 * Abstract callback whose one abstract method receives a Smack XMPPConnection.
 */
package app.ui.callback;

import org.jivesoftware.smack.XMPPConnection;

public abstract class ConnectionListener {
    public abstract void newConnection(XMPPConnection connection);
}
