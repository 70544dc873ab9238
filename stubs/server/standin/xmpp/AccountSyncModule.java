package standin.xmpp;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;

import com.asim.protobuf.Akeychat;
import com.google.protobuf.TextFormat;

import standin.Accounts;

/**
 * Stands in for the chat server's answers to the account's first sync after a login
 * (ak/im/listener/AKConnectedListener): the key bundle query (keysbundlequery), the sync of
 * everything by version (allinfosync: my public and private info, friends from the roster,
 * groups, channels, the server's roles (roles.txt beside accounts.txt), favourite images, server list, each with its version from
 * AccountState; the channels from ChannelsModule), the bot sync (allbotsinfosync, from BotsModule),
 * and what the login sends beside: the trusted device, the user's own public info, friends' last
 * seen, other servers' status, the push registration. All from the server's accounts, roster,
 * sessions and account state. The user's auto-deactivation (user_private_property_set, a
 * UserPrivateInfoSet from the account settings) is kept on the account, raises the private info's
 * version and goes out in the sync's private part. The account's favourite images (custom emoticons) are added and
 * deleted by the favouriteimages IQs (app/smack/AddFavouriteImageIQ, FavouriteImageDeleteIQ) and
 * handed out by the sync.
 */
public final class AccountSyncModule extends StandInModule {

    private static final String NS = "http://akey.im/protocol/xmpp/iq/";

    private final Accounts accounts;
    private final AccountState state;
    private final String domain;
    private final GroupModule groups;
    /** Each account's favourite images by id, and those deleted since the start. */
    private final Map<String, Map<String, Akeychat.FavouriteImageInfo>> images = new ConcurrentHashMap<>(), deleted = new ConcurrentHashMap<>();

    /** The server's roles: roles.txt beside accounts.txt, a RolesSyncResponse in protobuf text format. */
    static final Path ROLES = Accounts.SEED.resolveSibling("roles.txt");

    public AccountSyncModule(Accounts accounts, AccountState state, String domain, GroupModule groups) {
        super("stand-in account sync");
        this.accounts = accounts;
        this.state = state;
        this.domain = domain;
        this.groups = groups;
        answers.on("keysbundlequery", NS + "keysbundlequery", (account, req, s) ->
                        Akeychat.E2EKeyBundleQueryResponse.newBuilder().setResult(ok())
                                .setKeybundle(state.keyBundle(account)).build().toByteArray())
                .on("allinfosync", NS + "allinfosync", (account, req, s) ->
                        allSync(account, Akeychat.AllSyncRequest.parseFrom(req)).toByteArray())
                .on("allbotsinfosync", NS + "allbotsinfosync", (account, req, s) ->
                        context.getModule(BotsModule.class).sync(account, Akeychat.AllBotsInfoSyncRequest.parseFrom(req)).toByteArray())
                .on("currentrustdevicetype", NS + "currentrustdevicetype", (account, req, s) ->
                        Akeychat.CurrentTrustDeviceTypeResponse.newBuilder()
                                .setResult(state.isTrustedDevice(account, (String) s.getAttribute(AsimSasl.DEVICE)) ? ok()
                                        : error(1, "not the account's trusted device")).build().toByteArray())
                .on("userpublicinfo", NS + "userpublicinfo", (account, req, s) ->
                        setPublicInfo(account, Akeychat.UserPublicSetRequest.parseFrom(req)).toByteArray())
                .on("user_private_property_set", NS + "user_private_property_set", (account, req, s) -> {
                    Accounts.Account a = accounts.find(account);
                    Akeychat.UserPrivateInfoSet set = Akeychat.UserPrivateInfoSet.parseFrom(req);
                    // switched off, the app sends no time option: the one kept stays
                    a.autoCancel = a.autoCancel == null ? set : a.autoCancel.toBuilder().mergeFrom(set).build();
                    state.changed(account, AccountState.PRIVATE);
                    return Akeychat.UserPrivateInfoSetResponse.newBuilder().setResult(ok()).build().toByteArray();
                })
                .on("get_friend_last_seen", NS + "get_friend_last_seen", (account, req, s) ->
                        lastSeen(account, Akeychat.FriendLastSeenQueryRequest.parseFrom(req)).toByteArray())
                .on("getotherserverstatus", NS + "getotherserverstatus", (account, req, s) ->
                        // this server federates with none, so there is no other server to be down
                        Akeychat.OtherServersStatusResponse.newBuilder().setResult(ok()).build().toByteArray())
                .on("favouriteimages", NS + "favouriteimages#add", (account, req, s) -> {
                    Akeychat.FavouriteImageInfo image = Akeychat.FavouriteImageInfo.newBuilder().setId(UUID.randomUUID().toString())
                            .setSaveTimestamp(System.currentTimeMillis()).setSourcekey(Akeychat.FavouriteImageAddRequest.parseFrom(req).getSourcekey()).build();
                    images.computeIfAbsent(account, a -> new ConcurrentHashMap<>()).put(image.getId(), image);
                    state.changed(account, AccountState.EMOTICONS);
                    return Akeychat.FavouriteImageAddResponse.newBuilder().setResult(ok()).build().toByteArray();
                })
                .on("favouriteimages", "http://im.example/protocol/xmpp/iq/favouriteimages#delete", (account, req, s) -> {
                    for (String id : Akeychat.FavouriteImageBatchDeleteRequest.parseFrom(req).getFavouriteImageIdsList()) {
                        Akeychat.FavouriteImageInfo gone = images.computeIfAbsent(account, a -> new ConcurrentHashMap<>()).remove(id);
                        if (gone != null) {
                            deleted.computeIfAbsent(account, a -> new ConcurrentHashMap<>()).put(id, gone);
                        }
                    }
                    state.changed(account, AccountState.EMOTICONS);
                    return Akeychat.FavouriteImageBatchDeleteResponse.newBuilder().setResult(ok()).build().toByteArray();
                })
                .onText("assurance", NS + "assurance", (account, req, s) -> {
                    // the app's push registration ({"operation":"add"}); no push service stands in
                    System.out.println("[xmpp] push registration of " + account + ": " + req);
                    return new byte[0];
                });
    }

