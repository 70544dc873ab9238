package im.sdk.manager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.UUID;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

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

    /**
     * A second client for runs from the start (README): logs in (chat port, user, password), prints
     * each stanza it receives, and sends each line typed on standard input, "user text", to that
     * user as a text; a line "+user note" asks that user as a friend with the note (a subscribe
     * presence carrying it, as the app's request does).
     */
    public static void main(String[] args) throws Exception {
        XMPPTCPConnection c = logIn("standin.test", Integer.parseInt(args[0]), args[1], args[2]);
        c.addAsyncStanzaListener(stanza -> System.out.println("<- " + stanza.toXML()), stanza -> true);
        System.out.println(args[1] + " logged in");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            int space = line.indexOf(' ');
            if (space > 0 && line.startsWith("+")) {
                Presence ask = new Presence(Presence.Type.subscribe);
                ask.setTo(JidCreate.bareFrom(line.substring(1, space) + "@standin.test"));
                ask.setStatus(line.substring(space + 1));
                c.sendStanza(ask);
            } else if (space > 0) {
                c.sendStanza(text(line.substring(0, space) + "@standin.test", UUID.randomUUID().toString(), line.substring(space + 1)));
            }
        }
        c.disconnect();
    }

    /** A one-to-one text to this user as the app sends it (with its message.prop.* properties). */
    public static Message text(String to, String id, String body) throws XmppStringprepException {
        Message m = new Message(JidCreate.from(to), Message.Type.chat);
        m.setStanzaId(id);
        m.setBody(body);
        for (String[] p : new String[][]{{"id", id}, {"type", "message.prop.type.chat"}, {"im.msgtype", "text"},
                {"chattype", "single"}, {"security", "plain"}, {"destroy", "never_burn"}, {"with", to},
                {"timestamp", "" + System.currentTimeMillis()}}) {
            JivePropertiesManager.addProperty(m, "message.prop." + p[0], p[1]);
        }
        return m;
    }
}
