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
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.core.base.handler.XMPPCoreStanzaHandler;
import org.apache.vysper.xmpp.modules.core.im.handler.PresenceHandler;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;
import org.apache.vysper.xmpp.protocol.DefaultHandlerDictionary;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.protocol.ProtocolException;
import org.apache.vysper.xmpp.protocol.ResponseStanzaContainer;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.protocol.StanzaHandler;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.MessageStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.google.protobuf.MessageLite;

import standin.Accounts;

/**
 * Stands in for the contacts part of the app's chat server: friendships (kept in Vysper's roster,
 * both ways "both") with a version per user for the friend sync; friend requests, which arrive as
 * subscribe presences carrying the note as status and go on as notices (messages from the
 * notification address) to both sides, and are accepted by a subscribed presence or refused by
 * an unsubscribed one; after an acceptance each side gets the newsubscribe extension naming the
 * new friend. And the user look-ups: public users by ID or phone (publicuser,
 * get_publicuser_with_phone), users by name (userbasic) and the members of a department
 * (publicuserdepartment, from standin.Organisation).
 */
public final class ContactsModule extends DefaultModule {

    static final String NOTICE_NODE = "notification_friendsandmucrooms";
    static final String PROPS = "http://www.jivesoftware.com/xmlns/xmpp/properties";

    private final Accounts accounts;
    private final standin.Organisation organisation;
    private final String domain;
    private final Map<String, String> requests = new ConcurrentHashMap<>(); // "from>to" -> note
    private final Map<String, Long> versions = new ConcurrentHashMap<>();
    private ServerRuntimeContext context;

    public ContactsModule(Accounts accounts, standin.Organisation organisation, String domain) {
        this.accounts = accounts;
        this.organisation = organisation;
        this.domain = domain;
    }

    @Override
    public String getName() {
        return "contacts";
    }

    @Override
    public String getVersion() {
        return "1";
    }

    @Override
    public void initialize(ServerRuntimeContext serverRuntimeContext) {
        this.context = serverRuntimeContext;
    }

    @Override
    protected void addHandlerDictionaries(List<HandlerDictionary> dictionaries) {
        dictionaries.add(new DefaultHandlerDictionary(new FriendPresenceHandler()));
        dictionaries.add(new NamespaceHandlerDictionary("http://akey.im/protocol/xmpp/iq/publicuser",
                new ProtoIqHandler("publicuser", "http://akey.im/protocol/xmpp/iq/publicuser") {
                    MessageLite answer(Entity user, byte[] req) throws Exception {
                        return publicUsers(Akeychat.PublicUserGetRequest.parseFrom(req).getFilter(), "");
                    }
                }));
        dictionaries.add(new NamespaceHandlerDictionary("http://akey.im/protocol/xmpp/iq/get_publicuser_with_phone",
                new ProtoIqHandler("get_publicuser_with_phone", "http://akey.im/protocol/xmpp/iq/get_publicuser_with_phone") {
                    MessageLite answer(Entity user, byte[] req) throws Exception {
                        Akeychat.PublicUserGetWithPhoneRequest r = Akeychat.PublicUserGetWithPhoneRequest.parseFrom(req);
                        return publicUsers(r.getNn(), r.getCcc());
                    }
                }));
        dictionaries.add(new NamespaceHandlerDictionary("http://akey.im/protocol/xmpp/iq/userbasic",
                new ProtoIqHandler("userbasic", "http://akey.im/protocol/xmpp/iq/userbasic") {
                    MessageLite answer(Entity user, byte[] req) throws Exception {
                        return userBasic(user, Akeychat.UserBasicGetRequest.parseFrom(req).getFilter());
                    }
                }));
        dictionaries.add(new NamespaceHandlerDictionary("http://akey.im/protocol/xmpp/iq/publicuserdepartment",
                new ProtoIqHandler("publicuserdepartment", "http://akey.im/protocol/xmpp/iq/publicuserdepartment") {
                    MessageLite answer(Entity user, byte[] req) throws Exception {
                        return department(Akeychat.PublicUserDepartmentRequest.parseFrom(req));
                    }
                }));
    }

    // ---- friendships ----

    private RosterManager roster() {
        return (RosterManager) context.getStorageProvider(RosterManager.class);
    }

    private Entity jid(String username) {
        return new EntityImpl(username, domain, null);
    }

