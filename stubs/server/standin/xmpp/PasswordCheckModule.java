package standin.xmpp;

import com.asim.protobuf.Akeychat;
import java.security.SecureRandom;
import standin.Accounts;

/**
 * Stands in for the chat server's check of the signed-in user's own password, which the app asks
 * before a sensitive change (CheckPasswordIQ: checkpassword, a PasswordCheckRequest): the right
 * password (as typed or as the app's MD5 of it) is answered with an operation token, a wrong one
 * is refused.
 */
public final class PasswordCheckModule extends StandInModule {
    public static final String NS = "http://akey.im/protocol/xmpp/iq/checkpassword";

    private final Accounts accounts;
    private final SecureRandom random = new SecureRandom();

    public PasswordCheckModule(Accounts accounts) {
        super("password check");
        this.accounts = accounts;
        answers.on("checkpassword", NS, (account, req, s) -> {
            String password = Akeychat.PasswordCheckRequest.parseFrom(req).getPassword();
            Akeychat.PasswordCheckResponse.Builder r = Akeychat.PasswordCheckResponse.newBuilder();
            if (accounts.check(account, password)) {
                r.setResult(AccountSyncModule.ok()).setOpToken(Long.toHexString(random.nextLong()));
            } else {
                r.setResult(AccountSyncModule.error(4201, "wrong password"));
            }
            return r.build().toByteArray();
        });
    }
}
