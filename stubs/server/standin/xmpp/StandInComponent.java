package standin.xmpp;

import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.protocol.StanzaProcessor;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.components.Component;
import org.apache.vysper.xmpp.stanza.Stanza;

/**
 * Stands in for a service of the app's chat server on a subdomain of its own: the messages
 * sent to the subdomain go to {@link #message}, other stanzas are dropped.
 */
abstract class StandInComponent extends StandInModule implements Component {

    private final String subdomain;

    protected StandInComponent(String name, String subdomain) {
        super(name);
        this.subdomain = subdomain;
    }

    @Override
    public String getSubdomain() {
        return subdomain;
    }

    @Override
    public StanzaProcessor getStanzaProcessor() {
        return new StanzaProcessor() {
            public void processStanza(ServerRuntimeContext c, SessionContext s, Stanza stanza, SessionStateHolder h) {
                if ("message".equals(stanza.getName())) message(stanza);
            }

            public void processTLSEstablished(SessionContext s, SessionStateHolder h) {
            }
        };
    }

    /** Handles a message sent to the subdomain. */
    protected abstract void message(Stanza message);
}
