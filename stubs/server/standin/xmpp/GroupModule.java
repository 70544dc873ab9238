package standin.xmpp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.modules.core.base.handler.MessageHandler;
import org.apache.vysper.xmpp.protocol.DefaultHandlerDictionary;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.stanza.XMPPCoreStanza;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import standin.Accounts;

/**
 * Stands in for the chat server's group chats (rooms at conference.&lt;domain&gt;), as the app
 * drives them (im/sdk/manager/GroupManager, app/worker/SendGroupTextMsgHandler):
 * - the app's group creation IQ {@code <create xmlns=".../iq/mucroom"><req>JSON</req></create>}
 *   (app/smack/CreateGroupIq: name, subject, members, description, isPublic, ...), answered with
 *   {@code <create><result>success</result><versioncode/><mucroomlistversioncode/></create>}, or
 *   an error whose text is {"description": ...} when a member is no account;
 * - the join of all the user's rooms ({@code <joinall xmlns=".../iq/mucroom#joinall"/>}, an
 *   empty result), which makes the user an occupant of each of his rooms;
 * - the rooms a user is a member of, for the first sync (allinfosync key 5, MucRoomSyncResponse);
 * - group messages (type groupchat to room@conference.&lt;domain&gt;): from a member, numbered in
 *   the room ("message.prop.seqNo") with the server's time, and delivered as from
 *   room@conference.&lt;domain&gt;/&lt;sender&gt; to every resource of every member, the sender
 *   included (its copy is the server's receipt); from anyone else, an error back (not-acceptable).
 */
public final class GroupModule extends DefaultModule {

    static final String NS = "http://akey.im/protocol/xmpp/iq/mucroom";

    /** One room as the server keeps it. */
    static final class Room {
        final String name;
        final String owner;
        final String subject;
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> occupants = ConcurrentHashMap.newKeySet();
        final JSONObject description;
        final boolean isPublic;
        final long version = 1;
        final AtomicLong sequence = new AtomicLong();

        Room(String name, String owner, String subject, JSONObject description, boolean isPublic) {
            this.name = name;
            this.owner = owner;
            this.subject = subject;
            this.description = description;
            this.isPublic = isPublic;
        }
    }

    private final Map<String, Room> rooms = new ConcurrentHashMap<>();
    private final Accounts accounts;
    private final AccountState state;
    private final String domain;
    private ServerRuntimeContext context;

    public GroupModule(Accounts accounts, AccountState state, String domain) {
        this.accounts = accounts;
        this.state = state;
        this.domain = domain;
    }

    @Override
    public String getName() {
        return "stand-in group chat";
    }

    @Override
    public String getVersion() {
        return "1";
    }

    @Override
    public void initialize(ServerRuntimeContext serverRuntimeContext) {
        context = serverRuntimeContext;
    }

