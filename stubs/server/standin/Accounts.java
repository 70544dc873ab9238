package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the account database of the app's servers: the accounts that the chat server
 * (standin.xmpp) logs in and the API server signs up, shared by both. Each account has a user
 * name (the local part of its chat address), a password, a phone (the app's full login key:
 * country code and number), a nickname and a sex. A login through the chat server issues the account's
 * auth token, which the app keeps in place of the password and sends to the API as its access
 * token (checkToken). Seeded from accounts.txt beside this file.
 */
public final class Accounts {

    /** One account; the password is kept as given, the app sends its MD5 (see passwordSecrets). */
    public static final class Account {
        public final String username;
        public volatile String password;
        public volatile String phone;
        public volatile String nickname;
        /** The security phone bound with an SMS code; none unless bound. */
        public volatile String securityPhone;
        /** "Male" or "Female" (the app shows every user with one); Male unless set. */
        public volatile String sex = "Male";
        /** The avatar's addresses in the file store (original and thumbnail), once uploaded. */
        public volatile String photo, photoThumb;
        /** The DLP (confidentiality) level the server gives the account; the lowest unless set. */
        public volatile com.asim.protobuf.Akeychat.ConfidentialityLevel dlpLevel = com.asim.protobuf.Akeychat.ConfidentialityLevel.NO_CONFIDENTIAL;
        /** The user's stamps (images in the file store) the server gives the account; none unless set. */
        public volatile com.asim.protobuf.Akeychat.SignatureInfos signatures;
        /** The user's labels as the app sets them (a JSON array of strings); none unless set. */
        public volatile String label;
        /** The user's department id, group, duty and e-mail address as the app sets them; none unless set. */
        public volatile long department;
        public volatile String group, duty, email;
        /** The user's region as the app sets it (names from its region screen, space-separated); none unless set. */
        public volatile String region;
        /** Who sees the user's online status as the app sets it (userLastSeenOpt); none unless set. */
        public volatile com.asim.protobuf.Akeychat.UserLastSeenOption lastSeen;
        /** The user's ID (akeyid) as the app sets it; the user name unless set. */
        public volatile String akeyid;
        /** The account's auto-deactivation (switch and time option) as the app sets it; none unless set. */
        public volatile com.asim.protobuf.Akeychat.UserPrivateInfoSet autoCancel;
        volatile String token;
        /** When the account was made (ms) and how: "app" signed up, "oss" added by the box's owner. */
        public final long created = System.currentTimeMillis();
        public volatile String registerType = "app";

        Account(String username, String password, String phone, String nickname) {
            this.username = username;
            this.password = password;
            this.phone = phone;
            this.nickname = nickname;
        }
    }

    /** The seed file of the stand-in servers. */
    public static final Path SEED = Paths.get("stubs", "server", "standin", "accounts.txt");

    private final Map<String, Account> byName = new ConcurrentHashMap<>();
    private final Map<String, Account> byToken = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** The accounts of the seed file (alice and bob, friends, and u1004, no one's friend). */
    public static Accounts seeded() {
        try {
            return load(SEED);
        } catch (IOException e) {
            throw new IllegalStateException("no seed accounts at " + SEED.toAbsolutePath(), e);
        }
    }

    /** Accounts from a file of lines "username password phone nickname [sex]"; '#' starts a comment. */
    public static Accounts load(Path file) throws IOException {
        Accounts accounts = new Accounts();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\s+", 5);
            Account a = accounts.add(f[0], f[1], f.length > 2 ? f[2] : "", f.length > 3 ? f[3] : f[0]);
            if (a != null && f.length > 4) a.sex = f[4];
        }
        return accounts;
    }

    /** Adds an account (a sign-up); null when the user name or the phone is taken. */
    public synchronized Account add(String username, String password, String phone, String nickname) {
        if (username == null || username.isEmpty() || find(username) != null) return null;
        if (phone != null && !phone.isEmpty() && find(phone) != null) return null;
        Account a = new Account(username.toLowerCase(), password, phone == null ? "" : phone, nickname);
        byName.put(a.username, a);
        System.out.println("[accounts] added " + a.username + (a.phone.isEmpty() ? "" : " phone " + a.phone));
        return a;
    }

    /** Removes an account (cancelled by its user); it logs in no more. */
    public synchronized void remove(Account a) {
        byName.remove(a.username);
        if (a.token != null) byToken.remove(a.token);
        System.out.println("[accounts] removed " + a.username);
    }

    /** The account with this user name or phone (login key), or null. */
    public Account find(String key) {
        if (key == null || key.isEmpty()) return null;
        Account a = byName.get(key.toLowerCase());
        if (a != null) return a;
        for (Account b : byName.values()) {
            if (key.equals(b.phone)) return b;
        }
        return null;
    }

    /** All accounts, e.g. for a user search. */
    public List<Account> all() {
        return new ArrayList<>(byName.values());
    }

    /** Whether the secret is this account's password, as typed or as the app's MD5 of it. */
    public boolean check(String key, String secret) {
        Account a = find(key);
        return a != null && secret != null && passwordSecrets(a).contains(secret);
    }

    /**
     * The secrets an account logs in with: the password, its lower-case MD5 (what the app's
     * password login sends) and, once issued, its auth token.
     */
    public List<String> passwordSecrets(Account a) {
        List<String> s = new ArrayList<>();
        s.add(a.password);
        s.add(md5Hex(a.password));
        if (a.token != null) s.add(a.token);
        return s;
    }

    /** The account's auth token, made at its first login and kept while the server runs. */
    public synchronized String issueToken(Account a) {
        if (a.token == null) {
            byte[] b = new byte[16];
            random.nextBytes(b);
            a.token = hex(b);
            byToken.put(a.token, a);
        }
        return a.token;
    }

    /** The account an auth token (the app's access token) belongs to, or null. */
    public Account checkToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    public static String md5Hex(String s) {
        return md5Hex(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5Hex(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
        return sb.toString();
    }
}
