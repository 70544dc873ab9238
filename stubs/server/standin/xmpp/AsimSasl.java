package standin.xmpp;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.SASLMechanism;
import org.apache.vysper.xmpp.modules.core.sasl.AuthorizationRetriesCounter;
import org.apache.vysper.xmpp.modules.core.sasl.handler.AbstractSASLHandler;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceURIs;
import org.apache.vysper.xmpp.protocol.ResponseStanzaContainer;
import org.apache.vysper.xmpp.protocol.ResponseStanzaContainerImpl;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import com.alibaba.fastjson.JSONObject;

import standin.Accounts;

/**
 * Stands in for the server side of the app's login mechanism "ASIM-E" (what
 * app/smack/AKSASLMechanism reads): a DIGEST-MD5 exchange (RFC 2831, qop auth, md5-sess) whose
 * answer carries the app's login fields after the digest (",key=value": auth_type, resource,
 * version_code, akeyid / phonenumber, ...).
 * <ol>
 * <li>auth: the server's digest challenge (realm = the chat domain, a fresh nonce);</li>
 * <li>response: the digest is checked against the account the user name (or phone) names, with
 *     each secret it logs in with (the password, its MD5, its auth token; for a code login whose
 *     code is right, also the empty password; for a code login, also its code). A code login asking for its code gets one printed
 *     and the app's code-sent refusal (41). Wrong: a challenge
 *     {@code result="failed-notauth",errorinfo="{errorcode 9, description}"}, which the app turns
 *     into its wrong-password error. Right: a challenge with the server's proof (rspauth);</li>
 * <li>response (the app's fields again): success carrying the account data the app stores, a
 *     JSON object with username, auth_token (the app keeps it as its password and API access
 *     token) and, for a phone login, phone.</li>
 * </ol>
 * Vysper's own SASL handles only one-step mechanisms (auth), so the response step is a handler of
 * its own ({@link #responses()}).
 */
public final class AsimSasl implements SASLMechanism {

    static final String NAME = "ASIM-E";
    private static final String STATE = "standin.asim";
    /** Session attribute: the device the app logged in from (its login resource). */
    public static final String DEVICE = "standin.device";
    /** The session attribute holding the app's login fields (device name, version...). */
    public static final String FIELDS = "standin.fields";
    /** The app's code for a wrong account or password (AKSASLMechanism maps 9 to its 401). */
    static final int WRONG_PASSWORD = 9;
    /** The app's code for "a login code was sent" (its login screen then waits for the code). */
    static final int CODE_SENT = 41;

    /** Login codes sent (printed) and not yet used, by user name. */
    private final Map<String, String> loginCodes = new ConcurrentHashMap<>();
    /** The login codes sent, as "user code", oldest first (what the user's phone receives). */
    public final List<String> sent = new CopyOnWriteArrayList<>();

    private final Accounts accounts;
    private final SecureRandom random = new SecureRandom();

    public AsimSasl(Accounts accounts) {
        this.accounts = accounts;
    }

    /** One exchange in one session. */
    private static final class Exchange {
        String nonce;
        String rspauth;
        Accounts.Account account;
        Map<String, String> fields;
    }

    public String getName() {
        return NAME;
    }

    public Stanza started(SessionContext sessionContext, SessionStateHolder sessionStateHolder, Stanza authStanza) {
        Exchange ex = new Exchange();
        byte[] n = new byte[16];
        random.nextBytes(n);
        ex.nonce = Base64.getEncoder().encodeToString(n);
        sessionContext.putAttribute(STATE, ex);
        String realm = sessionContext.getServerJID().getDomain();
        return challenge("realm=\"" + realm + "\",nonce=\"" + ex.nonce
                + "\",qop=\"auth\",charset=utf-8,algorithm=md5-sess");
    }

    /** The dictionary holding the response step, added to the server after Vysper's SASL one. */
    public static NamespaceHandlerDictionary responses() {
        return new NamespaceHandlerDictionary(NamespaceURIs.URN_IETF_PARAMS_XML_NS_XMPP_SASL, new ResponseHandler());
    }

    /** The client's &lt;response/&gt; in an ASIM-E exchange. */
    static final class ResponseHandler extends AbstractSASLHandler {
        public String getName() {
            return "response";
        }

