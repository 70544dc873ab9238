package ak.im.ui.activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * The other side of a test (e.g. bob): a plain Smack client logged in to the stand-in chat server
 * with SASL PLAIN, keeping every stanza it receives.
 */
final class StandInPeer {
    final XMPPTCPConnection connection;
    final List<Stanza> received = new CopyOnWriteArrayList<>();

    StandInPeer(int port, String user, String password) throws Exception {
        connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain("standin.test")
                .setHost("127.0.0.1").setPort(port).setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .addEnabledSaslMechanism("PLAIN").setResource("peer").build());
        connection.addSyncStanzaListener(received::add, s -> true);
        connection.connect().login(user, password);
    }
}
