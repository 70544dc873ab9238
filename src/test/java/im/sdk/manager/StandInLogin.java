package im.sdk.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.AKCDiscoverInstance;
import ak.im.module.Server;
import android.os.Looper;
import codec.Md5Util;
import com.google.gson.JsonParser;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import standin.Accounts;
import standin.xmpp.XmppStandIn;

/**
 * alice on the stand-in chat server, started here on 127.0.0.1: her account as an earlier login
 * left it on the device (SignedInAccount, with bob as her friend), then the app's own login
 * (ConnectionManager, the app's SASL mechanism) connecting her to the server, as it does when the
 * app comes back. Done when the connection is up and logged in.
 */
public final class StandInLogin {
    public static final String DOMAIN = "standin.test";
    public static final String ALICE = "alice@" + DOMAIN;
    public static final String BOB = "bob@" + DOMAIN;

    private StandInLogin() {
    }

    public static XmppStandIn aliceLoggedIn() throws Exception {
        XmppStandIn chat = XmppStandIn.start("127.0.0.1", 0, DOMAIN, Accounts.seeded());
        SignedInAccount.logIn(DOMAIN);
        // what discovery left: the node's answer cached under the server id, and the server
        AKCDiscoverInstance found = new AKCDiscoverInstance();
        found.load(JsonParser.parseString("{\"server_id\":\"standin\",\"network_type\":\"public\","
                + "\"server_name\":\"Stand-in\",\"overload\":false,\"location\":\"CN\",\"server_net_info\":"
                + "[{\"node_id\":\"a1\",\"public_ip\":\"127.0.0.1\",\"location\":\"CN\"}]}").getAsJsonObject());
        found.setSearchKey("standin");
        found.save();
        AKCDiscoverManager.Companion.getInstance().setLastServerSearchKey("standin");
        AppConfigManager cfg = AppConfigManager.getInstance();
        cfg.setAndSaveServerInfo(Server.loads("{\"xmppDomain\":\"" + DOMAIN + "\",\"xmppIP\":\"127.0.0.1\",\"xmppPort\":"
                + chat.port() + ",\"appSrvHost\":\"127.0.0.1\",\"enterpriseId\":\"standin\",\"enterpriseName\":\"Stand-in\"}"));
        cfg.setCountryDate("86", "China", "CN");
        cfg.setLoginCategory(2);
        cfg.setLoginKey("alice");
        cfg.setPassword(Md5Util.MD5Encode("alice-pass"));
        assertTrue("alice's login failed", ConnectionManager.Companion.getInstance().login(false));
        return chat;
    }

    public static void logOut(XmppStandIn chat) {
        ConnectionManager.Companion.getInstance().destroy(false);
        chat.stop();
    }

    /** Runs the main looper until done holds (30 s at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue("not reached in time", done.getAsBoolean());
    }
}
