package im.sdk.manager;

import ak.application.AKApplication;
import ak.im.module.Server;
import ak.im.module.User;
import android.app.Application;
import app.db.DataBaseHelper;
import app.im.AppContextHolder;
import org.robolectric.RuntimeEnvironment;

/**
 * The state a login leaves behind, set through the calls the login makes: the chosen server and
 * user name in AppConfigManager, the account's database handed to the managers (as
 * AKConnectedListener.initDatabase does), the user's own record, the local contacts with one
 * friend (as the sync adds them) and the message workers the connection starts.
 */
public final class SignedInAccount {
    public static final String DOMAIN = "example.im";
    public static final String ME = "alice@" + DOMAIN;
    public static final String PEER = "bob@" + DOMAIN;

    private SignedInAccount() {
    }

    public static void logIn() {
        logIn(DOMAIN);
    }

    /** The same for an account of this chat domain, with bob as its friend. */
    public static void logIn(String domain) {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.getInstance().init(app);
        AppConfigManager config = AppConfigManager.getInstance();
        config.saveServerIntoRAM(Server.loads("{\"xmppDomain\":\"" + domain + "\",\"appSrvHost\":\"app." + domain + "\"}"));
        config.setUsername("alice");

        DataBaseHelper.destroy(); // the helper of an earlier test points at that test's files
        DataBaseHelper.initDBHelper(app, config.getOldUsername(), config.getUsername(), 106);
        DataBaseHelper db = DataBaseHelper.getDataBaseHelper();
        UserManager.getInstance().initDbhelper(db);
        GroupManager.getInstance().initDbHelper(db);
        NoticeManager.getInstance().init(db);
        MessageManager.getInstance().init(app, db);
        SessionManager.getInstance().init(db);
        config.initDBHelper(db);
        PrivateInfoManager.Companion.getInstance().initDbhelper(db);

        UserManager.getInstance().setUserMe(user("alice", "Alice", domain));
        UserManager.getInstance().initLocalFriends();
        UserManager.getInstance().addOneUserIntoContacters(user("bob", "Bob", domain));
        MessageManager.initWorker();
        AKApplication.setAppHadLogin(true); // as the login's local loading ends
        AKeyManager.getInstance().openSecMode(app); // security mode on, as after the passcode
    }

    private static User user(String name, String nick, String domain) {
        User u = new User();
        u.setName(name);
        u.setJID(name + "@" + domain);
        u.setNickName(nick);
        u.setmOrgName(""); // synced contacts always carry one
        return u;
    }
}