    static Akeychat.OpBaseResult ok() {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(0).setDescription("").build();
    }

    static Akeychat.OpBaseResult error(int code, String description) {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(code).setDescription(description).build();
    }

    /**
     * The app setting the user's own public info; a changed nickname, avatar or label, a department
     * (with group and duty), a region, an e-mail address or an online-status choice raises its version; an ID
     * another user has is refused.
     */
    private Akeychat.UserPublicSetResponse setPublicInfo(String account, Akeychat.UserPublicSetRequest req) throws AppIq.Refused {
        Accounts.Account a = accounts.find(account);
        for (Accounts.Account b : accounts.all()) {
            if (req.hasAkeyid() && b != a && req.getAkeyid().equalsIgnoreCase(b.akeyid == null ? b.username : b.akeyid)) {
                throw new AppIq.Refused(1, "this ID is taken");
            }
        }
        long version = state.version(account, AccountState.PUBLIC);
        if (req.hasNickname() && !req.getNickname().isEmpty() && !req.getNickname().equals(a.nickname)) {
            a.nickname = req.getNickname();
            version = state.changed(account, AccountState.PUBLIC);
        }
        if (req.hasPhotoOriginalUrl() && req.hasPhotoThumbUrl()) {
            a.photo = req.getPhotoOriginalUrl();
            a.photoThumb = req.getPhotoThumbUrl();
            version = state.changed(account, AccountState.PUBLIC);
        }
        if (req.hasLabel() && !req.getLabel().equals(a.label)) {
            a.label = req.getLabel();
            version = state.changed(account, AccountState.PUBLIC);
        }
        if (req.hasDepartmentId()) {
            a.department = req.getDepartmentId();
            a.group = req.getGroup();
            a.duty = req.getDuty();
            version = state.changed(account, AccountState.PUBLIC);
        }
        if (req.hasRegion() && !req.getRegion().equals(a.region)) {
            a.region = req.getRegion();
            version = state.changed(account, AccountState.PUBLIC);
        }
        if (req.hasEmailAddress()) {
            a.email = req.getEmailAddress();
            version = state.changed(account, AccountState.PUBLIC);
        }
        if (req.hasAkeyid() && !req.getAkeyid().equals(a.akeyid)) {
            a.akeyid = req.getAkeyid();
            version = state.changed(account, AccountState.PUBLIC);
        }
        if (req.hasUserLastSeenOpt() && req.getUserLastSeenOpt() != a.lastSeen) {
            a.lastSeen = req.getUserLastSeenOpt();
            version = state.changed(account, AccountState.PUBLIC);
        }
        return Akeychat.UserPublicSetResponse.newBuilder().setResult(ok()).setVersioncode(version).build();
    }

