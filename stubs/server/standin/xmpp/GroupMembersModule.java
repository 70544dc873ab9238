package standin.xmpp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import standin.Accounts;

/**
 * Stands in for the chat server's keeping of who is in a group (the rooms of GroupModule), as the
 * app drives it (im/sdk/manager/GroupManager, UserManager.setUserExtendProperties, the group
 * info, member list, public group and preview screens):
 * - invitemember / kickmember ({@code <req>} {"name", "members": [user names]}): a member invites
 *   accounts, the owner or a manager removes members (a manager no owner or manager); answered
 *   {@code <result>success</result><versioncode/><mucroomlistversioncode/>};
 * - quit ({@code <req>} {"name"}): a member but the owner leaves; {@code <result>success</result>
 *   <mucroomlistversioncode/>};
 * - publicmuc (Base64 PublicMucGetRequest): the public rooms whose name or subject holds the
 *   filter, a page of them from the request's index (counted from 1) (PublicMucGetResponse,
 *   MucroomBasicSearchInfo with the owner);
 *   mucroombasic (Base64 MucroomBasicGetRequest, filter = a room's name): that room, for its preview;
 * - mucroom#sub ({@code <req>} {"mucroomname", "reason"}): a join request to a public room, kept
 *   until the owner or a manager answers it with mucroom#reply ({@code <req>} [{"mucroomname",
 *   "requester", "reply": allow|reject|ignore}]), answered {@code <result>success</result>
 *   <versioncodelist>[{"roomname", "versioncode"}]</versioncodelist><mucroomlistversioncode/>};
 *   a room that agrees to requests by itself (autoRequestAgree) takes the requester at once;
 * - mucroomownerchange ({@code <req>} {"mucroom": room, "owner": user name}): the owner hands the
 *   room on to another member, who leaves the managers; answered {@code <mucroom>success</mucroom>}
 *   as text (app/smack/MucRoomOwnerChangeIQ reads the element's text);
 * - userexpropertiesset ({@code <req>} {"name": room, "focusList": JSON array text}): the members
 *   of a room this account pays special attention to; {@code <result>success</result>} and the
 *   account's new private-info version; ({@code <req>} {"name": user, "alias"}) the remark this
 *   account gives a friend (a user card's remark, UserManager.setUserRemarkNickName), answered alike.
 * Each change of members raises the room's version and the group list version of its members.
 * Refusals are IQ errors whose text is {"description": ...}.
 */
public final class GroupMembersModule extends StandInModule {

    static final String NS = "http://akey.im/protocol/xmpp/iq/";
    /** The namespace of the app's change of a room's owner (app/smack/MucRoomOwnerChangeIQ). */
    static final String OWNER_CHANGE = "http://akey.im/protocol/xmpp/iq/mucroomownerchange";
    /** The namespace of the app's join request (app/smack/MucRoomSubIq and its provider). */
    static final String SUB = "http://chat.example/protocol/xmpp/iq/mucroom#sub";

    private final GroupModule groups;
    private final Accounts accounts;
    private final AccountState state;
    /** The open join requests of each room: requester to reason. */
    private final Map<String, Map<String, String>> requests = new ConcurrentHashMap<>();
    /** The special attention lists of each account: room to the JSON array text. */
    private final Map<String, Map<String, String>> attention = new ConcurrentHashMap<>();
    /** The remarks each account gives its friends: user name to remark. */
    private final Map<String, Map<String, String>> remarks = new ConcurrentHashMap<>();

    public GroupMembersModule(GroupModule groups, Accounts accounts, AccountState state) {
        super("stand-in group members");
        this.groups = groups;
        this.accounts = accounts;
        this.state = state;
    }

    private interface Answer {
        Stanza answer(IQStanza stanza, String account, String req) throws Exception;
    }

