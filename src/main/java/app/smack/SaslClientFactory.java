/*
 * Supplies a DIGEST-MD5 client for the SASL layer. getClient builds a fresh DigestMd5Client on
 * every call. Its evaluateChallenge is a two-step state machine. The first call parses the
 * server's challenge, asks the callback handler for user name, password and realm, returns the
 * digest response, and stores HEX(H(A1)), nonce and cnonce. The second call uses those stored
 * values to verify the server's rspauth and marks the exchange complete. Any further call throws,
 * and no security layer is offered, so wrap and unwrap always fail.
 */
package app.smack;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Creates the SASL client that answers the server's digest challenge (DIGEST-MD5, RFC 2831, qop
 * "auth"): the first challenge is answered with username, realm, nonce, cnonce and the response
 * hash; the second one carries the server's rspauth, which is checked against the expected value.
 */
class SaslClientFactory {

    /**
     * Holds only a static entry point and the nested client, so it is never instantiated.
     */
    private SaslClientFactory() {
    }

    /**
     * @param authorizationId identity to act as; sent as authzid only when it differs from the
     *                        user name the handler supplies
     * @param protocol        service name of the digest-uri, e.g. "xmpp"
     * @param serverName      host of the digest-uri
     * @param props           mechanism properties (none are read)
     * @param cbh             supplies user name, password and realm
     */
    static SaslClientMechanism getClient(String authorizationId, String protocol, String serverName,
                                         Map<String, String> props, AuthCallbackHandler cbh) {
        return new DigestMd5Client(authorizationId, protocol, serverName, cbh);
    }

    static final class DigestMd5Client implements SaslClientMechanism {
        /**
         * Each client sends exactly one response per nonce, so the nonce count stays at 1, written
         * as eight hex digits.
         */
        private static final String NC = "00000001";
        private static final String QOP_AUTH = "auth";
        /**
         * Digests are written in lowercase hex; the rspauth check ignores case, so an uppercase
         * server value still matches.
         */
        private static final char[] HEX = "0123456789abcdef".toCharArray();

        private final String authorizationId;
        private final String digestUri;
        private final AuthCallbackHandler cbh;

        private boolean responseSent;
        private boolean complete;
        /** HEX(H(A1)) and the values bound into it, kept to check the server's rspauth. */
        private String hexA1;
        private String nonce;
        private String cnonce;

        DigestMd5Client(String authorizationId, String protocol, String serverName, AuthCallbackHandler cbh) {
            this.authorizationId = authorizationId;
            // Example: protocol xmpp and server host h give the digest-uri xmpp/h.
            this.digestUri = protocol + "/" + serverName;
            this.cbh = cbh;
        }

        @Override
        public String getMechanismName() {
            return "DIGEST-MD5";
        }

        @Override
        public Object getNegotiatedProperty(String propName) {
            // Answers only after the rspauth check has passed; the qop property then reports auth,
            // and every other name reports null.
            if (!complete) {
                throw new IllegalStateException("DIGEST-MD5 exchange not complete");
            }
            return "javax.security.sasl.qop".equals(propName) ? QOP_AUTH : null;
        }

        @Override
        public boolean hasInitialResponse() {
            return false;
        }

        @Override
        public byte[] evaluateChallenge(byte[] challenge) throws SaslException {
            if (complete) {
                throw new SaslException("DIGEST-MD5 exchange already complete");
            }
            // responseSent flips only after a response was built, so if the first challenge is
            // refused, the next call is treated as a first challenge again.
            if (!responseSent) {
                byte[] response = answerDigestChallenge(challenge);
                responseSent = true;
                return response;
            }
            // If the rspauth check throws, complete stays false and a later call runs the check
            // again.
            checkResponseAuth(challenge);
            complete = true;
            return new byte[0];
        }