    /** A user's public info as the app reads it (for the user and for the user's friends). */
    Akeychat.UserPublicSyncResponse publicInfo(Accounts.Account a) {
        Akeychat.UserPublicSyncResponse.Builder b = Akeychat.UserPublicSyncResponse.newBuilder()
                .setUsername(a.username).setAkeyid(a.akeyid == null ? a.username : a.akeyid).setNickname(a.nickname == null ? a.username : a.nickname)
                .setSex(Akeychat.Sex.valueOf(a.sex)).setPublicKeyBundle(state.publicBundle(a.username))
                .setVersioncode(state.version(a.username, AccountState.PUBLIC));
        // in the app's form (AkeyChatUtils.getWholePhone): a Chinese number bare, another "00" + country code + number
        if (!a.phone.isEmpty()) b.setPhonenumber(a.phone.startsWith("86") ? a.phone.substring(2) : "00" + a.phone);
        if (a.photo != null) b.setPhotoOriginalUrl(a.photo).setPhotoThumbUrl(a.photoThumb);
        if (a.label != null) b.setLabel(a.label);
        // group and duty always ("" unset: the app takes the fields only when given, then reads them as text)
        b.setGroup(a.group == null ? "" : a.group).setDuty(a.duty == null ? "" : a.duty);
        // the department held with its duty, as the profile lists it (newGroup)
        if (a.department != 0) b.setDepartmentId(a.department).addNewGroup(Akeychat.GroupInfo.newBuilder().setDepartmentId(a.department).setDuty(b.getDuty()));
        if (a.email != null) b.setEmailAddress(a.email);
        if (a.region != null) b.setRegion(a.region);
        if (a.lastSeen != null) b.setUserLastSeenOpt(a.lastSeen);
        return b.build();
    }

    /**
     * Friends' online state: online with the devices of their sessions that sent an available
     * presence, else offline since their last session ended; no permit for one who is no friend.
     */
    private Akeychat.FriendLastSeenQueryResponse lastSeen(String account, Akeychat.FriendLastSeenQueryRequest req)
            throws Exception {
        Akeychat.FriendLastSeenQueryResponse.Builder r = Akeychat.FriendLastSeenQueryResponse.newBuilder().setResult(ok());
        RosterManager roster = (RosterManager) context.getStorageProvider(RosterManager.class);
        for (String name : req.getUsernameList()) {
            EntityImpl who = new EntityImpl(name, domain, null);
            RosterItem item = roster.getContact(new EntityImpl(account, domain, null), who);
            Akeychat.UserLastSeenInfo.Builder info = Akeychat.UserLastSeenInfo.newBuilder().setUsername(name);
            if (item == null || !item.isBoth()) {
                r.addUserLastSeenInfo(info.setUserOnlineStatus(Akeychat.UserOnlineStatus.NO_PERMIT));
                continue;
            }
            List<String> available = context.getResourceRegistry().getBoundResources(who, true).isEmpty()
                    ? Collections.<String>emptyList() : context.getResourceRegistry().getAvailableResources(who);
            for (String resource : available) {
                Object device = context.getResourceRegistry().getSessionContext(resource).getAttribute(AsimSasl.DEVICE);
                info.addOnlineDevice(device == null ? resource : (String) device);
            }
            r.addUserLastSeenInfo(info.setUserOnlineStatus(available.isEmpty() ? Akeychat.UserOnlineStatus.OFFLINE
                    : Akeychat.UserOnlineStatus.ONLINE).setLastSeenTimestamp(state.lastSeen(name)));
        }
        return r.build();
    }

