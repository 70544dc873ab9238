package standin.xmpp;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import com.alibaba.fastjson.JSON;
import com.asim.protobuf.Akeychat;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Stands in for the chat server's read and burn states of group messages, as the app reports and
 * asks them:
 * - a member's receipts (app/callback/GroupReadReceiptHandler "muc_read_receipts",
 *   GroupBurnReceiptHandler "muc_destroy_receipts"): a control message to the subdomain
 *   "mucmessagestatus" whose body is {"mucroom": room, "messageidlist": [ids]}; kept per message
 *   with the time it came;
 * - the query (app/smack/MucMessageStatusIQ, {@code <mucmessagestatus><req>} with the unquoted-key
 *   JSON {mucroom, messageid, messagetype: "read" | "destroyed" | ...}) from a member of the room, answered in
 *   {@code <result>} with the JSON {"return_code": 0, "mucmemstatus": [{"username", "status",
 *   "timestamp"}]}: each member but the one asking, "read" / "unread" (or "destroyed" /
 *   "undestroyed"), as GroupReceiptDetailsActivity reads it; a non-member gets return_code 1;
 * - a group session's message states (app/smack/SessionMessageStatusIQ to the domain, Base64
 *   ChatSessionMessageStatusGetRequest, session id "group_" + room, as MessageManager.pullChatMessageStatus
 *   asks them): a ChatSessionMessageStatusGetResponse naming each message of the room with receipts,
 *   SomeReaded / AllReaded (SomeDestroyed / AllDestroyed once burnt) as all members but one (the
 *   sender) have reported it (the range is not read: the server keeps no numbers of the messages).
 *   Other sessions are not answered here (feature-not-implemented).
 */
public final class MucMessageStatusModule extends StandInComponent {
    static final String NS = "http://akey.im/protocol/xmpp/iq/mucmessagestatus";
    static final String SESSION_NS = "http://akey.im/protocol/xmpp/iq/sessionmessagestatus";

    private final GroupModule groups;
    /** Per kind ("read", "destroyed"), message id: the member and the time he reported it. */
    private final Map<String, Map<String, Map<String, Long>>> states = new ConcurrentHashMap<>();
    /** The room of each message with receipts. */
    private final Map<String, String> roomOf = new ConcurrentHashMap<>();

    public MucMessageStatusModule(GroupModule groups) {
        super("stand-in group message states", "mucmessagestatus");
        this.groups = groups;
    }

