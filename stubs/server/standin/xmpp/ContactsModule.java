package standin.xmpp;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.modules.core.base.handler.XMPPCoreStanzaHandler;
import org.apache.vysper.xmpp.modules.core.im.handler.PresenceHandler;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;
import org.apache.vysper.xmpp.protocol.DefaultHandlerDictionary;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.ProtocolException;
import org.apache.vysper.xmpp.protocol.ResponseStanzaContainer;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.protocol.StanzaHandler;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.MessageStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.stanza.XMPPCoreStanza;

import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import standin.Accounts;
import standin.Organisation;

/**
 * Stands in for the contacts part of the app's chat server: friend requests, which arrive as
 * subscribe presences carrying the note as status and go on as notices (messages from the
 * notification address) to both sides, and are accepted by a subscribed presence (the two become
 * friends through XmppStandIn.befriend: roster contacts both ways, friend versions raised) or
 * refused by an unsubscribed one (with no request pending it goes on to Vysper's handler: with
 * the unsubscribe before it, a friend deleted); after an acceptance each side gets the
 * newsubscribe extension naming the new friend. And the user look-ups: public users by ID or phone (publicuser,
 * get_publicuser_with_phone), users by name (userbasic) and the members of a department
 * (publicuserdepartment, from standin.Organisation).
 */
public final class ContactsModule extends StandInModule {

    static final String NS = "http://akey.im/protocol/xmpp/iq/";
    static final String NOTICE_NODE = "notification_friendsandmucrooms";
    static final String PROPS = "http://www.jivesoftware.com/xmlns/xmpp/properties";

    private final XmppStandIn chat;
    private final Accounts accounts;
    private final Organisation organisation;
    private final String domain;
    private final Map<String, String> requests = new ConcurrentHashMap<>(); // "from>to" -> note

    public ContactsModule(XmppStandIn chat, Organisation organisation) {
        super("contacts");
        this.chat = chat;
        this.accounts = chat.accounts();
        this.organisation = organisation;
        this.domain = chat.domain();
    }

    @Override
    protected void addHandlerDictionaries(List<HandlerDictionary> dictionaries) {
        dictionaries.add(new DefaultHandlerDictionary(new FriendPresenceHandler()));
        dictionaries.addAll(new AppIq()
                .on("publicuser", NS + "publicuser", (account, req, s) ->
                        publicUsers(Akeychat.PublicUserGetRequest.parseFrom(req).getFilter(), "").toByteArray())
                .on("get_publicuser_with_phone", NS + "get_publicuser_with_phone", (account, req, s) -> {
                    Akeychat.PublicUserGetWithPhoneRequest r = Akeychat.PublicUserGetWithPhoneRequest.parseFrom(req);
                    return publicUsers(r.getNn(), r.getCcc()).toByteArray();
                })
                .on("userbasic", NS + "userbasic", (account, req, s) ->
                        userBasic(account, Akeychat.UserBasicGetRequest.parseFrom(req).getFilter()).toByteArray())
                .on("publicuserdepartment", NS + "publicuserdepartment", (account, req, s) ->
                        department(Akeychat.PublicUserDepartmentRequest.parseFrom(req)).toByteArray())
                .dictionaries());
    }

    // ---- friendships ----

    private Entity jid(String username) {
        return new EntityImpl(username, domain, null);
    }