    private Akeychat.AllSyncResponse allSync(String account, Akeychat.AllSyncRequest req) throws Exception {
        Accounts.Account me = accounts.find(account);
        Akeychat.AllSyncResponse.Builder r = Akeychat.AllSyncResponse.newBuilder().setResult(ok());
        r.setUserPublicSyncResponse(publicInfo(me));
        Akeychat.UserPrivateSyncResponse.Builder mine = Akeychat.UserPrivateSyncResponse.newBuilder().setUsername(me.username)
                .setVersioncode(state.version(account, AccountState.PRIVATE));
        if (me.dlpLevel != null) mine.setConfidentialityLevel(me.dlpLevel);
        if (me.signatures != null) mine.setSignatureInfos(me.signatures);
        ChatSettingsModule props = context.getModule(ChatSettingsModule.class);
        mine.setPushsoundswitch(props.pushSound(account));
        mine.setClosePushWhenDesktopActive(props.closePushWhenDesktopActive(account));
        if (props.onOff(account, "sendRecvReadReceipts") != null) mine.setSendRecvReadReceipts(props.onOff(account, "sendRecvReadReceipts"));
        if (props.onOff(account, "sendDestroyReceipts") != null) mine.setSendDestroyReceipts(props.onOff(account, "sendDestroyReceipts"));
        if (props.onOff(account, "showReceiptsLabel") != null) mine.setShowReceiptsLabel(props.onOff(account, "showReceiptsLabel"));
        if (me.autoCancel != null) mine.setAutoCancel(me.autoCancel.getAutoCancel());
        if (me.autoCancel != null && me.autoCancel.hasAutoCancelTimeOpt()) mine.setAutoCancelTimeOpt(me.autoCancel.getAutoCancelTimeOpt());
        context.getModule(NightLockModule.class).sync(account, mine);
        context.getModule(SearchSwitchModule.class).sync(account, mine);
        r.setUserPrivateSyncResponse(mine);
        // the customer service (the app's assistant), when the app is behind
        r.setAkeyXiaomiSyncResponse(req.getAkeyXiaomiSync().getVersioncode() < FeedbackModule.VERSION
                ? FeedbackModule.ASSISTANT : Akeychat.AkeyXiaomiSyncResponse.getDefaultInstance());

        // friends: the roster's contacts both ways, all of them when the app is behind
        Akeychat.FriendsSyncResponse.Builder friends = Akeychat.FriendsSyncResponse.newBuilder()
                .setVersioncode(state.version(account, AccountState.FRIENDS));
        RosterManager roster = (RosterManager) context.getStorageProvider(RosterManager.class);
        int size = 0;
        for (RosterItem item : roster.retrieve(new EntityImpl(account, domain, null))) {
            Accounts.Account friend = accounts.find(item.getJid().getNode());
            if (!item.isBoth() || friend == null) continue;
            size++;
            if (req.getFriendsSyncRequest().getVersioncode() < friends.getVersioncode()) {
                friends.addAddFriends(publicInfo(friend));
            }
        }
        r.setFriendsSyncResponse(friends.setFriendSize(size));
        System.out.println("[xmpp] sync of " + account + ": " + friends.getAddFriendsCount() + " of " + size + " friends sent");

        r.setMucRoomSyncResponse(groups.sync(account, req.getMucroomsSyncRequest().getVersioncode()));
        r.setChannelsSyncResponse(context.getModule(ChannelsModule.class).sync(account, req.getChannelsSync().getVersioncode()));
        // the roles, all of them when the app is behind
        Akeychat.RolesSyncResponse.Builder roles = Akeychat.RolesSyncResponse.newBuilder();
        if (req.getRolesSyncRequest().getVersioncode() < state.version(account, AccountState.ROLES)) {
            TextFormat.merge(new String(Files.readAllBytes(ROLES), StandardCharsets.UTF_8), roles);
        }
        r.setRolesSyncResponse(roles.setVersioncode(state.version(account, AccountState.ROLES)));
        r.setFavouriteImagesSyncResponse(Akeychat.FavouriteImagesSyncResponse.newBuilder()
                .addAllAddImages(images.getOrDefault(account, Map.of()).values())
                .addAllDeleteImages(deleted.getOrDefault(account, Map.of()).values())
                .setVersioncode(state.version(account, AccountState.EMOTICONS)));
        r.setServersSyncResponseV2(Akeychat.ServersSyncResponseV2.newBuilder()
                .setVersioncode(state.version(account, AccountState.SERVERS)));
        r.setCurrentServerInfoResponse(Akeychat.CurrentServerInfoResponse.newBuilder().setIsCurrentSilent(false));
        r.setUserFoldersSyncResponse(context.getModule(FoldersModule.class).sync(account));
        r.setTranslateSyncResponse(context.getModule(TranslateModule.class).sync(account));
        return r.build();
    }
}
