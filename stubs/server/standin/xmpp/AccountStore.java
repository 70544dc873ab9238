package standin.xmpp;

import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.authorization.AccountCreationException;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.UserAuthorization;

import standin.Accounts;

/**
 * Stands in for the chat server's view of the account database: Vysper asks it whether an
 * address is an account (message routing, offline messages) and checks SASL PLAIN (a plain
 * XMPP client, e.g. a second test client) against it; both from standin.Accounts.
 */
final class AccountStore implements AccountManagement, UserAuthorization {

    private final Accounts accounts;
    private final String domain;

    AccountStore(Accounts accounts, String domain) {
        this.accounts = accounts;
        this.domain = domain;
    }

    public void addUser(Entity username, String password) throws AccountCreationException {
        if (accounts.add(username.getNode(), password, "", username.getNode()) == null) {
            throw new AccountCreationException("account exists: " + username);
        }
    }

    public void changePassword(Entity username, String password) throws AccountCreationException {
        Accounts.Account a = accounts.find(username.getNode());
        if (a == null) throw new AccountCreationException("no account " + username);
        a.password = password;
    }

    public boolean verifyAccountExists(Entity jid) {
        return domain.equals(jid.getDomain()) && accounts.find(jid.getNode()) != null;
    }

    public boolean verifyCredentials(Entity jid, String passwordCleartext, Object credentials) {
        return domain.equals(jid.getDomain()) && accounts.check(jid.getNode(), passwordCleartext);
    }

    public boolean verifyCredentials(String username, String passwordCleartext, Object credentials) {
        int at = username.indexOf('@');
        return verifyCredentials(new org.apache.vysper.xmpp.addressing.EntityImpl(
                at < 0 ? username : username.substring(0, at), at < 0 ? domain : username.substring(at + 1), null),
                passwordCleartext, credentials);
    }
}
