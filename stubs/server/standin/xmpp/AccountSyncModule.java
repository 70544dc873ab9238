package standin.xmpp;

import java.util.List;

import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;

import com.asim.protobuf.Akeychat;

import standin.Accounts;

/**
 * Stands in for the chat server's answers to the account's first sync after a login
 * (ak/im/listener/AKConnectedListener): the key bundle query (keysbundlequery), the sync of
 * everything by version (allinfosync: my public and private info, friends from the roster,
 * groups, channels, roles, favourite images, server list, each with its version from
 * AccountState) and the bot sync (allbotsinfosync). All from the server's accounts, roster and
 * account state.
 */
public final class AccountSyncModule extends DefaultModule {

    private static final String NS = "http://akey.im/protocol/xmpp/iq/";

    private final Accounts accounts;
    private final AccountState state;
    private final String domain;
    private ServerRuntimeContext context;

    public AccountSyncModule(Accounts accounts, AccountState state, String domain) {
        this.accounts = accounts;
        this.state = state;
        this.domain = domain;
    }

    public String getName() {
        return "stand-in account sync";
    }

    public String getVersion() {
        return "1";
    }

    @Override
    public void initialize(ServerRuntimeContext serverRuntimeContext) {
        context = serverRuntimeContext;
    }

    @Override
    protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
        dictionary.addAll(new AppIq()
                .on("keysbundlequery", NS + "keysbundlequery", (account, req, s) ->
                        Akeychat.E2EKeyBundleQueryResponse.newBuilder().setResult(ok())
                                .setKeybundle(state.keyBundle(account)).build().toByteArray())
                .on("allinfosync", NS + "allinfosync", (account, req, s) ->
                        allSync(account, Akeychat.AllSyncRequest.parseFrom(req)).toByteArray())
                .on("allbotsinfosync", NS + "allbotsinfosync", (account, req, s) ->
                        Akeychat.AllBotsInfoSyncResponse.getDefaultInstance().toByteArray())
                .dictionaries());
    }

    static Akeychat.OpBaseResult ok() {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(0).setDescription("").build();
    }

    /** A user's public info as the app reads it (for the user and for the user's friends). */
    Akeychat.UserPublicSyncResponse publicInfo(Accounts.Account a) {
        Akeychat.UserPublicSyncResponse.Builder b = Akeychat.UserPublicSyncResponse.newBuilder()
                .setUsername(a.username).setAkeyid(a.username).setNickname(a.nickname == null ? a.username : a.nickname)
                .setServerId(domain).setPublicKeyBundle(state.publicBundle(a.username))
                .setVersioncode(state.version(a.username, AccountState.PUBLIC));
        if (!a.phone.isEmpty()) b.setPhonenumber(a.phone);
        return b.build();
    }

    private Akeychat.AllSyncResponse allSync(String account, Akeychat.AllSyncRequest req) throws Exception {
        Accounts.Account me = accounts.find(account);
        Akeychat.AllSyncResponse.Builder r = Akeychat.AllSyncResponse.newBuilder().setResult(ok());
        r.setUserPublicSyncResponse(publicInfo(me));
        r.setUserPrivateSyncResponse(Akeychat.UserPrivateSyncResponse.newBuilder().setUsername(me.username)
                .setVersioncode(state.version(account, AccountState.PRIVATE)));
        r.setAkeyXiaomiSyncResponse(Akeychat.AkeyXiaomiSyncResponse.getDefaultInstance());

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

        r.setMucRoomSyncResponse(Akeychat.MucRoomSyncResponse.newBuilder().setMucSize(0)
                .setVersioncode(state.version(account, AccountState.GROUPS)));
        r.setChannelsSyncResponse(Akeychat.ChannelsSyncResponse.newBuilder()
                .setVersioncode(state.version(account, AccountState.CHANNELS)));
        r.setRolesSyncResponse(Akeychat.RolesSyncResponse.newBuilder()
                .setVersioncode(state.version(account, AccountState.ROLES)));
        r.setFavouriteImagesSyncResponse(Akeychat.FavouriteImagesSyncResponse.newBuilder()
                .setVersioncode(state.version(account, AccountState.EMOTICONS)));
        r.setServersSyncResponseV2(Akeychat.ServersSyncResponseV2.newBuilder()
                .setVersioncode(state.version(account, AccountState.SERVERS)));
        r.setCurrentServerInfoResponse(Akeychat.CurrentServerInfoResponse.newBuilder().setIsCurrentSilent(false));
        return r.build();
    }
}