        private byte[] answerDigestChallenge(byte[] challenge) throws SaslException {
            SaslTokenReader reader = new SaslTokenReader(challenge);
            reader.parse();
            List<String> realms = new ArrayList<>();
            String qopOptions = null;
            String algorithm = null;
            boolean utf8 = false;
            // Cleared first so that the duplicate-nonce check counts only this challenge.
            nonce = null;
            // For each directive, getJid holds its name and getName its value, as the comparisons
            // below show. Realms accumulate, a second nonce is refused, and a later qop, charset
            // or algorithm replaces an earlier one.
            for (Iterator<BotInfoHolder> it = reader.getDirectives(); it.hasNext(); ) {
                BotInfoHolder d = it.next();
                String name = d.getJid();
                if ("realm".equals(name)) {
                    realms.add(d.getName());
                } else if ("nonce".equals(name)) {
                    if (nonce != null) {
                        throw new SaslException("More than one nonce in the challenge");
                    }
                    nonce = d.getName();
                } else if ("qop".equals(name)) {
                    qopOptions = d.getName();
                } else if ("charset".equals(name)) {
                    utf8 = "utf-8".equalsIgnoreCase(d.getName());
                } else if ("algorithm".equals(name)) {
                    algorithm = d.getName();
                }
            }
            if (nonce == null) {
                throw new SaslException("Missing nonce in the challenge");
            }
            // A challenge without an algorithm directive is accepted; one with any value but
            // md5-sess (in any case) is refused.
            if (algorithm != null && !"md5-sess".equalsIgnoreCase(algorithm)) {
                throw new SaslException("Unsupported digest algorithm: " + algorithm);
            }
            // A missing qop directive is accepted; when present, it must list auth among its
            // comma-separated options.
            if (qopOptions != null && !offersAuth(qopOptions)) {
                throw new SaslException("Server offers no qop=auth: " + qopOptions);
            }

            NameCallback nameCallback = new NameCallback("user name: ");
            PasswordCallback passwordCallback = new PasswordCallback("password: ", false);
            IQMarker realmCallback;
            // Several realms become a choice defaulting to the first; exactly one non-empty realm
            // becomes a default; no realm, or a single empty one, leaves the handler without a
            // default.
            if (realms.size() > 1) {
                realmCallback = new RealmChoiceCallback(realms.toArray(new String[0]), 0);
            } else if (realms.size() == 1 && !realms.get(0).isEmpty()) {
                realmCallback = new RealmCallback("realm: ", realms.get(0));
            } else {
                realmCallback = new RealmCallback("realm: ");
            }
            try {
                cbh.handle(new IQMarker[]{nameCallback, passwordCallback, realmCallback});
            } catch (IOException | UnsupportedCallbackException e) {
                throw new SaslException("Cannot get the credentials", e);
            }
            String username = nameCallback.getName();
            char[] password = passwordCallback.getPassword();
            passwordCallback.clearPassword();
            if (username == null || password == null) {
                throw new SaslException("No user name or password");
            }
            String realm;
            if (realmCallback instanceof RealmChoiceCallback) {
                RealmChoiceCallback choice = (RealmChoiceCallback) realmCallback;
                // The default choice, index 0, is always used, so the realm is the first one the
                // server listed.
                realm = choice.getChoices()[choice.getDefaultChoice()];
            } else {
                RealmCallback rc = (RealmCallback) realmCallback;
                // The handler's answer wins; without one the offered realm is used, and without
                // that the empty string.
                realm = rc.getText() != null ? rc.getText() : (rc.getDefaultText() != null ? rc.getDefaultText() : "");
            }
            // Example: authorizationId u with handler user name u gives no authzid; with user name
            // v, u is sent as authzid.
            String authzid = authorizationId != null && !authorizationId.isEmpty() && !authorizationId.equals(username)
                    ? authorizationId : null;

            byte[] random = new byte[16];
            new SecureRandom().nextBytes(random);
            // 16 random bytes give a 32-character cnonce.
            cnonce = hex(random);

            String charsetName = utf8 ? "UTF-8" : "ISO-8859-1";
            // User name, realm and password are encoded as UTF-8 only when the server announced
            // charset utf-8, and as ISO-8859-1 otherwise.
            byte[] userRealmPass = join(bytes(username + ":" + realm + ":", charsetName),
                    bytes(new String(password), charsetName));
            // Zeroes the handler's password array once its text has been encoded.
            java.util.Arrays.fill(password, '\000');
            String a1Tail = ":" + nonce + ":" + cnonce + (authzid != null ? ":" + authzid : "");
            // A1 starts with the raw 16-byte MD5 of user:realm:password, not its hex form,
            // followed by :nonce:cnonce and, if present, :authzid.
            hexA1 = hex(md5(join(md5(userRealmPass), bytes(a1Tail, "UTF-8"))));
            // A2 for the client response is AUTHENTICATE:digest-uri; the server's proof in
            // checkResponseAuth uses :digest-uri instead.
            String response = requestDigest("AUTHENTICATE:" + digestUri);

            StringBuilder sb = new StringBuilder();
            // charset is echoed only when the server offered utf-8.
            if (utf8) {
                sb.append("charset=utf-8,");
            }
            sb.append("username=").append(quote(username));
            sb.append(",realm=").append(quote(realm));
            sb.append(",nonce=").append(quote(nonce));
            sb.append(",cnonce=").append(quote(cnonce));
            sb.append(",nc=").append(NC);
            sb.append(",qop=").append(QOP_AUTH);
            sb.append(",digest-uri=").append(quote(digestUri));
            // nc, qop and response are tokens and go unquoted; the other values are quoted
            // strings.
            sb.append(",response=").append(response);
            if (authzid != null) {
                sb.append(",authzid=").append(quote(authzid));
            }
            return bytes(sb.toString(), charsetName);
        }

