package standin.xmpp;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.vysper.xml.fragment.Attribute;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLElementBuilder;
import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.core.base.handler.MessageHandler;
import org.apache.vysper.xmpp.protocol.DefaultHandlerDictionary;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.stanza.XMPPCoreStanza;

/**
 * Stands in for the chat server's delivery of the app's one-to-one chat messages (what
 * app/worker/SendTextMsgHandler sends and MessageListenerManger$1 reads): a message whose
 * property "message.prop.type" is "message.prop.type.chat" (or "message.prop.type.ctrl" with a
 * content type in "message.prop.ctrl.msgtype": image, audio, video, file, card, as
 * app/worker/SendFileMsgHandler and SendTextMsgHandler send them, the attachment's JSON as the
 * body) gets the conversation's next sequence
 * number ("message.prop.seqNo") and the server's time ("message.prop.timestamp", ms), both as
 * string properties, is delivered to its addressee, and goes back as it was delivered to the
 * sending resource, which takes it as the server's receipt (keyed by "message.prop.with" and
 * "message.prop.id"). Every other message (the receipts "recv_receipts", "read_receipts", ...) is
 * relayed as sent, by Vysper's own message handling.
 */
public final class ChatModule extends DefaultModule {

    /** The control messages that carry content (CtrlMessage.isAttachmentMsg, and cards). */
    static final List<String> CONTENT = java.util.Arrays.asList("image", "audio", "video", "file", "card");

    /** The namespace of Smack's message properties, in which the app's message fields travel. */
    static final String PROPERTIES = "http://www.jivesoftware.com/xmlns/xmpp/properties";

    /** The last sequence number of each conversation (the two bare addresses, sorted). */
    private final Map<String, AtomicLong> sequences = new ConcurrentHashMap<>();

    @Override
    public String getName() {
        return "stand-in one-to-one chat";
    }

    @Override
    public String getVersion() {
        return "1";
    }

    @Override
    protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
        dictionary.add(new DefaultHandlerDictionary(new ChatMessageHandler()));
    }

    /** The next sequence number of the conversation of these two addresses. */
    long next(Entity one, Entity other) {
        String a = one.getBareJID().getFullQualifiedName(), b = other.getBareJID().getFullQualifiedName();
        return sequences.computeIfAbsent(a.compareTo(b) < 0 ? a + " " + b : b + " " + a, k -> new AtomicLong()).incrementAndGet();
    }

    /** The text of the app's property of this name in a stanza, or null. */
    static String property(XMLElement stanza, String name) {
        for (XMLElement properties : stanza.getInnerElementsNamed("properties", PROPERTIES)) {
            for (XMLElement p : properties.getInnerElementsNamed("property")) {
                XMLElement n = first(p, "name");
                XMLElement v = first(p, "value");
                if (n != null && v != null && n.getInnerText() != null && name.equals(n.getInnerText().getText())) {
                    XMLText t = v.getInnerText();
                    return t == null ? "" : t.getText();
                }
            }
        }
        return null;
    }

    private static XMLElement first(XMLElement parent, String name) {
        List<XMLElement> found = parent.getInnerElementsNamed(name);
        return found.isEmpty() ? null : found.get(0);
    }

    /** A copy of a message from the given sender, its properties set to the given string values. */
    static Stanza withProperties(XMLElement message, Entity from, Map<String, String> values) {
        StanzaBuilder b = new StanzaBuilder(message.getName(), message.getNamespaceURI());
        for (Attribute a : message.getAttributes()) {
            if (!"from".equals(a.getName())) {
                b.addAttribute(a);
            }
        }
        b.addAttribute("from", from.getFullQualifiedName());
        for (XMLElement e : message.getInnerElements()) {
            if (!("properties".equals(e.getName()) && PROPERTIES.equals(e.getNamespaceURI()))) {
                b.addPreparedElement(e);
                continue;
            }
            XMLElementBuilder props = new XMLElementBuilder("properties", PROPERTIES);
            for (XMLElement p : e.getInnerElementsNamed("property")) {
                XMLElement n = first(p, "name");
                if (n == null || n.getInnerText() == null || !values.containsKey(n.getInnerText().getText())) {
                    props.addPreparedElement(p);
                }
            }
            for (Map.Entry<String, String> v : values.entrySet()) {
                props.startInnerElement("property", PROPERTIES)
                        .startInnerElement("name", PROPERTIES).addText(v.getKey()).endInnerElement()
                        .startInnerElement("value", PROPERTIES).addAttribute("type", "string").addText(v.getValue()).endInnerElement()
                        .endInnerElement();
            }
            b.addPreparedElement(props.build());
        }
        return b.build();
    }

    /** The app's chat messages: numbered, delivered, and returned to the sender as its receipt. */
    final class ChatMessageHandler extends MessageHandler {

        @Override
        public String getName() {
            return "standin-chat-message";
        }

        @Override
        protected boolean verifyType(Stanza stanza) {
            return super.verifyType(stanza) && "chat".equals(stanza.getAttributeValue("type"))
                    && ("message.prop.type.chat".equals(property(stanza, "message.prop.type"))
                    || "message.prop.type.ctrl".equals(property(stanza, "message.prop.type"))
                    && CONTENT.contains(property(stanza, "message.prop.ctrl.msgtype")));
        }

        @Override
        protected Stanza executeCore(XMPPCoreStanza stanza, ServerRuntimeContext context, boolean isOutboundStanza,
                                     SessionContext session) {
            if (!isOutboundStanza || stanza.getTo() == null) {
                return super.executeCore(stanza, context, isOutboundStanza, session);
            }
            Entity from = extractUniqueSenderJID(stanza, session);
            Map<String, String> stamp = new java.util.LinkedHashMap<>();
            stamp.put("message.prop.seqNo", "" + next(from, stanza.getTo()));
            stamp.put("message.prop.timestamp", "" + System.currentTimeMillis());
            Stanza stamped = withProperties(stanza, from, stamp);
            super.executeCore(XMPPCoreStanza.getWrapper(stamped), context, true, session);
            session.getResponseWriter().write(stamped);
            return null;
        }
    }
}