    /** Makes two accounts friends (an accepted request, or a friendship the server already holds). */
    public void befriend(String a, String b) {
        try {
            roster().addContact(jid(a), new RosterItem(jid(b), SubscriptionType.BOTH));
            roster().addContact(jid(b), new RosterItem(jid(a), SubscriptionType.BOTH));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        versions.merge(a, 1L, Long::sum);
        versions.merge(b, 1L, Long::sum);
    }

    /** The user names of this account's friends. */
    public List<String> friends(String username) {
        List<String> names = new ArrayList<>();
        try {
            for (RosterItem item : roster().retrieve(jid(username))) {
                if (item.getSubscriptionType() == SubscriptionType.BOTH) names.add(item.getJid().getNode());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return names;
    }

    /**
     * The friend part of the login's sync for a user whose copy has this version: all friends
     * when the server's version is newer, nothing else otherwise.
     */
    public Akeychat.FriendsSyncResponse friendsSync(String username, long localVersion) {
        long version = versions.getOrDefault(username, 0L);
        List<String> friends = friends(username);
        Akeychat.FriendsSyncResponse.Builder b = Akeychat.FriendsSyncResponse.newBuilder()
                .setVersioncode(version).setFriendSize(friends.size());
        if (localVersion < version) {
            for (String f : friends) {
                Accounts.Account a = accounts.find(f);
                if (a == null) continue;
                b.addAddFriends(Akeychat.UserPublicSyncResponse.newBuilder().setUsername(a.username)
                        .setNickname(a.nickname).setVersioncode(1).setDepartmentId(organisation.departmentOf(a.username)));
            }
        }
        return b.build();
    }

    /** A friend request, its acceptance or its refusal, as a client sends them in presences. */
    private void subscription(String type, Entity from, Entity to, String note) {
        String a = from.getNode(), b = to.getNode();
        if (a == null || b == null || a.equals(b) || accounts.find(b) == null) return; // none to oneself
        if ("subscribe".equals(type)) {
            if (friends(a).contains(b)) return;
            requests.put(a + ">" + b, note == null ? "" : note);
            notice("friend_request", a, b, note);
        } else if ("subscribed".equals(type) && requests.remove(b + ">" + a) != null) {
            befriend(a, b);
            notice("friend_request_accepted", b, a, null);
            newFriend(b, a);
            newFriend(a, b);
        } else if ("unsubscribed".equals(type) && requests.remove(b + ">" + a) != null) {
            notice("friend_request_rejected", b, a, null);
        }
    }

    /** A friend notice about requester and receiver, to both of them. */
    private void notice(String type, String requester, String receiver, String reason) {
        JSONObject body = new JSONObject();
        body.put("requester", requester);
        body.put("requesterJid", jid(requester).getFullQualifiedName());
        body.put("receiver", receiver);
        body.put("receiverJid", jid(receiver).getFullQualifiedName());
        body.put("requester_nickname", accounts.find(requester).nickname);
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
            Entity from = XMPPCoreStanzaHandler.extractUniqueSenderJID(
                    org.apache.vysper.xmpp.stanza.XMPPCoreStanza.getWrapper(stanza), sessionContext);
            List<XMLElement> status = stanza.getInnerElementsNamed("status");
            String note = status.isEmpty() || status.get(0).getInnerText() == null ? null
                    : status.get(0).getInnerText().getText();
            subscription(stanza.getAttributeValue("type"), from.getBareJID(), stanza.getTo().getBareJID(), note);
            return null;
        }
    }

    // ---- look-ups ----

    private Akeychat.StrangerInfo stranger(Accounts.Account a) {
        return Akeychat.StrangerInfo.newBuilder().setUsername(a.username).setNickname(a.nickname)
                .setDepartmentId(organisation.departmentOf(a.username)).build();
    }

    private static Akeychat.OpBaseResult ok() {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(0).setDescription("ok").build();
    }

    /**
     * The accounts whose user name is the key, or whose phone is the key (with the country code
     * given apart, or the number alone without it).
     */
    private Akeychat.PublicUserGetResponse publicUsers(String key, String countryCode) {
        Akeychat.PublicUserGetResponse.Builder b = Akeychat.PublicUserGetResponse.newBuilder().setResult(ok());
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
    private Akeychat.UserBasicGetResponse userBasic(Entity user, String filter) {
        Akeychat.UserBasicGetResponse.Builder b = Akeychat.UserBasicGetResponse.newBuilder().setResult(ok());
        Accounts.Account a = accounts.find(filter);
        if (a != null) {
            b.addUsers(Akeychat.UserBasicSearchInfo.newBuilder().setUser(stranger(a))
                    .setIsFriend(friends(user.getNode()).contains(a.username)));
        }
        return b.build();
    }

    /** A page of the department's members and, when asked, its sub-departments. */
    private Akeychat.PublicUserDepartmentResponse department(Akeychat.PublicUserDepartmentRequest r) {
        Akeychat.PublicUserDepartmentResponse.Builder b = Akeychat.PublicUserDepartmentResponse.newBuilder().setResult(ok());
        List<String> members = organisation.members(r.getDepartmentId());
        int from = Math.max(0, r.getIndex() - 1) * Math.max(1, r.getLen());
        for (int i = from; i < members.size() && i < from + Math.max(1, r.getLen()); i++) {
            Accounts.Account a = accounts.find(members.get(i));
            if (a != null) b.addPublicUserList(stranger(a));
        }
        if (r.getNeedDepartmentId()) {
            for (standin.Organisation.Department d : organisation.children(r.getDepartmentId())) {
                b.addDepartment(Akeychat.Department.newBuilder().setDepartmentId(d.id).setParentDepartmentId(d.parent)
                        .setName(d.name).setPriority(d.priority).setCount(organisation.count(d.id)));
            }
        }
        return b.setTotalCount(members.size()).build();
    }
}
