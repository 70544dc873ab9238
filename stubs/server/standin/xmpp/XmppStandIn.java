package standin.xmpp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import standin.Accounts;

/**
 * PLACEHOLDER (branch h-http) for the stand-in chat server that branch h-xmpp writes (Vysper);
 * the merge takes theirs. Here it only holds the port, so StandInServers compiles and prints it.
 */
public class XmppStandIn {
    private final ServerSocket socket;
    private final String domain;

    private XmppStandIn(ServerSocket socket, String domain) {
        this.socket = socket;
        this.domain = domain;
    }

    public static XmppStandIn start(String host, int port, String domain, Accounts accounts) throws IOException {
        return new XmppStandIn(new ServerSocket(port, 50, InetAddress.getByName(host)), domain);
    }

    public int port() {
        return socket.getLocalPort();
    }

    public String domain() {
        return domain;
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
