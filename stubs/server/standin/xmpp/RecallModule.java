package standin.xmpp;

import java.util.List;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.stanza.MessageStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

/**
 * Stands in for the chat server's recall service of one-to-one chats, on the subdomain
 * "remotedestroy": app/callback/BulkRemoteDestroyHandler sends a "bulk_remote_destroy" control
 * message to &lt;peer&gt;@remotedestroy.&lt;domain&gt; whose body lists the recalled ids
 * ({"destroy_msgs_id_list_key":[...]}). The peer gets it from the sender, with "message.prop.to"
 * (the peer, which MessageListenerManger$1 takes as the current form); the sender's account gets
 * "bulk_remote_destroy_receipts" with the same body from the service's address, after which
 * SingleDestroyReceiptHandler deletes its own copies.
 */
public final class RecallModule extends StandInComponent {
    private final String domain;

    public RecallModule(String domain) {
        super("stand-in recall", "remotedestroy");
        this.domain = domain;
    }

    @Override
    protected void message(Stanza request) {
        if (!"bulk_remote_destroy".equals(ChatModule.property(request, "message.prop.ctrl.msgtype"))) {
            return;
        }
        List<XMLElement> body = request.getInnerElementsNamed("body");
        if (request.getFrom() == null || request.getTo() == null || body.isEmpty() || body.get(0).getInnerText() == null) {
            return;
        }
        String ids = body.get(0).getInnerText().getText();
        Entity sender = request.getFrom().getBareJID(), peer = new EntityImpl(request.getTo().getNode(), domain, null);
        String id = request.getAttributeValue("id");
        relay(peer, build(sender, peer, id, ids, "bulk_remote_destroy", "message.prop.to", peer.getFullQualifiedName()));
        relay(sender, build(request.getTo(), sender, id, ids, "bulk_remote_destroy_receipts", null, null));
    }

    private Stanza build(Entity from, Entity to, String id, String body, String ctrlType, String extraName, String extraValue) {
        StanzaBuilder b = StanzaBuilder.createMessageStanza(from, to, MessageStanzaType.CHAT, null, body);
        if (id != null) b.addAttribute("id", id);
        b.startInnerElement("properties", ChatModule.PROPERTIES);
        String[][] props = {{"message.prop.id", id == null ? "" : id}, {"message.prop.type", "message.prop.type.ctrl"},
                {"message.prop.ctrl.msgtype", ctrlType}, {"message.prop.with", to.getFullQualifiedName()},
                {"message.prop.timestamp", "" + System.currentTimeMillis()}, {extraName, extraValue}};
        for (String[] p : props) {
            if (p[0] == null) continue;
            b.startInnerElement("property", ChatModule.PROPERTIES)
                    .startInnerElement("name", ChatModule.PROPERTIES).addText(p[0]).endInnerElement()
                    .startInnerElement("value", ChatModule.PROPERTIES).addAttribute("type", "string").addText(p[1]).endInnerElement()
                    .endInnerElement();
        }
        return b.endInnerElement().build();
    }

    private void relay(Entity to, Stanza stanza) {
        try {
            context.getStanzaRelay().relay(to, stanza, IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
        } catch (Exception e) {
            System.out.println("[recall] to " + to + " failed: " + e);
        }
    }
}
