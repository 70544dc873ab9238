package standin.xmpp;

import java.util.List;

import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;

import com.asim.protobuf.Akeychat;
import com.google.protobuf.MessageLite;

import standin.Accounts;

/**
 * Stands in for the chat server's keeping of a user's own public profile: userpublicinfo sets
 * the fields the request carries (the nickname, kept in standin.Accounts) and answers the
 * profile's new version (the time of the change).
 */
public final class ProfileModule extends DefaultModule {

    static final String NS = "http://akey.im/protocol/xmpp/iq/userpublicinfo";

    private final Accounts accounts;

    public ProfileModule(Accounts accounts) {
        this.accounts = accounts;
    }

    @Override
    public String getName() {
        return "profile";
    }

    @Override
    public String getVersion() {
        return "1";
    }

    @Override
    protected void addHandlerDictionaries(List<HandlerDictionary> dictionaries) {
        dictionaries.add(new NamespaceHandlerDictionary(NS, new ProtoIqHandler("userpublicinfo", NS) {
            MessageLite answer(Entity user, byte[] req) throws Exception {
                return set(user.getNode(), Akeychat.UserPublicSetRequest.parseFrom(req));
            }
        }));
    }

    private Akeychat.UserPublicSetResponse set(String username, Akeychat.UserPublicSetRequest r) {
        Accounts.Account a = accounts.find(username);
        Akeychat.UserPublicSetResponse.Builder b = Akeychat.UserPublicSetResponse.newBuilder();
        if (a == null) {
            return b.setResult(Akeychat.OpBaseResult.newBuilder().setReturnCode(1).setDescription("no such user")).build();
        }
        if (r.hasNickname()) a.nickname = r.getNickname();
        return b.setResult(Akeychat.OpBaseResult.newBuilder().setReturnCode(0).setDescription("ok"))
                .setVersioncode(System.currentTimeMillis()).build();
    }
}