    @Override
    protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
        dictionary.add(new NamespaceHandlerDictionary(NS, new QueryHandler()));
        dictionary.add(new NamespaceHandlerDictionary(SESSION_NS, new SessionHandler()));
    }

    @Override
    protected void message(Stanza stanza) {
        String type = ChatModule.property(stanza, "message.prop.ctrl.msgtype");
        if (stanza.getFrom() != null && ("muc_read_receipts".equals(type) || "muc_destroy_receipts".equals(type))) {
            report(stanza.getFrom().getNode(), "muc_read_receipts".equals(type) ? "read" : "destroyed", stanza);
        }
    }

    private void report(String member, String kind, Stanza stanza) {
        List<XMLElement> body = stanza.getInnerElementsNamed("body");
        if (body.isEmpty() || body.get(0).getInnerText() == null) return;
        JSONObject json = JSON.parseObject(body.get(0).getInnerText().getText());
        GroupModule.Room room = groups.room(json.getString("mucroom"));
        JSONArray ids = json.getJSONArray("messageidlist");
        if (room == null || ids == null || !room.members.contains(member)) return;
        for (int i = 0; i < ids.size(); i++) {
            roomOf.put(ids.getString(i), room.name);
            states.computeIfAbsent(kind, k -> new ConcurrentHashMap<>())
                    .computeIfAbsent(ids.getString(i), k -> new ConcurrentHashMap<>())
                    .putIfAbsent(member, System.currentTimeMillis());
        }
    }

    /** The states of one message in a room, for a member of it. */
    final class QueryHandler extends AppIq.ElementHandler {
        QueryHandler() {
            super("mucmessagestatus", NS);
        }

        @Override
        protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext ctx, SessionContext session) {
            String account = session.getInitiatingEntity().getNode();
            JSONObject req = JSON.parseObject(AppIq.text(stanza));
            GroupModule.Room room = groups.room(req.getString("mucroom"));
            JSONObject answer = new JSONObject();
            if (room == null || !room.members.contains(account)) {
                answer.put("return_code", 1);
                answer.put("description", "not a member of the group");
            } else {
                String kind = req.getString("messagetype");
                Map<String, Long> done = states.getOrDefault(kind, Map.of()).getOrDefault(req.getString("messageid"), Map.of());
                JSONArray members = new JSONArray();
                synchronized (room.members) {
                    for (String m : room.members) {
                        if (m.equals(account)) continue;
                        JSONObject one = new JSONObject();
                        one.put("username", m);
                        one.put("status", done.containsKey(m) ? kind : "un" + kind);
                        if (done.containsKey(m)) one.put("timestamp", done.get(m));
                        members.add(one);
                    }
                }
                answer.put("return_code", 0);
                answer.put("mucmemstatus", members);
            }
            return StanzaBuilder.createDirectReply(stanza, false, IQStanzaType.RESULT)
                    .startInnerElement(element, NS).startInnerElement("result", NS).addText(answer.toJSONString())
                    .endInnerElement().endInnerElement().build();
        }
    }

    /** The states of a group session's messages, as the chat pulls them. */
    final class SessionHandler extends AppIq.ElementHandler {
        SessionHandler() {
            super("sessionmessagestatus", SESSION_NS);
        }

        @Override
        protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext ctx, SessionContext session) {
            String account = session.getInitiatingEntity().getNode();
            Akeychat.ChatSessionMessageStatusGetRequest req;
            try {
                req = Akeychat.ChatSessionMessageStatusGetRequest.parseFrom(AppIq.request(stanza));
            } catch (Exception e) {
                req = null;
            }
            GroupModule.Room room = req == null || !req.getSessionId().startsWith("group_") ? null
                    : groups.room(req.getSessionId().substring("group_".length()));
            if (room == null) {
                return StanzaBuilder.createDirectReply(stanza, false, IQStanzaType.ERROR)
                        .startInnerElement("error", "jabber:client").addAttribute("type", "cancel")
                        .startInnerElement("feature-not-implemented", "urn:ietf:params:xml:ns:xmpp-stanzas")
                        .endInnerElement().endInnerElement().build();
            }
            Akeychat.ChatSessionMessageStatusGetResponse.Builder b = Akeychat.ChatSessionMessageStatusGetResponse.newBuilder();
            if (room.members.contains(account)) {
                int others = room.members.size() - 1;
                roomOf.forEach((id, name) -> {
                    if (!name.equals(room.name)) return;
                    int read = states.getOrDefault("read", Map.of()).getOrDefault(id, Map.of()).size();
                    int burnt = states.getOrDefault("destroyed", Map.of()).getOrDefault(id, Map.of()).size();
                    Akeychat.MessageStatus status = burnt > 0
                            ? (burnt >= others ? Akeychat.MessageStatus.AllDestroyed : Akeychat.MessageStatus.SomeDestroyed)
                            : (read >= others ? Akeychat.MessageStatus.AllReaded : Akeychat.MessageStatus.SomeReaded);
                    b.addMsgs(Akeychat.IMMessageStatus.newBuilder().setId(id).setStatus(status));
                });
                b.setResult(Akeychat.OpBaseResult.newBuilder().setReturnCode(0).setDescription(""));
            } else {
                b.setResult(Akeychat.OpBaseResult.newBuilder().setReturnCode(1).setDescription("not a member of the group"));
            }
            return AppIq.reply(stanza, element, SESSION_NS, b.build().toByteArray());
        }
    }
}
