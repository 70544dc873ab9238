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
 * "message.prop.id"); one sent to one's own account (a favourite, AkeyChatUtils.transmitToAKCloud)
 * goes back as the receipt only, not delivered to the sending resource a second time. Every other message (the receipts "recv_receipts", "read_receipts", ...) is
 * relayed as sent, by Vysper's own message handling.
 * The image, voice, video and file messages are kept per conversation, as delivered, for the chat's
 * files list (ak/im/ui/activity/AttachFileManageFragment): the "messagemanagement" IQ
 * (MessageManagementGetRequest of a session id, "single_" and the two names sorted, as
 * SessionManager.generateSessionID makes it) and the "capacitymanagement" IQ (CapacityManagementGetRequest
 * of a peer's name, or of one's own for all one's conversations) answer a page of them (index from 1),
 * newest (the server's time, then number) or largest (the attachment JSON's "size") first, those whose file name holds the filter,
 * each message as its XML, with the count of all that match.
 * The "getchatsession" IQ (ChatSessionRequest of a session id, as above) answers the one-to-one
 * session of the asking account in which a message was delivered; any other id, "no such session".
 */
public final class ChatModule extends StandInModule {

    /** The control messages that carry content (CtrlMessage.isAttachmentMsg, and cards). */
    static final List<String> CONTENT = java.util.Arrays.asList("image", "audio", "video", "file", "card");

    /** The namespace of Smack's message properties, in which the app's message fields travel. */
    static final String PROPERTIES = "http://www.jivesoftware.com/xmlns/xmpp/properties";

    /** The content messages of each conversation (the two names, sorted, joined by "_"), in delivery order. */
    private final Map<String, List<Stanza>> files = new ConcurrentHashMap<>();

    /** The last sequence number of each conversation (the two bare addresses, sorted). */
    private final Map<String, AtomicLong> sequences = new ConcurrentHashMap<>();

    public ChatModule() {
        super("stand-in one-to-one chat");
    }

    @Override
    protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
        dictionary.add(new DefaultHandlerDictionary(new ChatMessageHandler()));
        dictionary.addAll(new AppIq()
                .on("messagemanagement", "http://akey.im/protocol/xmpp/iq/messagemanagement", (account, req, s) -> {
                    com.asim.protobuf.Akeychat.MessageManagementGetRequest r = com.asim.protobuf.Akeychat.MessageManagementGetRequest.parseFrom(req);
                    List<Stanza> page = new java.util.ArrayList<>();
                    long total = page(files.getOrDefault(r.getSessionId().replaceFirst("^single_", ""), List.of()), r.getFilter(), r.getSortType(), r.getIndex(), r.getLen(), page);
                    return com.asim.protobuf.Akeychat.MessageManagementGetResponse.newBuilder().setResult(OK).setTotalCount(total)
                            .addAllMsgContent(page.stream().map(m -> new org.apache.vysper.xml.fragment.Renderer(m).getComplete()).toList()).build().toByteArray();
                })
                .on("capacitymanagement", "http://akey.im/protocol/xmpp/iq/capacitymanagement", (account, req, s) -> {
                    com.asim.protobuf.Akeychat.CapacityManagementGetRequest r = com.asim.protobuf.Akeychat.CapacityManagementGetRequest.parseFrom(req);
                    List<Stanza> all = new java.util.ArrayList<>(), page = new java.util.ArrayList<>();
                    files.forEach((k, v) -> {
                        if (r.getName().equals(account) ? java.util.Arrays.asList(k.split("_")).contains(account) : k.equals(key(account, r.getName()))) all.addAll(v);
                    });
                    long total = page(all, r.getFilter(), r.getSortType(), r.getIndex(), r.getLen(), page);
                    return com.asim.protobuf.Akeychat.CapacityManagementGetResponse.newBuilder().setResult(OK).setTotalCount(total)
                            .addAllMsgContent(page.stream().map(m -> new org.apache.vysper.xml.fragment.Renderer(m).getComplete()).toList()).build().toByteArray();
                })
                .on("getchatsession", "http://chat.example/protocol/xmpp/iq/getchatsession", (account, req, s) -> {
                    String id = com.asim.protobuf.Akeychat.ChatSessionRequest.parseFrom(req).getSessionId();
                    boolean known = sequences.keySet().stream().map(k -> k.replaceAll("@[^ ]*", "").split(" "))
                            .anyMatch(p -> java.util.Arrays.asList(p).contains(account) && id.equals("single_" + key(p[0], p[1])));
                    com.asim.protobuf.Akeychat.ChatSessionResponse.Builder b = com.asim.protobuf.Akeychat.ChatSessionResponse.newBuilder();
                    return (known ? b.setResult(OK).setChatSession(com.asim.protobuf.Akeychat.ChatSession.getDefaultInstance())
                            : b.setResult(AccountSyncModule.error(1, "no such session"))).build().toByteArray();
                }).dictionaries());
    }

    private static final com.asim.protobuf.Akeychat.OpBaseResult OK = com.asim.protobuf.Akeychat.OpBaseResult.newBuilder().setReturnCode(0).build();

    private static String key(String one, String other) {
        return one.compareTo(other) < 0 ? one + "_" + other : other + "_" + one;
    }

    /** The attachment JSON a content message carries as its body. */
    private static com.alibaba.fastjson.JSONObject attachment(Stanza m) {
        return com.alibaba.fastjson.JSON.parseObject(m.getInnerElementsNamed("body").get(0).getInnerText().getText());
    }

    /** Fills page with the matching messages from index (1 = the first) and returns how many match. */
    private static synchronized long page(List<Stanza> kept, String filter, com.asim.protobuf.Akeychat.ResultSortType sort, long index, long len, List<Stanza> page) {
        List<Stanza> found = new java.util.ArrayList<>();
        for (Stanza m : kept) {
            com.alibaba.fastjson.JSONObject a = attachment(m);
            if (filter.isEmpty() || String.valueOf(a.getString("filename")).contains(filter)) found.add(m);
        }
        found.sort(java.util.Comparator.comparingLong((Stanza m) -> Long.parseLong(property(m, "message.prop.timestamp")))
                .thenComparingLong(m -> Long.parseLong(property(m, "message.prop.seqNo"))).reversed());
        if (sort == com.asim.protobuf.Akeychat.ResultSortType.SortBySizeDesc) {
            found.sort(java.util.Comparator.comparingLong((Stanza m) -> attachment(m).getLongValue("size")).reversed());
        }
        page.addAll(found.subList((int) Math.min(Math.max(index - 1, 0), found.size()), (int) Math.min(Math.max(index - 1, 0) + len, found.size())));
        return found.size();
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
            if (CONTENT.contains(property(stanza, "message.prop.ctrl.msgtype")) && !"card".equals(property(stanza, "message.prop.ctrl.msgtype"))) {
                synchronized (ChatModule.class) {
                    files.computeIfAbsent(key(from.getNode(), stanza.getTo().getNode()), k -> new java.util.ArrayList<>()).add(stamped);
                }
            }
            if (!from.getBareJID().equals(stanza.getTo().getBareJID())) { // to one's own account (favourites): the receipt is its one copy
                super.executeCore(XMPPCoreStanza.getWrapper(stamped), context, true, session);
            }
            session.getResponseWriter().write(stamped);
            return null;
        }
    }
}
