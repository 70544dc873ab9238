package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * PLACEHOLDER (branch h-http) for the shared account store of the stand-in servers that branch
 * h-xmpp writes; the merge takes theirs. The accounts of the app's server: username, password,
 * phone, nickname; seeded with alice and bob.
 */
public class Accounts {

    /** One account. */
    public static final class Account {
        public final String username;
        public final String password;
        public final String phone;
        public final String nickname;

        Account(String username, String password, String phone, String nickname) {
            this.username = username;
            this.password = password;
            this.phone = phone;
            this.nickname = nickname;
        }
    }

    private final List<Account> all = new ArrayList<>();

    public Accounts() {
        add("alice", "alice-pw", "13800000001", "Alice");
        add("bob", "bob-pw", "13800000002", "Bob");
    }

    public synchronized Account add(String username, String password, String phone, String nickname) {
        Account a = new Account(username, password, phone, nickname);
        all.add(a);
        return a;
    }

    public synchronized Account byName(String username) {
        for (Account a : all) {
            if (a.username.equals(username)) return a;
        }
        return null;
    }

    public synchronized Account byPhone(String phone) {
        for (Account a : all) {
            if (a.phone != null && a.phone.equals(phone)) return a;
        }
        return null;
    }
}
