package standin.xmpp;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.modules.core.base.handler.XMPPCoreStanzaHandler;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.protocol.StanzaHandler;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

/**
 * Stands in for the way the app's own IQs (app/smack/*) travel: a child element in the app's
 * namespace holding a Base64 protobuf request ({@code <req>}, absent in some gets), answered by
 * the same element holding the Base64 protobuf response ({@code <result>}), which the app's
 * providers read as the element's text. A module lists its IQs with {@link #on} and hands
 * {@link #dictionaries()} to Vysper.
 */
public final class AppIq {

    /** Answers one request of an account: the request's protobuf bytes (empty when none). */
    public interface Answer {
        byte[] answer(String account, byte[] request, SessionContext session) throws Exception;
    }

    /** Answers a request that the app sends as plain text (e.g. JSON) rather than Base64. */
    public interface TextAnswer {
        byte[] answer(String account, String request, SessionContext session) throws Exception;
    }

    private final Map<String, List<StanzaHandler>> byNamespace = new LinkedHashMap<>();

    /** Answers the IQ {@code <element xmlns=namespace>} (get or set) with answer. */
    public AppIq on(String element, String namespace, Answer answer) {
        byNamespace.computeIfAbsent(namespace, k -> new ArrayList<>())
                .add(new Handler(element, namespace, (account, stanza, s) -> answer.answer(account, request(stanza), s)));
        return this;
    }

    /** As {@link #on}, for a request whose req element holds plain text. */
    public AppIq onText(String element, String namespace, TextAnswer answer) {
        byNamespace.computeIfAbsent(namespace, k -> new ArrayList<>())
                .add(new Handler(element, namespace, (account, stanza, s) -> answer.answer(account, text(stanza), s)));
        return this;
    }

    private interface StanzaAnswer {
        byte[] answer(String account, IQStanza stanza, SessionContext session) throws Exception;
    }

    public List<HandlerDictionary> dictionaries() {
        List<HandlerDictionary> out = new ArrayList<>();
        byNamespace.forEach((ns, handlers) -> out.add(new NamespaceHandlerDictionary(ns, handlers)));
        return out;
    }

    /**
     * The reply to an app IQ: element/result holding the Base64 of the response. An empty message
     * (zero bytes) goes as a line break, as MIME Base64 ends its lines, since the app's providers
     * read the result only from text that is there.
     */
    public static Stanza reply(IQStanza request, String element, String namespace, byte[] response) {
        String text = response.length == 0 ? "\n" : Base64.getEncoder().encodeToString(response);
        return StanzaBuilder.createDirectReply(request, false, IQStanzaType.RESULT)
                .startInnerElement(element, namespace)
                .startInnerElement("result", namespace).addText(text)
                .endInnerElement().endInnerElement().build();
    }

    /** Handles the IQ {@code <element xmlns=namespace>}; for app IQs answered in a form of their own. */
    public abstract static class ElementHandler extends DefaultIQHandler {
        protected final String element;
        protected final String namespace;

        protected ElementHandler(String element, String namespace) {
            this.element = element;
            this.namespace = namespace;
        }

        @Override
        protected boolean verifyInnerElement(Stanza stanza) {
            return verifyInnerElementWorker(stanza, element);
        }

        @Override
        protected boolean verifyNamespace(Stanza stanza) {
            return verifyInnerNamespace(stanza, namespace);
        }
    }

    private static final class Handler extends ElementHandler {
        private final StanzaAnswer answer;

        Handler(String element, String namespace, StanzaAnswer answer) {
            super(element, namespace);
            this.answer = answer;
        }

        @Override
        protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
            return handle(stanza, session);
        }

        @Override
        protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
            return handle(stanza, session);
        }

        private Stanza handle(IQStanza stanza, SessionContext session) {
            String account = session.getInitiatingEntity().getNode();
            if (stanza.getFrom() == null) { // the reply names its receiver: some app IQs read it (e.g. publicuser)
                stanza = new IQStanza(StanzaBuilder.createForward(stanza,
                        XMPPCoreStanzaHandler.extractUniqueSenderJID(stanza, session), stanza.getTo()).build());
            }
            try {
                return reply(stanza, element, namespace, answer.answer(account, stanza, session));
            } catch (Refused e) {
                return StanzaBuilder.createDirectReply(stanza, false, IQStanzaType.ERROR)
                        .startInnerElement("error", "jabber:client").addAttribute("type", "cancel")
                        .startInnerElement("not-acceptable", "urn:ietf:params:xml:ns:xmpp-stanzas").endInnerElement()
                        .startInnerElement("text", "urn:ietf:params:xml:ns:xmpp-stanzas").addText(e.getMessage())
                        .endInnerElement().endInnerElement().build();
            } catch (Exception e) {
                System.out.println("[xmpp] " + element + " of " + account + " failed: " + e);
                return StanzaBuilder.createDirectReply(stanza, false, IQStanzaType.ERROR)
                        .startInnerElement("error", "jabber:client").addAttribute("type", "wait")
                        .startInnerElement("internal-server-error", "urn:ietf:params:xml:ns:xmpp-stanzas")
                        .endInnerElement().endInnerElement().build();
            }
        }

    }

    /**
     * A request the server refuses: answered by an IQ error whose text is the JSON
     * {@code {"return_code":code,"description":...}} the app reads from such a reply.
     */
    public static final class Refused extends Exception {
        public Refused(int code, String description) {
            super("{\"return_code\":" + code + ",\"description\":\"" + description + "\"}");
        }
    }

    /** The request's protobuf: the Base64 text of the child's req element, or none. */
    static byte[] request(IQStanza stanza) {
        return Base64.getMimeDecoder().decode(text(stanza));
    }

    /** The text of the first inner element of the child (req), or the child's own text, or "". */
    static String text(IQStanza stanza) {
        XMLElement child = stanza.getFirstInnerElement();
        for (XMLElement e : child.getInnerElements()) {
            List<XMLText> texts = e.getInnerTexts();
            if (!texts.isEmpty()) {
                return texts.get(0).getText().trim();
            }
        }
        List<XMLText> own = child.getInnerTexts();
        return own.isEmpty() ? "" : own.get(0).getText().trim();
    }
}