    @Override
    protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
        dictionary.add(new NamespaceHandlerDictionary(NS, new CreateHandler()));
        dictionary.add(new NamespaceHandlerDictionary(NS + "#joinall", new JoinAllHandler()));
        dictionary.add(new DefaultHandlerDictionary(new GroupMessageHandler()));
    }

    /** The rooms this user is a member of, as the first sync lists them (all when the app is behind). */
    Akeychat.MucRoomSyncResponse sync(String account, long appVersion) {
        long version = state.version(account, AccountState.GROUPS);
        Akeychat.MucRoomSyncResponse.Builder b = Akeychat.MucRoomSyncResponse.newBuilder().setVersioncode(version);
        int size = 0;
        for (Room r : rooms.values()) {
            synchronized (r.members) {
                if (!r.members.contains(account)) continue;
                size++;
                if (appVersion < version) b.addAddMucRooms(info(r));
            }
        }
        return b.setMucSize(size).build();
    }

    private Akeychat.MucRoomInfo info(Room r) {
        Akeychat.MucRoomInfo.Builder b = Akeychat.MucRoomInfo.newBuilder().setMucroommname(r.name).setOwner(r.owner)
                .setSubject(r.subject).setVersioncode(r.version).setIsPublic(r.isPublic).setMemberCount(r.members.size())
                .setNews(r.description.getString("news") == null ? "" : r.description.getString("news"))
                .setAvatarUrl(r.description.getString("avatarUrl") == null ? "" : r.description.getString("avatarUrl"))
                .setSecurity("security_group".equals(r.description.getString("security")))
                .setOnlyOwnerVoice("true".equals(r.description.getString("only_owner_voice")))
                .setOnlyAudio("true".equals(r.description.getString("only_audio")));
        for (String m : r.members) {
            Accounts.Account a = accounts.find(m);
            b.addMemberinfolist(Akeychat.MucMemberInfo.newBuilder().setUsername(m)
                    .setNickname(a == null || a.nickname == null ? m : a.nickname));
        }
        return b.build();
    }

    /** The app's group creation: the room with its owner and members; each member's list changes. */
    final class CreateHandler extends DefaultIQHandler {
        @Override
        protected boolean verifyInnerElement(Stanza stanza) {
            return verifyInnerElementWorker(stanza, "create");
        }

        @Override
        protected boolean verifyNamespace(Stanza stanza) {
            return verifyInnerNamespace(stanza, NS);
        }

        @Override
        protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext ctx, SessionContext session) {
            String owner = session.getInitiatingEntity().getNode();
            JSONObject req = JSON.parseObject(AppIq.text(stanza));
            String name = req.getString("name");
            List<String> members = new ArrayList<>();
            members.add(owner);
            JSONArray given = req.getJSONArray("members");
            for (int i = 0; given != null && i < given.size(); i++) {
                String m = given.getString(i).split("@")[0];
                if (accounts.find(m) == null) {
                    return error(stanza, "not-acceptable", "no such user: " + m);
                }
                if (!members.contains(m)) members.add(m);
            }
            if (name == null || name.isEmpty() || rooms.containsKey(name)) {
                return error(stanza, "conflict", "the group exists: " + name);
            }
            String description = req.getString("description");
            Room room = new Room(name, owner, req.getString("subject") == null ? name : req.getString("subject"),
                    description == null ? new JSONObject() : JSON.parseObject(description), "true".equals(req.getString("isPublic")));
            room.members.addAll(members);
            rooms.put(name, room);
            for (String m : members) {
                state.changed(m, AccountState.GROUPS);
            }
            System.out.println("[xmpp] group " + name + " of " + owner + " created with " + members);
            return StanzaBuilder.createDirectReply(stanza, false, IQStanzaType.RESULT)
                    .startInnerElement("create", NS)
                    .startInnerElement("result", NS).addText("success").endInnerElement()
                    .startInnerElement("versioncode", NS).addText("" + room.version).endInnerElement()
                    .startInnerElement("mucroomlistversioncode", NS).addText("" + state.version(owner, AccountState.GROUPS)).endInnerElement()
                    .endInnerElement().build();
        }
    }

    /** An IQ error whose text is the JSON {"description": ...} the app shows. */
    private static Stanza error(IQStanza stanza, String condition, String description) {
        JSONObject text = new JSONObject();
        text.put("description", description);
        return StanzaBuilder.createDirectReply(stanza, false, IQStanzaType.ERROR)
                .startInnerElement("error", "jabber:client").addAttribute("type", "cancel")
                .startInnerElement(condition, "urn:ietf:params:xml:ns:xmpp-stanzas").endInnerElement()
                .startInnerElement("text", "urn:ietf:params:xml:ns:xmpp-stanzas").addText(text.toJSONString()).endInnerElement()
                .endInnerElement().build();
    }

    /** The app's join of all its rooms: the user becomes an occupant of each room he is a member of. */
    final class JoinAllHandler extends DefaultIQHandler {
        @Override
        protected boolean verifyInnerElement(Stanza stanza) {
            return verifyInnerElementWorker(stanza, "joinall");
        }

        @Override
        protected boolean verifyNamespace(Stanza stanza) {
            return verifyInnerNamespace(stanza, NS + "#joinall");
        }

        @Override
        protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext ctx, SessionContext session) {
            String account = session.getInitiatingEntity().getNode();
            for (Room r : rooms.values()) {
                synchronized (r.members) {
                    if (r.members.contains(account)) r.occupants.add(account);
                }
            }
            return StanzaBuilder.createDirectReply(stanza, false, IQStanzaType.RESULT).build();
        }
    }

    /** Group messages to a room: numbered and handed to every member, or refused to a non-member. */
    final class GroupMessageHandler extends MessageHandler {
        @Override
        public String getName() {
            return "standin-group-message";
        }

        @Override
        protected boolean verifyType(Stanza stanza) {
            return super.verifyType(stanza) && "groupchat".equals(stanza.getAttributeValue("type"))
                    && stanza.getTo() != null && ("conference." + domain).equals(stanza.getTo().getDomain());
        }

        @Override
        protected Stanza executeCore(XMPPCoreStanza stanza, ServerRuntimeContext ctx, boolean isOutboundStanza,
                                     SessionContext session) {
            if (!isOutboundStanza) {
                return super.executeCore(stanza, ctx, isOutboundStanza, session);
            }
            String sender = extractUniqueSenderJID(stanza, session).getNode();
            Room room = rooms.get(stanza.getTo().getNode());
            List<String> members;
            if (room == null) {
                members = null;
            } else {
                synchronized (room.members) {
                    members = room.members.contains(sender) ? new ArrayList<>(room.members) : null;
                }
            }
            if (members == null) {
                session.getResponseWriter().write(StanzaBuilder.createDirectReply(stanza, false, "error")
                        .startInnerElement("error", "jabber:client").addAttribute("type", "cancel")
                        .startInnerElement(room == null ? "item-not-found" : "not-acceptable", "urn:ietf:params:xml:ns:xmpp-stanzas")
                        .endInnerElement().endInnerElement().build());
                return null;
            }
            Map<String, String> stamp = new LinkedHashMap<>();
            stamp.put("message.prop.seqNo", "" + room.sequence.incrementAndGet());
            stamp.put("message.prop.timestamp", "" + System.currentTimeMillis());
            Entity from = new EntityImpl(room.name, "conference." + domain, sender);
            Stanza stamped = ChatModule.withProperties(stanza, from, stamp);
            for (String m : members) {
                Entity bare = new EntityImpl(m, domain, null);
                for (String resource : ctx.getResourceRegistry().getBoundResources(bare, false)) {
                    try {
                        ctx.getStanzaRelay().relay(new EntityImpl(bare, resource),
                                StanzaBuilder.createForwardStanza(stamped, from, new EntityImpl(bare, resource)),
                                IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
                    } catch (Exception e) {
                        System.out.println("[xmpp] group message to " + m + "/" + resource + " failed: " + e);
                    }
                }
            }
            return null;
        }
    }
}