        /** The rspauth the server must send: the request digest with A2 = ":" digest-uri. */
        private void checkResponseAuth(byte[] challenge) throws SaslException {
            String rspauth = new SaslResponseAuthParser(challenge).getResponseValue();
            if (rspauth == null) {
                throw new SaslException("Missing response-auth directive.");
            }
            // requestDigest depends on hexA1, nonce and cnonce stored by the first step, so this
            // check only has a meaning after that step has run.
            if (!requestDigest(":" + digestUri).equalsIgnoreCase(rspauth)) {
                throw new SaslException("Server proof (rspauth) does not match");
            }
        }

        /** HEX(KD(HEX(H(A1)), nonce:nc:cnonce:qop:HEX(H(A2)))), KD(k, s) = H(k:s). */
        private String requestDigest(String a2) throws SaslException {
            // Example: for the client response a2 is AUTHENTICATE:xmpp/h, and its MD5 in hex
            // becomes the last field of the KD input.
            String hexA2 = hex(md5(bytes(a2, "UTF-8")));
            String kd = hexA1 + ":" + nonce + ":" + NC + ":" + cnonce + ":" + QOP_AUTH + ":" + hexA2;
            return hex(md5(bytes(kd, "UTF-8")));
        }

        @Override
        public byte[] wrap(byte[] outgoing, int offset, int len) throws SaslException {
            throw new SaslException("qop=auth has no security layer to wrap");
        }

        @Override
        public byte[] unwrap(byte[] incoming, int offset, int len) throws SaslException {
            throw new SaslException("qop=auth has no security layer to unwrap");
        }

        @Override
        public boolean isComplete() {
            return complete;
        }

        @Override
        public void dispose() throws SaslException {
            // Clears the values that the response digest and the rspauth check are computed from.
            hexA1 = null;
            nonce = null;
            cnonce = null;
        }

        private static boolean offersAuth(String qopOptions) {
            // Example: "auth-int, auth" matches after trimming; "auth-conf" alone does not.
            for (String q : qopOptions.split(",")) {
                if (QOP_AUTH.equals(q.trim())) {
                    return true;
                }
            }
            return false;
        }

        private static String quote(String value) {
            // Backslashes are escaped before quotes so the added escapes are not doubled: a"b
            // becomes "a\"b".
            return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }

        private static byte[] md5(byte[] data) throws SaslException {
            try {
                return MessageDigest.getInstance("MD5").digest(data);
            } catch (NoSuchAlgorithmException e) {
                throw new SaslException("MD5 not available", e);
            }
        }

        private static byte[] bytes(String s, String charsetName) {
            try {
                return s.getBytes(charsetName);
            } catch (UnsupportedEncodingException e) {
                // UTF-8 and ISO-8859-1, the only names passed here, must be supported by every
                // Java platform.
                throw new AssertionError(e);
            }
        }

        private static byte[] join(byte[] a, byte[] b) {
            byte[] r = new byte[a.length + b.length];
            System.arraycopy(a, 0, r, 0, a.length);
            System.arraycopy(b, 0, r, a.length, b.length);
            return r;
        }

        private static String hex(byte[] data) {
            char[] out = new char[data.length * 2];
            for (int i = 0; i < data.length; i++) {
                // The mask drops the sign extension of the shifted byte: byte -1 (0xff) gives f
                // and f, and byte 10 gives 0 and a.
                out[2 * i] = HEX[(data[i] >> 4) & 0xf];
                out[2 * i + 1] = HEX[data[i] & 0xf];
            }
            return new String(out);
        }
    }
}