    @Override
    protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
        on(dictionary, "invitemember", NS + "mucroom#invitemember", (iq, account, req) -> members(iq, account, JSON.parseObject(req), true));
        on(dictionary, "kickmember", NS + "mucroom#kickmember", (iq, account, req) -> members(iq, account, JSON.parseObject(req), false));
        on(dictionary, "quit", NS + "mucroom#quit", (iq, account, req) -> {
            GroupModule.Room room = groups.room(JSON.parseObject(req).getString("name"));
            if (room == null || !room.members.contains(account) || room.owner.equals(account)) {
                return GroupModule.error(iq, "not-allowed", room == null ? "no such group" : "the owner does not leave his group");
            }
            changeMembers(room, List.of(), List.of(account));
            return reply(iq, "quit", NS + "mucroom#quit", "result", "success",
                    "mucroomlistversioncode", "" + state.version(account, AccountState.GROUPS));
        });
        on(dictionary, "publicmuc", NS + "publicmuc", (iq, account, req) -> {
            Akeychat.PublicMucGetRequest r = Akeychat.PublicMucGetRequest.parseFrom(java.util.Base64.getMimeDecoder().decode(req));
            List<Akeychat.MucroomBasicSearchInfo> found = new ArrayList<>();
            for (GroupModule.Room room : groups.rooms()) {
                if (room.settings.getIsPublic() && (room.name.contains(r.getFilter()) || room.settings.getSubject().contains(r.getFilter()))) {
                    found.add(basic(room, account));
                }
            }
            Akeychat.PublicMucGetResponse.Builder b = Akeychat.PublicMucGetResponse.newBuilder().setTotalCount(found.size());
            int from = Math.min(Math.max(r.getIndex() - 1, 0), found.size());
            b.addAllPublicMucList(found.subList(from, r.getLen() > 0 ? Math.min(found.size(), from + r.getLen()) : found.size()));
            return AppIq.reply(iq, "publicmuc", NS + "publicmuc", b.setResult(AccountSyncModule.ok()).build().toByteArray());
        });
        on(dictionary, "mucroombasic", NS + "mucroombasic", (iq, account, req) -> {
            String name = Akeychat.MucroomBasicGetRequest.parseFrom(java.util.Base64.getMimeDecoder().decode(req)).getFilter().split("@")[0];
            GroupModule.Room room = groups.room(name);
            if (room == null) return GroupModule.error(iq, "item-not-found", "the room is not exist: " + name);
            return AppIq.reply(iq, "mucroombasic", NS + "mucroombasic",
                    Akeychat.MucroomBasicGetResponse.newBuilder().addMucrooms(basic(room, account)).build().toByteArray());
        });
        on(dictionary, "mucroom", SUB, (iq, account, req) -> {
            JSONObject r = JSON.parseObject(req);
            GroupModule.Room room = groups.room(r.getString("mucroomname"));
            if (room == null || !room.settings.getIsPublic()) return GroupModule.error(iq, "item-not-found", "no such public group");
            if (room.members.contains(account)) return GroupModule.error(iq, "conflict", "you are in the group");
            if (room.settings.getAutoRequestAgree()) {
                changeMembers(room, List.of(account), List.of());
            } else {
                requests.computeIfAbsent(room.name, k -> new ConcurrentHashMap<>()).put(account, r.getString("reason") == null ? "" : r.getString("reason"));
            }
            System.out.println("[xmpp] " + account + " asks to join " + room.name);
            return reply(iq, "mucroom", SUB, "result", "success");
        });
        on(dictionary, "mucroom", NS + "mucroom#reply", (iq, account, req) -> {
            JSONArray answers = JSON.parseArray(req);
            JSONArray versions = new JSONArray();
            for (int i = 0; i < answers.size(); i++) {
                JSONObject a = answers.getJSONObject(i);
                GroupModule.Room room = groups.room(a.getString("mucroomname"));
                if (room == null || !room.isOwnerOrManager(account)) {
                    return GroupModule.error(iq, "not-allowed", "only the owner and managers answer join requests");
                }
                Map<String, String> open = requests.getOrDefault(room.name, Map.of());
                if (open.remove(a.getString("requester")) == null) {
                    return GroupModule.error(iq, "item-not-found", "the join request does not exist");
                }
                if ("allow".equals(a.getString("reply"))) changeMembers(room, List.of(a.getString("requester")), List.of());
                JSONObject v = new JSONObject();
                v.put("roomname", room.name);
                v.put("versioncode", room.version);
                versions.add(v);
            }
            return reply(iq, "mucroom", NS + "mucroom#reply", "result", "success", "versioncodelist", versions.toJSONString(),
                    "mucroomlistversioncode", "" + state.version(account, AccountState.GROUPS));
        });
        on(dictionary, "mucroom", OWNER_CHANGE, (iq, account, req) -> {
            JSONObject r = JSON.parseObject(req);
            GroupModule.Room room = groups.room(r.getString("mucroom"));
            String owner = r.getString("owner") == null ? "" : r.getString("owner").split("@")[0];
            if (room == null || !room.owner.equals(account)) {
                return GroupModule.error(iq, "not-allowed", room == null ? "no such group" : "only the owner hands the group on");
            }
            if (owner.equals(account) || !room.members.contains(owner)) return GroupModule.error(iq, "not-allowed", "the new owner is no other member");
            synchronized (room.members) {
                room.owner = owner;
                List<String> managers = new ArrayList<>(room.settings.getMucroomManagersList());
                managers.remove(owner);
                room.settings.clearMucroomManagers().addAllMucroomManagers(managers);
            }
            changeMembers(room, List.of(), List.of());
            return StanzaBuilder.createDirectReply(iq, false, IQStanzaType.RESULT).startInnerElement("mucroom", OWNER_CHANGE)
                    .addText("success").endInnerElement().build();
        });
        on(dictionary, "userexproperties", NS + "userexpropertiesset", (iq, account, req) -> {
            JSONObject r = JSON.parseObject(req);
            if (r.containsKey("alias")) {
                if (accounts.find(r.getString("name")) == null) return GroupModule.error(iq, "item-not-found", "no such user");
                remarks.computeIfAbsent(account, k -> new ConcurrentHashMap<>()).put(r.getString("name"), r.getString("alias"));
                return reply(iq, "userexproperties", NS + "userexpropertiesset", "result", "success",
                        "versioncode", "" + state.changed(account, AccountState.PRIVATE));
            }
            GroupModule.Room room = groups.room(r.getString("name"));
            if (room == null || !room.members.contains(account)) return GroupModule.error(iq, "item-not-found", "not a group of yours");
            attention.computeIfAbsent(account, k -> new ConcurrentHashMap<>()).put(room.name, r.getString("focusList"));
            return reply(iq, "userexproperties", NS + "userexpropertiesset", "result", "success",
                    "versioncode", "" + state.changed(account, AccountState.PRIVATE));
        });
    }

    /** The remark the account gives the user, null when none. */
    public String remark(String account, String user) {
        return remarks.getOrDefault(account, Map.of()).get(user);
    }

    /** An invite (add) or a removal of members by this account. */
    private Stanza members(IQStanza iq, String account, JSONObject req, boolean add) {
        GroupModule.Room room = groups.room(req.getString("name"));
        JSONArray given = req.getJSONArray("members");
        List<String> names = new ArrayList<>();
        for (int i = 0; given != null && i < given.size(); i++) names.add(given.getString(i).split("@")[0]);
        String refused = room == null ? "no such group" : !room.members.contains(account) ? "not a member of the group" : null;
        for (String m : names) {
            if (refused != null) break;
            if (add && accounts.find(m) == null) refused = "no such user: " + m;
            if (!add && (!room.isOwnerOrManager(account) || room.owner.equals(m)
                    || (!room.owner.equals(account) && room.isOwnerOrManager(m)))) {
                refused = "only the owner and managers remove members";
            }
        }
        if (refused != null) return GroupModule.error(iq, "not-allowed", refused);
        changeMembers(room, add ? names : List.of(), add ? List.of() : names);
        String element = add ? "invitemember" : "kickmember";
        return reply(iq, element, NS + "mucroom#" + element, "result", "success", "versioncode", "" + room.version,
                "mucroomlistversioncode", "" + state.version(account, AccountState.GROUPS));
    }

    /** Members in and out: the room's version and the group list of each member rise. */
    private void changeMembers(GroupModule.Room room, List<String> in, List<String> out) {
        synchronized (room.members) {
            room.members.addAll(in);
            room.members.removeAll(out);
            room.occupants.removeAll(out);
            room.version++;
            for (String m : room.members) {
                if (in.contains(m)) {
                    room.addedAt.put(m, state.changed(m, AccountState.GROUPS));
                } else {
                    room.changedAt.put(m, state.changed(m, AccountState.GROUPS));
                }
            }
            for (String m : out) groups.left(room, m);
        }
        System.out.println("[xmpp] group " + room.name + ": in " + in + ", out " + out);
    }

    private Akeychat.MucroomBasicSearchInfo basic(GroupModule.Room room, String account) {
        Accounts.Account owner = accounts.find(room.owner);
        return Akeychat.MucroomBasicSearchInfo.newBuilder().setIsMember(room.members.contains(account)).setMucroom(groups.info(room))
                .setOwner(Akeychat.StrangerInfo.newBuilder().setUsername(room.owner)
                        .setNickname(owner == null || owner.nickname == null ? room.owner : owner.nickname)).build();
    }

    /** A result holding the given child elements (name, text, name, text, ...). */
    private static Stanza reply(IQStanza iq, String element, String namespace, String... children) {
        StanzaBuilder b = StanzaBuilder.createDirectReply(iq, false, IQStanzaType.RESULT).startInnerElement(element, namespace);
        for (int i = 0; i < children.length; i += 2) {
            b.startInnerElement(children[i], namespace).addText(children[i + 1]).endInnerElement();
        }
        return b.endInnerElement().build();
    }

    private static void on(List<HandlerDictionary> dictionary, String element, String namespace, Answer answer) {
        dictionary.add(new NamespaceHandlerDictionary(namespace, new AppIq.ElementHandler(element, namespace) {
            @Override
            protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
                return handleSet(stanza, context, session);
            }

            @Override
            protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
                try {
                    return answer.answer(stanza, session.getInitiatingEntity().getNode(), AppIq.text(stanza));
                } catch (Exception e) {
                    return GroupModule.error(stanza, "bad-request", "illegal request: " + e);
                }
            }
        }));
    }
}
