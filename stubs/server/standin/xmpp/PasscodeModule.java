package standin.xmpp;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;


import com.asim.protobuf.Akeychat;
import com.google.protobuf.ByteString;

/**
 * Stands in for the chat server's security code (passcode) IQs as the app sends them
 * (im/sdk/manager/UserManager setupPasscode and authenticateMfa; app/smack/Passcode*IQ): the setup
 * challenge hands out a salt and the key derivation's parameters, the setup keeps the key the app
 * derived from the code (Base64); the auth challenge hands out a random challenge with the same
 * salt, and the verify checks the proof, the hex HMAC-SHA256 of the challenge under the kept key,
 * answering a token; the delete drops the code. The key is derived on the app's side only.
 */
public final class PasscodeModule extends StandInModule {

    private static final String NS = "http://akey.im/protocol/xmpp/iq/";
    private static final String KDF = "{\"opslimit\":2,\"memlimit\":67108864,\"parallelism\":1,\"version\":19}";

    private final SecureRandom random = new SecureRandom();
    /** Each account's salt, and its kept key once set. */
    private final Map<String, byte[]> salts = new ConcurrentHashMap<>(), keys = new ConcurrentHashMap<>();
    /** The open challenges by token: account and challenge; and the tokens of verified codes. */
    private final Map<String, Object[]> challenges = new ConcurrentHashMap<>();
    private final Map<String, String> verified = new ConcurrentHashMap<>();

    public PasscodeModule() {
        super("stand-in security code");
        answers.on("passcode_setup_challenge", NS + "passcode_setup_challenge", (account, req, s) ->
                        Akeychat.PasscodeSetupChallengeResponse.newBuilder().setResult(AccountSyncModule.ok())
                                .setSalt(ByteString.copyFrom(salt(account))).setKdfParams(KDF).setToken(token(account, null)).build().toByteArray())
                .on("passcode_setup", NS + "passcode_setup", (account, req, s) -> {
                    Akeychat.PasscodeSetup r = Akeychat.PasscodeSetup.parseFrom(req);
                    Object[] open = challenges.remove(r.getToken());
                    if (open == null || !account.equals(open[0])) {
                        return Akeychat.PasscodeSetupResponse.newBuilder().setResult(AccountSyncModule.error(1, "no such setup")).build().toByteArray();
                    }
                    keys.put(account, Base64.getDecoder().decode(r.getPasscodeHash().trim()));
                    return Akeychat.PasscodeSetupResponse.newBuilder().setResult(AccountSyncModule.ok()).build().toByteArray();
                })
                .on("passcode_auth_challenge", NS + "passcode_auth_challenge", (account, req, s) -> {
                    if (!keys.containsKey(account)) {
                        return Akeychat.PasscodeAuthChallengeResponse.newBuilder().setResult(AccountSyncModule.error(1, "no security code set")).build().toByteArray();
                    }
                    byte[] challenge = new byte[32];
                    random.nextBytes(challenge);
                    return Akeychat.PasscodeAuthChallengeResponse.newBuilder().setResult(AccountSyncModule.ok())
                            .setChallenge(ByteString.copyFrom(challenge)).setSalt(ByteString.copyFrom(salt(account)))
                            .setKdfParams(KDF).setToken(token(account, challenge)).build().toByteArray();
                })
                .on("passcode_verify", NS + "passcode_verify", (account, req, s) -> {
                    Akeychat.PasscodeVerify r = Akeychat.PasscodeVerify.parseFrom(req);
                    Object[] open = challenges.remove(r.getToken());
                    Akeychat.PasscodeVerifyResponse.Builder b = Akeychat.PasscodeVerifyResponse.newBuilder();
                    if (open == null || !account.equals(open[0]) || open[1] == null || !keys.containsKey(account)
                            || !hmac((byte[]) open[1], keys.get(account)).equals(r.getProof())) {
                        return b.setResult(AccountSyncModule.error(1, "wrong security code")).build().toByteArray();
                    }
                    String token = UUID.randomUUID().toString();
                    verified.put(token, account);
                    return b.setResult(AccountSyncModule.ok()).setToken(token).build().toByteArray();
                })
                .on("passcode_delete", NS + "passcode_delete", (account, req, s) -> {
                    boolean ok = account.equals(verified.remove(Akeychat.PasscodeDelete.parseFrom(req).getToken()));
                    if (ok) keys.remove(account);
                    return Akeychat.PasscodeDeleteResponse.newBuilder()
                            .setResult(ok ? AccountSyncModule.ok() : AccountSyncModule.error(1, "not verified")).build().toByteArray();
                });
    }

    /** Whether the account has a security code set. */
    public boolean isSet(String account) {
        return keys.containsKey(account);
    }

    private byte[] salt(String account) {
        return salts.computeIfAbsent(account, a -> {
            byte[] salt = new byte[16];
            random.nextBytes(salt);
            return salt;
        });
    }

    private String token(String account, byte[] challenge) {
        String token = UUID.randomUUID().toString();
        challenges.put(token, new Object[] {account, challenge});
        return token;
    }

    private static String hmac(byte[] data, byte[] key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
