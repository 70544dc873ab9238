package standin.xmpp;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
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
import com.google.protobuf.Descriptors;

import standin.Accounts;

/**
 * Stands in for the chat server's group chats (rooms at conference.&lt;domain&gt;), as the app
 * drives them (im/sdk/manager/GroupManager, app/worker/SendGroupTextMsgHandler):
 * - the app's group creation IQ {@code <create xmlns=".../iq/mucroom"><req>JSON</req></create>}
 *   (app/smack/CreateGroupIq: name, subject, members, description, isPublic, ...), answered with
 *   {@code <create><result>success</result><versioncode/><mucroomlistversioncode/></create>}, or
 *   an error whose text is {"description": ...} when a member is no account;
 * - the app's change of a room's settings ({@code <mucroom xmlns=".../iq/mucroom#setproperties">}
 *   with {@code <mucroomname>} and a Base64 MucRoomSetPropertiesRequest in {@code <req>}), by the
 *   owner or a manager, answered with a MucRoomSetPropertiesResponse (the new versions);
 * - the owner's dissolution of a room ({@code <roomdestroy xmlns=".../iq/mucroom#roomdestroy">}, {@code <req>}
 *   {"name", "notifying_group_members"}), answered {@code <result>success</result><versioncode/>
 *   <mucroomlistversioncode/>}; the room leaves each member's list (the sync's deleteMucRooms); no
 *   notice goes to the members, as nothing in the app reads one (GroupDestroyedHandler has no caller);
 * - a group ID (setproperties' akeyid) another room has is refused;
 * - the join of all the user's rooms ({@code <joinall xmlns=".../iq/mucroom#joinall"/>}, an
 *   empty result), which makes the user an occupant of each of his rooms;
 * - the rooms a user is a member of, for the first sync (allinfosync key 5, MucRoomSyncResponse);
 * - group messages (type groupchat to room@conference.&lt;domain&gt;): from a member, numbered in
 *   the room ("message.prop.seqNo") with the server's time, and delivered as from
 *   room@conference.&lt;domain&gt;/&lt;sender&gt; to every resource of every member, the sender
 *   included (its copy is the server's receipt); from anyone else, or from a member banned from
 *   speaking or not the owner or a manager while only they may speak, an error back (not-acceptable);
 * - the server's own notices in a room (announce: a vote or review launched), delivered the same way.
 */
public final class GroupModule extends StandInModule {

    static final String NS = "http://akey.im/protocol/xmpp/iq/mucroom";

    /** One room as the server keeps it. */
    static final class Room {
        final String name;
        volatile String owner;
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> occupants = ConcurrentHashMap.newKeySet();
        /** The group list version of each member when the room came into, or last changed in, his list. */
        final Map<String, Long> addedAt = new ConcurrentHashMap<>(), changedAt = new ConcurrentHashMap<>();
        /** The room's settings, as the app reads them in MucRoomInfo (members and version apart). */
        final Akeychat.MucRoomInfo.Builder settings = Akeychat.MucRoomInfo.newBuilder();
        volatile long version = 1;
        final AtomicLong sequence = new AtomicLong();

        Room(String name, String owner) {
            this.name = name;
            this.owner = owner;
        }

        /** The owner and the managers may change the settings and speak when only they may. */
        boolean isOwnerOrManager(String account) {
            return owner.equals(account) || settings.getMucroomManagersList().contains(account);
        }
    }

    private final Map<String, Room> rooms = new ConcurrentHashMap<>();
    /** The rooms that left each account's list (he left, was removed, or the room was dissolved): room to list version. */
    private final Map<String, Map<String, Long>> gone = new ConcurrentHashMap<>();
    private final Accounts accounts;
    private final AccountState state;
    private final String domain;

    public GroupModule(Accounts accounts, AccountState state, String domain) {
        super("stand-in group chat");
        this.accounts = accounts;
        this.state = state;
        this.domain = domain;
    }

