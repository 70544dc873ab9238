package im.sdk.manager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.parts.Resourcepart;

/**
 * The other side of a chat in the tests: a plain Smack client (not the app) logged in to the
 * stand-in chat server on this machine with SASL PLAIN, which the server checks against its
 * accounts.
 */
public final class PeerClient {
    private PeerClient() {
    }

    public static XMPPTCPConnection logIn(String domain, int port, String user, String password) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(domain).setHost("127.0.0.1").setPort(port)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .addEnabledSaslMechanism(SASLMechanism.PLAIN)
                .build());
        c.connect();
        c.login(user, password, Resourcepart.from("peer"));
        return c;
    }
}
