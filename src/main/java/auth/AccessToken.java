package auth;

import ak.im.module.BaseABKey;

import java.security.SecureRandom;

import protocol.KeyPackage;
import protocol.L2Header;
import protocol.L2Package;
import protocol.L2Payload;

/**
 * The access token (Kn) the Bluetooth key grants the app. The app asks with an impact request
 * carrying a fresh random challenge; the key answers with Kn, which then travels in every package
 * the app sends until the connection is lost.
 */
public class AccessToken {
    /** Key of the challenge in the impact request. */
    public static final byte KEY_CHALLENGE = 0x01;
    /** Key of Kn in the key's answer and in the packages the app sends. */
    public static final byte KEY_TOKEN = 0x02;
    private static final int CHALLENGE_LENGTH = 16;

    private final SecureRandom random = new SecureRandom();
    private volatile byte[] kn;

    /** The L2 package that asks the key for access. */
    public L2Package createImpactRequest() {
        byte[] challenge = new byte[CHALLENGE_LENGTH];
        random.nextBytes(challenge);
        L2Payload payload = new L2Payload();
        payload.addKeyPackage(new KeyPackage(KEY_CHALLENGE, challenge));
        return new L2Package(L2Header.COMMAND_ACCESS, payload.toByteArray());
    }

    /** Takes Kn from the key's answer; false when the answer grants no access. */
    public boolean parseKn(L2Package response) {
        if (response == null || response.getHeader().getCommandId() != L2Header.COMMAND_ACCESS) {
            return false;
        }
        KeyPackage token;
        try {
            token = L2Payload.parseL2Payload(response.getPayload()).getKeyPackage(KEY_TOKEN);
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (KeyPackage.isKeyPackageValueNull(token)) {
            return false;
        }
        kn = token.getKeyValue();
        return true;
    }

    public byte[] getKn() {
        return kn;
    }

    public boolean isEffective() {
        return kn != null;
    }

    /** Whether the key has granted access on this connection. */
    public boolean accessAuthentication() {
        return isEffective();
    }

    /** Drops Kn, as when the connection is lost. */
    public void invalidation() {
        kn = null;
    }

    /** The key package that puts Kn into a package the app sends. */
    public KeyPackage createAccessTokenKeyPackage() throws BaseABKey.NotAccessException {
        byte[] token = kn;
        if (token == null) {
            throw new BaseABKey.NotAccessException("no access token");
        }
        return new KeyPackage(KEY_TOKEN, token);
    }
}
