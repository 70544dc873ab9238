package standin.xmpp;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;


import com.asim.protobuf.Akeychat;

import standin.Accounts;

/**
 * Stands in for the chat server's block list of each account, as the single chat settings and
 * the user card change it (app/smack/ChangeBlockUserIQ): change_block_user (ChangeBlockUserRequest,
 * block or unblock these user names), answered with the result and the list's new version
 * (userVersionCode), which the app compares with its copy's before it changes it. A name that is
 * no account of this server is refused with a description.
 */
public final class BlockModule extends StandInModule {

    private static final String NS = "http://akey.im/protocol/xmpp/iq/";

    private final Accounts accounts;
    private final AccountState state;
    /** The user names each account has blocked. */
    private final Map<String, Set<String>> blocked = new ConcurrentHashMap<>();

    public BlockModule(Accounts accounts, AccountState state) {
        super("stand-in block lists");
        this.accounts = accounts;
        this.state = state;
        answers.on("change_block_user", NS + "change_block_user", (account, req, s) ->
                        change(account, Akeychat.ChangeBlockUserRequest.parseFrom(req)).toByteArray());
    }

    /** Whether the account has blocked the user. */
    public boolean isBlocked(String account, String user) {
        return blocked.getOrDefault(account, Set.of()).contains(user);
    }

    private Akeychat.ChangeBlockUserResponse change(String account, Akeychat.ChangeBlockUserRequest req) {
        Akeychat.ChangeBlockUserResponse.Builder r = Akeychat.ChangeBlockUserResponse.newBuilder();
        for (String user : req.getUsernameList()) {
            if (accounts.find(user) == null) {
                return r.setResult(Akeychat.OpBaseResult.newBuilder().setReturnCode(5).setDescription("no user " + user)).build();
            }
        }
        Set<String> mine = blocked.computeIfAbsent(account, a -> ConcurrentHashMap.newKeySet());
        if (req.getBlock()) {
            mine.addAll(req.getUsernameList());
        } else {
            mine.removeAll(req.getUsernameList());
        }
        return r.setResult(Akeychat.OpBaseResult.newBuilder().setReturnCode(0).setDescription(""))
                .setUserVersionCode(state.changed(account, "sync_block")).build();
    }
}
