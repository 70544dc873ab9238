package standin.xmpp;

import java.util.Base64;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.modules.core.base.handler.XMPPCoreStanzaHandler;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import com.google.protobuf.MessageLite;

/**
 * Stands in for the chat server's handling of one of the app's own IQs of the common form
 * {@code <element xmlns="ns"><req>Base64 protobuf</req></element>}, answered (get or set alike)
 * with {@code <element xmlns="ns"><result>Base64 protobuf</result></element>} (the form the
 * app's IQ classes in app/smack write and read).
 */
abstract class ProtoIqHandler extends DefaultIQHandler {

    private final String element;
    private final String namespace;

    ProtoIqHandler(String element, String namespace) {
        this.element = element;
        this.namespace = namespace;
    }

    /** The reply's message for the request of this user (bare address); req is empty without one. */
    abstract MessageLite answer(Entity user, byte[] req) throws Exception;

    @Override
    protected boolean verifyNamespace(Stanza stanza) {
        return verifyInnerNamespace(stanza, namespace);
    }

    @Override
    protected boolean verifyInnerElement(Stanza stanza) {
        return verifyInnerElementWorker(stanza, element);
    }

    @Override
    protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
        return reply(stanza, context, session);
    }

    @Override
    protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
        return reply(stanza, context, session);
    }

    private Stanza reply(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
        Entity from = XMPPCoreStanzaHandler.extractUniqueSenderJID(stanza, session);
        byte[] req = new byte[0];
        try {
            XMLElement r = stanza.getFirstInnerElement().getSingleInnerElementsNamed("req");
            if (r != null && r.getInnerText() != null) {
                req = Base64.getMimeDecoder().decode(r.getInnerText().getText().trim());
            }
            MessageLite result = answer(from.getBareJID(), req);
            Entity server = stanza.getTo() != null ? stanza.getTo() : context.getServerEnitity();
            return StanzaBuilder.createIQStanza(server, from, IQStanzaType.RESULT, stanza.getID())
                    .startInnerElement(element, namespace)
                    .startInnerElement("result", namespace)
                    .addText(Base64.getEncoder().encodeToString(result.toByteArray()))
                    .endInnerElement().endInnerElement().build();
        } catch (Exception e) {
            throw new IllegalStateException(element + " failed: " + e, e);
        }
    }
}