    @Override
    protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
        dictionary.add(new NamespaceHandlerDictionary(NS, new CreateHandler()));
        dictionary.add(new NamespaceHandlerDictionary(NS + "#joinall", new JoinAllHandler()));
        dictionary.add(new NamespaceHandlerDictionary(NS + "#setproperties", new SetPropertiesHandler()));
        dictionary.add(new NamespaceHandlerDictionary(NS + "#roomdestroy", new DestroyHandler()));
        dictionary.add(new DefaultHandlerDictionary(new GroupMessageHandler()));
    }

    /** The room of that name, or null (for the modules of the rooms' votes and the like). */
    Room room(String name) {
        return name == null ? null : rooms.get(name);
    }

    /** The settings of a group (its room's name, before the "@") as the app reads them, or null. */
    public Akeychat.MucRoomInfo settings(String name) {
        Room room = room(name);
        return room == null ? null : room.settings.build();
    }

    /** The room left the account's list: his list version rises and the sync names it as deleted. */
    void left(Room room, String account) {
        gone.computeIfAbsent(account, k -> new ConcurrentHashMap<>()).put(room.name, state.changed(account, AccountState.GROUPS));
    }

    /** All rooms (for the modules of their members, votes and the like). */
    java.util.Collection<Room> rooms() {
        return rooms.values();
    }

    /**
     * The rooms this user is a member of, as the sync lists them: whole those that came into his
     * list after the app's version, the settings of those changed since.
     */
    Akeychat.MucRoomSyncResponse sync(String account, long appVersion) {
        long version = state.version(account, AccountState.GROUPS);
        Akeychat.MucRoomSyncResponse.Builder b = Akeychat.MucRoomSyncResponse.newBuilder().setVersioncode(version);
        int size = 0;
        for (Room r : rooms.values()) {
            synchronized (r.members) {
                if (!r.members.contains(account)) continue;
                size++;
                if (appVersion < r.addedAt.getOrDefault(account, 0L)) {
                    b.addAddMucRooms(info(r));
                } else if (appVersion < r.changedAt.getOrDefault(account, 0L)) {
                    b.addUpdateMucRooms(update(r));
                }
            }
        }
        gone.getOrDefault(account, Map.of()).forEach((name, at) -> {
            Room r = rooms.get(name);
            if (appVersion < at && (r == null || !r.members.contains(account))) b.addDeleteMucRooms(name);
        });
        return b.setMucSize(size).build();
    }

    Akeychat.MucRoomInfo info(Room r) {
        Akeychat.MucRoomInfo.Builder b = r.settings.clone().setMucroommname(r.name).setOwner(r.owner)
                .setVersioncode(r.version).setMemberCount(r.members.size());
        for (String m : r.members) {
            Accounts.Account a = accounts.find(m);
            b.addMemberinfolist(Akeychat.MucMemberInfo.newBuilder().setUsername(m)
                    .setNickname(a == null || a.nickname == null ? m : a.nickname));
        }
        return b.build();
    }

    /**
     * A change of a room's settings by its owner or a manager: each field the request sets replaces
     * the field of that name (a list whole; its "empty" flag clears it). The room's version and each
     * member's group list version rise.
     */
    private Akeychat.MucRoomSetPropertiesResponse setProperties(String account, String name, Akeychat.MucRoomSetPropertiesRequest req) {
        Room room = name == null ? null : rooms.get(name);
        if (room == null || !room.isOwnerOrManager(account)) {
            return Akeychat.MucRoomSetPropertiesResponse.newBuilder().setResult(AccountSyncModule.error(1,
                    room == null ? "no such group: " + name : "only the owner and managers change the group")).build();
        }
        for (Room other : rooms.values()) {
            if (req.hasAkeyid() && other != room && req.getAkeyid().equals(other.settings.getAkeyid())) {
                return Akeychat.MucRoomSetPropertiesResponse.newBuilder().setResult(AccountSyncModule.error(1,
                        "the group ID is in use: " + req.getAkeyid())).build();
            }
        }
        synchronized (room.members) {
            for (Map.Entry<Descriptors.FieldDescriptor, Object> f : req.getAllFields().entrySet()) {
                String field = f.getKey().getName();
                if (field.startsWith("empty")) {
                    String list = Character.toLowerCase(field.charAt(5)) + field.substring(6);
                    room.settings.clearField(Akeychat.MucRoomInfo.getDescriptor().findFieldByName(list));
                } else {
                    room.settings.setField(Akeychat.MucRoomInfo.getDescriptor().findFieldByName(field), f.getValue());
                }
            }
            room.version++;
            for (String m : room.members) {
                room.changedAt.put(m, state.changed(m, AccountState.GROUPS));
            }
        }
        return Akeychat.MucRoomSetPropertiesResponse.newBuilder().setResult(AccountSyncModule.ok())
                .setVersioncode(room.version).setListversioncode(state.version(account, AccountState.GROUPS)).build();
    }

    private static Akeychat.MucRoomUpdateInfo update(Room r) {
        Akeychat.MucRoomUpdateInfo.Builder b = Akeychat.MucRoomUpdateInfo.newBuilder();
        for (Map.Entry<Descriptors.FieldDescriptor, Object> f : r.settings.getAllFields().entrySet()) {
            b.setField(Akeychat.MucRoomUpdateInfo.getDescriptor().findFieldByName(f.getKey().getName()), f.getValue());
        }
        return b.setMucroommname(r.name).setOwner(r.owner).setVersioncode(r.version).build();
    }

    /** The app's group creation: the room with its owner and members; each member's list changes. */
    final class CreateHandler extends AppIq.ElementHandler {
        CreateHandler() {
            super("create", NS);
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
            JSONObject description = req.getString("description") == null ? new JSONObject() : JSON.parseObject(req.getString("description"));
            Room room = new Room(name, owner);
            room.settings.setSubject(req.getString("subject") == null ? name : req.getString("subject"))
                    .setIsPublic("true".equals(req.getString("isPublic")))
                    .setRemoteDestroyAllowed(!Boolean.FALSE.equals(req.getBoolean("remoteDestroyAllowed")))
                    .setNews(description.getString("news") == null ? "" : description.getString("news"))
                    .setAvatarUrl(description.getString("avatarUrl") == null ? "" : description.getString("avatarUrl"))
                    .setSecurity("security_group".equals(description.getString("security")))
                    .setOnlyOwnerVoice("true".equals(description.getString("only_owner_voice")))
                    .setOnlyAudio("true".equals(description.getString("only_audio")));
            room.members.addAll(members);
            rooms.put(name, room);
            for (String m : members) {
                room.addedAt.put(m, state.changed(m, AccountState.GROUPS));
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

    /** The app's change of a room's settings: the room's name and the Base64 request beside it. */
    final class SetPropertiesHandler extends AppIq.ElementHandler {
        SetPropertiesHandler() {
            super("mucroom", NS + "#setproperties");
        }

        @Override
        protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext ctx, SessionContext session) {
            XMLElement child = stanza.getFirstInnerElement();
            XMLElement name = child.getInnerElementsNamed("mucroomname").isEmpty() ? null : child.getInnerElementsNamed("mucroomname").get(0);
            XMLElement req = child.getInnerElementsNamed("req").isEmpty() ? null : child.getInnerElementsNamed("req").get(0);
            try {
                Akeychat.MucRoomSetPropertiesRequest request = Akeychat.MucRoomSetPropertiesRequest.parseFrom(
                        req == null || req.getInnerText() == null ? new byte[0] : Base64.getMimeDecoder().decode(req.getInnerText().getText().trim()));
                return AppIq.reply(stanza, "mucroom", NS + "#setproperties", setProperties(session.getInitiatingEntity().getNode(),
                        name == null || name.getInnerText() == null ? null : name.getInnerText().getText(), request).toByteArray());
            } catch (Exception e) {
                return error(stanza, "bad-request", "illegal request: " + e.getMessage());
            }
        }
    }

    /** The owner's dissolution of a room: it is gone, and from each member's list. */
    final class DestroyHandler extends AppIq.ElementHandler {
        DestroyHandler() {
            super("roomdestroy", NS + "#roomdestroy");
        }

        @Override
        protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext ctx, SessionContext session) {
            String account = session.getInitiatingEntity().getNode();
            Room room = room(JSON.parseObject(AppIq.text(stanza)).getString("name"));
            if (room == null || !room.owner.equals(account)) {
                return error(stanza, "not-allowed", room == null ? "the room is not exists" : "only the owner dissolves the group");
            }
            rooms.remove(room.name);
            synchronized (room.members) {
                for (String m : room.members) left(room, m);
            }
            System.out.println("[xmpp] group " + room.name + " dissolved by " + account);
            return StanzaBuilder.createDirectReply(stanza, false, IQStanzaType.RESULT)
                    .startInnerElement("roomdestroy", NS + "#roomdestroy")
                    .startInnerElement("result", NS + "#roomdestroy").addText("success").endInnerElement()
                    .startInnerElement("versioncode", NS + "#roomdestroy").addText("" + room.version).endInnerElement()
                    .startInnerElement("mucroomlistversioncode", NS + "#roomdestroy").addText("" + state.version(account, AccountState.GROUPS)).endInnerElement()
                    .endInnerElement().build();
        }
    }

    /** An IQ error whose text is the JSON {"description": ...} the app shows. */
    static Stanza error(IQStanza stanza, String condition, String description) {
        JSONObject text = new JSONObject();
        text.put("description", description);
        return StanzaBuilder.createDirectReply(stanza, false, IQStanzaType.ERROR)
                .startInnerElement("error", "jabber:client").addAttribute("type", "cancel")
                .startInnerElement(condition, "urn:ietf:params:xml:ns:xmpp-stanzas").endInnerElement()
                .startInnerElement("text", "urn:ietf:params:xml:ns:xmpp-stanzas").addText(text.toJSONString()).endInnerElement()
                .endInnerElement().build();
    }

    /** The app's join of all its rooms: the user becomes an occupant of each room he is a member of. */
    final class JoinAllHandler extends AppIq.ElementHandler {
        JoinAllHandler() {
            super("joinall", NS + "#joinall");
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
                    boolean mayspeak = room.members.contains(sender) && !room.settings.getBanSpeakMembersList().contains(sender)
                            && (!room.settings.getOnlyOwnerVoice() || room.isOwnerOrManager(sender));
                    members = mayspeak ? new ArrayList<>(room.members) : null;
                }
            }
            if (members == null) {
                session.getResponseWriter().write(StanzaBuilder.createDirectReply(stanza, false, "error")
                        .startInnerElement("error", "jabber:client").addAttribute("type", "cancel")
                        .startInnerElement(room == null ? "item-not-found" : "not-acceptable", "urn:ietf:params:xml:ns:xmpp-stanzas")
                        .endInnerElement().endInnerElement().build());
                return null;
            }
            deliver(room, sender, stanza, members);
            return null;
        }
    }

    /** A message in the room from sender: numbered and stamped, to every resource of the members. */
    private void deliver(Room room, String sender, XMLElement message, List<String> members) {
        Map<String, String> stamp = new LinkedHashMap<>();
        stamp.put("message.prop.seqNo", "" + room.sequence.incrementAndGet());
        stamp.put("message.prop.timestamp", "" + System.currentTimeMillis());
        Entity from = new EntityImpl(room.name, "conference." + domain, sender);
        Stanza stamped = ChatModule.withProperties(message, from, stamp);
        for (String m : members) {
            Entity bare = new EntityImpl(m, domain, null);
            for (String resource : context.getResourceRegistry().getBoundResources(bare, false)) {
                try {
                    context.getStanzaRelay().relay(new EntityImpl(bare, resource),
                            StanzaBuilder.createForwardStanza(stamped, from, new EntityImpl(bare, resource)),
                            IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
                } catch (Exception e) {
                    System.out.println("[xmpp] group message to " + m + "/" + resource + " failed: " + e);
                }
            }
        }
    }

    /**
     * The server's notice in a room, from a member (e.g. a vote he launched): a control message of
     * that type ("message.prop.ctrl.msgtype") with the body, to all members as a group message.
     */
    void announce(String roomName, String sender, String id, String ctrlType, String body) {
        Room room = rooms.get(roomName);
        if (room == null) return;
        List<String> members;
        synchronized (room.members) {
            members = new ArrayList<>(room.members);
        }
        Entity to = new EntityImpl(room.name, "conference." + domain, null);
        StanzaBuilder b = StanzaBuilder.createMessageStanza(new EntityImpl(sender, domain, null), to,
                org.apache.vysper.xmpp.stanza.MessageStanzaType.GROUPCHAT, null, body).addAttribute("id", id);
        b.startInnerElement("properties", ChatModule.PROPERTIES);
        String[][] props = {{"message.prop.id", id}, {"message.prop.type", "message.prop.type.ctrl"},
                {"message.prop.ctrl.msgtype", ctrlType}, {"message.prop.chattype", "group"},
                {"message.prop.with", to.getFullQualifiedName()}};
        for (String[] p : props) {
            b.startInnerElement("property", ChatModule.PROPERTIES)
                    .startInnerElement("name", ChatModule.PROPERTIES).addText(p[0]).endInnerElement()
                    .startInnerElement("value", ChatModule.PROPERTIES).addAttribute("type", "string").addText(p[1]).endInnerElement()
                    .endInnerElement();
        }
        deliver(room, sender, b.endInnerElement().build(), members);
    }
}
