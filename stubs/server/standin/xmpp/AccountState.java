package standin.xmpp;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.asim.protobuf.Akeychat;
import com.google.protobuf.ByteString;

/**
 * Stands in for what the app's chat server keeps per account beside the account itself: the
 * version of each part the app syncs (public info, private info, friends, groups, ...), which a
 * handler that changes a part raises so the app's next sync fetches it, and the account's
 * end-to-end key bundle (made at its first use, in the key format of the app's crypto
 * stand-in: NIST P-256, public keys as X||Y, private keys as the 32-byte scalar).
 */
public final class AccountState {

    /** Parts of an account that the app syncs by version (the app's sync type names). */
    public static final String PUBLIC = "my_public_info", PRIVATE = "my_private_info", FRIENDS = "friends_list",
            GROUPS = "groups_list", CHANNELS = "channel_info", ROLES = "global_roles", EMOTICONS = "global_emoticon",
            SERVERS = "server_list";

    private static final int ONE_TIME_KEYS = 20;

    private final Map<String, Long> versions = new ConcurrentHashMap<>();
    private final Map<String, Akeychat.E2EKeysPrivateBundle> bundles = new ConcurrentHashMap<>();
    private final Map<String, String> trustedDevices = new ConcurrentHashMap<>();
    private final Map<String, Long> lastSeen = new ConcurrentHashMap<>();

    /** The part's version for the account; 1 until a change raises it. */
    public long version(String account, String part) {
        return versions.getOrDefault(account + "/" + part, 1L);
    }

    /** Raises the part's version after a change, so the next sync hands the part out. */
    public long changed(String account, String part) {
        return versions.merge(account + "/" + part, 2L, (old, two) -> old + 1);
    }

    /** Notes that the account was last seen now (its session ended). */
    public void seen(String account) {
        lastSeen.put(account, System.currentTimeMillis());
    }

    /** When the account was last seen (a session of it ended), 0 when never since the start. */
    public long lastSeen(String account) {
        return lastSeen.getOrDefault(account, 0L);
    }

    /** Whether the device is the account's trusted (master) one: the first it logged in from. */
    public boolean isTrustedDevice(String account, String device) {
        return device != null && device.equals(trustedDevices.computeIfAbsent(account, a -> device));
    }

    /** The trusted device revoked: the next device the account logs in from becomes it. */
    public void forgetTrustedDevice(String account, String device) {
        trustedDevices.remove(account, device);
    }

    /** The account's key bundle (private keys included, as the key bundle query hands it). */
    public Akeychat.E2EKeysPrivateBundle keyBundle(String account) {
        return bundles.computeIfAbsent(account, a -> newBundle());
    }

    /** The public half of the account's key bundle, as others see it. */
    public Akeychat.E2EKeysPublicBundle publicBundle(String account) {
        Akeychat.E2EKeysPrivateBundle b = keyBundle(account);
        Akeychat.E2EKeysPublicBundle.Builder p = Akeychat.E2EKeysPublicBundle.newBuilder()
                .setIdentityKey(Akeychat.E2EIDKeyPublic.newBuilder().setPublicKey(b.getIdentityKey().getPublicKey()))
                .setSignedKey(Akeychat.E2ESignedKeyPublic.newBuilder().setPublicKey(b.getSignedKey().getPublicKey()));
        for (Akeychat.E2EOneTimeKey k : b.getOneTimePreKeysList()) {
            p.addOneTimePreKeys(Akeychat.E2EOneTimeKeyPublic.newBuilder().setPublicKey(k.getPublicKey()));
        }
        return p.build();
    }

    private static Akeychat.E2EKeysPrivateBundle newBundle() {
        ByteString[] id = pair(), signed = pair();
        Akeychat.E2EKeysPrivateBundle.Builder b = Akeychat.E2EKeysPrivateBundle.newBuilder()
                .setIdentityKey(Akeychat.E2EIDKey.newBuilder().setPrivateKey(id[0]).setPublicKey(id[1]))
                .setSignedKey(Akeychat.E2ESignedKey.newBuilder().setPrivateKey(signed[0]).setPublicKey(signed[1]));
        for (int i = 0; i < ONE_TIME_KEYS; i++) {
            ByteString[] k = pair();
            b.addOneTimePreKeys(Akeychat.E2EOneTimeKey.newBuilder().setPrivateKey(k[0]).setPublicKey(k[1]));
        }
        return b.build();
    }

    /** A P-256 key pair: {private scalar (32 bytes), public X||Y (64 bytes)}. */
    private static ByteString[] pair() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
            g.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair kp = g.generateKeyPair();
            ECPublicKey pub = (ECPublicKey) kp.getPublic();
            byte[] xy = new byte[64];
            fixed(pub.getW().getAffineX(), xy, 0);
            fixed(pub.getW().getAffineY(), xy, 32);
            byte[] s = new byte[32];
            fixed(((ECPrivateKey) kp.getPrivate()).getS(), s, 0);
            return new ByteString[]{ByteString.copyFrom(s), ByteString.copyFrom(xy)};
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void fixed(BigInteger v, byte[] out, int at) {
        byte[] b = v.toByteArray();
        int n = Math.min(b.length, 32);
        System.arraycopy(b, b.length - n, out, at + 32 - n, n);
    }
}