    /** The user names of this account's friends (roster contacts both ways). */
    List<String> friends(String username) {
        List<String> names = new ArrayList<>();
        RosterManager roster = (RosterManager) context.getStorageProvider(RosterManager.class);
        try {
            for (RosterItem item : roster.retrieve(jid(username))) {
                if (item.isBoth()) names.add(item.getJid().getNode());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return names;
    }

    /** A friend request, its acceptance or its refusal, as a client sends them in presences. */
    private void subscription(String type, String a, String b, String note) throws Exception {
        if (a == null || b == null || a.equals(b) || accounts.find(b) == null) return; // none to oneself
        if ("subscribe".equals(type)) {
            if (friends(a).contains(b)) return;
            requests.put(a + ">" + b, note == null ? "" : note);
            notice("friend_request", a, b, note);
        } else if ("subscribed".equals(type) && requests.remove(b + ">" + a) != null) {
            chat.befriend(a, b);
            notice("friend_request_accepted", b, a, null);
            newFriend(b, a);
            newFriend(a, b);
        } else if ("unsubscribed".equals(type) && requests.remove(b + ">" + a) != null) {
            notice("friend_request_rejected", b, a, null);
        }
    }

    /**
     * A friend notice about requester and receiver, to both of them. It names no
     * requester_nickname: the app reads that as the name under which the two were friends before
     * ("You and ... were friends before"), and this server keeps no past friendships.
     */
    private void notice(String type, String requester, String receiver, String reason) {
        JSONObject body = new JSONObject();
        body.put("requester", requester);
        body.put("requesterJid", jid(requester).getFullQualifiedName());
        body.put("receiver", receiver);
        body.put("receiverJid", jid(receiver).getFullQualifiedName());
        if (reason != null) body.put("reason", reason);
        for (String to : new String[] { requester, receiver }) {
            String id = UUID.randomUUID().toString();
            Stanza message = StanzaBuilder.createMessageStanza(new EntityImpl(NOTICE_NODE, "notification." + domain, null),
                    jid(to), MessageStanzaType.CHAT, null, body.toJSONString())
                    .addAttribute("id", id)
                    .startInnerElement("properties", PROPS)
                    .addPreparedElement(property("message.prop.type", "message.prop.type.notification"))
                    .addPreparedElement(property("message.prop.notification.msgtype", "friendsandmucrooms_notification." + type))
                    .addPreparedElement(property("message.prop.id", id))
                    .addPreparedElement(property("message.prop.security", "plain"))
                    .addPreparedElement(property("message.prop.timestamp", "" + System.currentTimeMillis()))
                    .endInnerElement().build();
            try {
                context.getStanzaRelay().relay(jid(to), message, IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
            } catch (Exception e) {
                System.out.println("[contacts] notice to " + to + " failed: " + e);
            }
        }
    }

    private static XMLElement property(String name, String value) {
        return new StanzaBuilder("property", PROPS).startInnerElement("name", PROPS).addText(name).endInnerElement()
                .startInnerElement("value", PROPS).addAttribute("type", "string").addText(value).endInnerElement()
                .build();
    }

    /** Tells the user's online clients that the subscriber is now a friend (newsubscribe). */
    private void newFriend(String user, String subscriber) {
        String msg = Base64.getEncoder().encodeToString(Akeychat.SubscribedMessage.newBuilder()
                .setSubscriber(subscriber).setType("subscribed").build().toByteArray());
        Stanza presence = new StanzaBuilder("presence", "jabber:client").addAttribute("from", domain)
                .addAttribute("to", jid(user).getFullQualifiedName())
                .startInnerElement("x", "http://jabber.org/protocol/newsubscribe").addText(msg).endInnerElement().build();
        for (SessionContext s : context.getResourceRegistry().getSessions(jid(user))) {
            s.getResponseWriter().write(presence);
        }
    }

    /** Takes the subscription presences a client sends to an account; others go to Vysper's handler. */
    private final class FriendPresenceHandler implements StanzaHandler {
        private final PresenceHandler vysper = new PresenceHandler();

        public String getName() {
            return "presence";
        }

        public boolean verify(Stanza stanza) {
            String type = stanza.getAttributeValue("type");
            Entity to = stanza.getTo();
            return "presence".equals(stanza.getName()) && to != null && to.getNode() != null
                    && domain.equals(to.getDomain())
                    && ("subscribe".equals(type) || "subscribed".equals(type) || "unsubscribed".equals(type));
        }

        public boolean isSessionRequired() {
            return true;
        }

        public ResponseStanzaContainer execute(Stanza stanza, ServerRuntimeContext serverRuntimeContext,
                boolean isOutboundStanza, SessionContext sessionContext, SessionStateHolder sessionStateHolder)
                throws ProtocolException {
            if (!isOutboundStanza) {
                return vysper.execute(stanza, serverRuntimeContext, false, sessionContext, sessionStateHolder);
            }
            Entity from = XMPPCoreStanzaHandler.extractUniqueSenderJID(XMPPCoreStanza.getWrapper(stanza), sessionContext);
            if ("unsubscribed".equals(stanza.getAttributeValue("type")) && !requests.containsKey(stanza.getTo().getNode() + ">" + from.getNode())) {
                return vysper.execute(stanza, serverRuntimeContext, true, sessionContext, sessionStateHolder); // a friend deleted
            }
            List<XMLElement> status = stanza.getInnerElementsNamed("status");
            String note = status.isEmpty() || status.get(0).getInnerText() == null ? null
                    : status.get(0).getInnerText().getText();
            try {
                subscription(stanza.getAttributeValue("type"), from.getNode(), stanza.getTo().getNode(), note);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return null;
        }
    }

    // ---- look-ups ----

    private Akeychat.StrangerInfo stranger(Accounts.Account a) {
        return Akeychat.StrangerInfo.newBuilder().setUsername(a.username).setNickname(a.nickname)
                .setSex(Akeychat.Sex.valueOf(a.sex)).setDepartmentId(organisation.departmentOf(a.username))
                .setGroup(a.group == null ? "" : a.group).setDuty(a.duty == null ? "" : a.duty).build(); // always, as in the public info
    }

    /**
     * The accounts whose user name is the key, or whose phone is the key (with the country code
     * given apart, or the number alone without it).
     */
    private Akeychat.PublicUserGetResponse publicUsers(String key, String countryCode) {
        Akeychat.PublicUserGetResponse.Builder b = Akeychat.PublicUserGetResponse.newBuilder().setResult(AccountSyncModule.ok());
        if (key != null && !key.isEmpty()) {
            for (Accounts.Account a : accounts.all()) {
                boolean byPhone = !a.phone.isEmpty() && (a.phone.equals(countryCode + key)
                        || countryCode.isEmpty() && a.phone.endsWith(key));
                if (a.username.equalsIgnoreCase(key) || byPhone) b.addPublicUserList(stranger(a));
            }
        }
        return b.setTotalCount(b.getPublicUserListCount()).build();
    }

    /** The account named by the filter, and whether it is the asking user's friend. */
    private Akeychat.UserBasicGetResponse userBasic(String user, String filter) {
        Akeychat.UserBasicGetResponse.Builder b = Akeychat.UserBasicGetResponse.newBuilder().setResult(AccountSyncModule.ok());
        Accounts.Account a = accounts.find(filter);
        if (a != null) {
            b.addUsers(Akeychat.UserBasicSearchInfo.newBuilder().setUser(stranger(a))
                    .setIsFriend(friends(user).contains(a.username)));
        }
        return b.build();
    }

    /** A page (numbered from 1) of the department's members and, when asked, its sub-departments. */
    private Akeychat.PublicUserDepartmentResponse department(Akeychat.PublicUserDepartmentRequest r) {
        Akeychat.PublicUserDepartmentResponse.Builder b = Akeychat.PublicUserDepartmentResponse.newBuilder()
                .setResult(AccountSyncModule.ok());
        List<String> members = organisation.members(r.getDepartmentId());
        int len = Math.max(1, r.getLen());
        int from = Math.max(0, r.getIndex() - 1) * len;
        for (int i = from; i < members.size() && i - from < len; i++) {
            Accounts.Account a = accounts.find(members.get(i));
            if (a != null) b.addPublicUserList(stranger(a));
        }
        if (r.getNeedDepartmentId()) {
            for (Organisation.Department d : organisation.children(r.getDepartmentId())) {
                b.addDepartment(Akeychat.Department.newBuilder().setDepartmentId(d.id).setParentDepartmentId(d.parent)
                        .setName(d.name).setPriority(d.priority).setCount(organisation.count(d.id)));
            }
        }
        return b.setTotalCount(members.size()).build();
    }
}