        public boolean isSessionRequired() {
            return true;
        }

        @Override
        protected ResponseStanzaContainer executeWorker(Stanza stanza, SessionContext sessionContext,
                SessionStateHolder sessionStateHolder) {
            Object ex = sessionContext.getAttribute(STATE);
            AsimSasl mechanism = null;
            for (SASLMechanism m : sessionContext.getServerRuntimeContext().getServerFeatures().getAuthenticationMethods()) {
                if (m instanceof AsimSasl) mechanism = (AsimSasl) m;
            }
            if (!(ex instanceof Exchange) || mechanism == null) {
                return respondSASLFailure();
            }
            List<XMLText> texts = stanza.getInnerTexts();
            String text = texts == null || texts.isEmpty() ? "" : texts.get(0).getText().trim();
            String answer = text.isEmpty() || "=".equals(text) ? ""
                    : new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
            return new ResponseStanzaContainerImpl(
                    mechanism.respond((Exchange) ex, answer, sessionContext, sessionStateHolder));
        }
    }

    private Stanza respond(Exchange ex, String answer, SessionContext session, SessionStateHolder state) {
        String domain = session.getServerJID().getDomain();
        if (ex.rspauth == null) {
            Map<String, String> f = directives(answer);
            String user = f.get("username");
            Accounts.Account a = accounts.find(user);
            if (a == null && f.containsKey("ccc")) {
                // a phone login: the account's phone is the full number (country code first)
                a = accounts.find(f.get("ccc") + (f.containsKey("nn") ? f.get("nn") : user));
            }
            String authType = f.get("auth_type");
            boolean byCode = authType != null && authType.endsWith("_code");
            String verifyCode = f.getOrDefault("verify_code", "");
            String sendCode = f.get("send_code");
            if (a != null && byCode && verifyCode.isEmpty() && ("send".equals(sendCode) || "reset".equals(sendCode))) {
                // a code login asking for its code: no message can be sent from here, so it is printed
                String code = String.format("%06d", random.nextInt(1_000_000));
                loginCodes.put(a.username, code);
                sent.add(a.username + " " + code);
                System.out.println("[xmpp] login code for " + a.username + ": " + code);
                session.putAttribute(STATE, null);
                return error("failed-notauth", CODE_SENT, "verification code sent");
            }
            boolean codeOk = a != null && byCode && !verifyCode.isEmpty() && verifyCode.equals(loginCodes.get(a.username));
            String secret = a == null || (byCode && !verifyCode.isEmpty() && !codeOk) ? null
                    : matchingSecret(a, f, ex.nonce, domain, byCode ? loginCodes.get(a.username) : null, codeOk);
            if (secret != null && byCode) {
                loginCodes.remove(a.username);
            }
            if (secret == null) {
                System.out.println("[xmpp] login refused for " + user + " (auth_type " + f.get("auth_type") + ")");
                session.putAttribute(STATE, null);
                return error("failed-notauth", WRONG_PASSWORD, "wrong account or password");
            }
            ex.account = a;
            ex.fields = f;
            ex.rspauth = digest(secret, f, ":" + f.get("digest-uri"));
            return challenge("rspauth=" + ex.rspauth);
        }
        // the app's fields again, after it checked the server's proof: the login is done
        Accounts.Account a = ex.account;
        session.putAttribute(STATE, null);
        JSONObject data = new JSONObject(new LinkedHashMap<>());
        data.put("username", a.username);
        String authType = ex.fields.get("auth_type");
        if (authType != null && authType.startsWith("phone") && !a.phone.isEmpty()) {
            data.put("phone", a.phone);
        }
        data.put("auth_token", accounts.issueToken(a));
        session.setInitiatingEntity(new EntityImpl(a.username, domain, null));
        session.putAttribute(DEVICE, ex.fields.get("resource"));
        session.putAttribute(FIELDS, ex.fields);
        SessionConflict.endOthers(session, a.username, ex.fields.get("resource"));
        state.setState(SessionState.AUTHENTICATED);
        AuthorizationRetriesCounter.removeFromSession(session);
        System.out.println("[xmpp] login " + a.username + "@" + domain + " resource " + ex.fields.get("resource")
                + " (auth_type " + authType + ", " + ex.fields.get("loginScene") + ")");
        return new StanzaBuilder("success", NamespaceURIs.URN_IETF_PARAMS_XML_NS_XMPP_SASL)
                .addText(Base64.getEncoder().encodeToString(data.toJSONString().getBytes(StandardCharsets.UTF_8)))
                .build();
    }

    /** The secret of the account the digest was made with, or null when none fits. */
    private String matchingSecret(Accounts.Account a, Map<String, String> f, String nonce, String domain,
            String pendingCode, boolean codeChecked) {
        if (!nonce.equals(f.get("nonce")) || !domain.equals(f.get("realm"))
                || !("xmpp/" + domain).equals(f.get("digest-uri")) || !"auth".equals(f.get("qop"))
                || f.get("cnonce") == null || f.get("nc") == null || f.get("response") == null) {
            return null;
        }
        List<String> secrets = new ArrayList<>(accounts.passwordSecrets(a));
        if (pendingCode != null) {
            secrets.add(pendingCode); // a code login keyed by its code
        }
        if (codeChecked) {
            secrets.add(""); // a code login without password whose verify_code was right
        }
        for (String secret : secrets) {
            if (digest(secret, f, "AUTHENTICATE:" + f.get("digest-uri")).equalsIgnoreCase(f.get("response"))) {
                return secret;
            }
        }
        return null;
    }

    /** RFC 2831 request digest for A2 = a2, with the user name and realm the client sent. */
    private static String digest(String secret, Map<String, String> f, String a2) {
        byte[] urp = md5((f.get("username") + ":" + f.get("realm") + ":" + secret).getBytes(StandardCharsets.UTF_8));
        String tail = ":" + f.get("nonce") + ":" + f.get("cnonce") + (f.containsKey("authzid") ? ":" + f.get("authzid") : "");
        byte[] tailBytes = tail.getBytes(StandardCharsets.UTF_8);
        byte[] a1 = new byte[urp.length + tailBytes.length];
        System.arraycopy(urp, 0, a1, 0, urp.length);
        System.arraycopy(tailBytes, 0, a1, urp.length, tailBytes.length);
        String hexA1 = Accounts.md5Hex(a1);
        String hexA2 = Accounts.md5Hex(a2.getBytes(StandardCharsets.UTF_8));
        return Accounts.md5Hex((hexA1 + ":" + f.get("nonce") + ":" + f.get("nc") + ":" + f.get("cnonce") + ":"
                + f.get("qop") + ":" + hexA2).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The answer's directives: key=value or key="value" (with backslash escapes), separated by
     * commas. A piece without '=' (a value that held a comma) is left out.
     */
    static Map<String, String> directives(String s) {
        Map<String, String> out = new LinkedHashMap<>();
        int i = 0;
        while (i < s.length()) {
            int eq = s.indexOf('=', i);
            int comma = s.indexOf(',', i);
            if (eq < 0) break;
            if (comma >= 0 && comma < eq) {
                i = comma + 1;
                continue;
            }
            String key = s.substring(i, eq).trim();
            StringBuilder v = new StringBuilder();
            int j = eq + 1;
            if (j < s.length() && s.charAt(j) == '"') {
                for (j++; j < s.length() && s.charAt(j) != '"'; j++) {
                    if (s.charAt(j) == '\\' && j + 1 < s.length()) j++;
                    v.append(s.charAt(j));
                }
                j++;
                int next = s.indexOf(',', j);
                j = next < 0 ? s.length() : next;
            } else {
                int next = s.indexOf(',', j);
                v.append(s, j, next < 0 ? s.length() : next);
                j = next < 0 ? s.length() : next;
            }
            if (!out.containsKey(key)) out.put(key, v.toString());
            i = j + 1;
        }
        return out;
    }

    private static Stanza challenge(String text) {
        return new StanzaBuilder("challenge", NamespaceURIs.URN_IETF_PARAMS_XML_NS_XMPP_SASL)
                .addText(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8))).build();
    }

    /** A refusal in the form the app parses: result, then errorinfo as the last pair. */
    private static Stanza error(String result, int code, String description) {
        JSONObject info = new JSONObject(new LinkedHashMap<>());
        info.put("errorcode", code);
        info.put("description", description);
        return challenge("result=\"" + result + "\",errorinfo=\"" + info.toJSONString() + "\"");
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }
}
