package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import ak.im.module.AKCDiscoverInstance;
import ak.im.module.EnterpriseInfo;
import ak.im.module.Server;
import ak.im.service.AKCoreService;
import android.content.Intent;
import android.os.Looper;
import app.db.ShadowSQLCipherConnection;
import app.event.LoginType;
import app.im.AppContextHolder;
import app.im.StringResourceIds;
import codec.Md5Util;
import com.google.gson.JsonParser;
import im.sdk.manager.AKCDiscoverManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.EnterpriseManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.ConnectionManager;
import im.utils.EventBusHelper;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.Accounts;
import standin.xmpp.XmppStandIn;

/**
 * The login through the stand-in chat server (stubs/server, started here on 127.0.0.1): the
 * server chosen as discovery leaves it, the account typed as the login screen stores it, then
 * the login the screen's presenter posts. A wrong password ends in the app's own login error;
 * alice's password logs her in (the app's SASL mechanism against the server's accounts) and the
 * first sync leads to MainActivity, with her friend bob in her contacts, shown online once he
 * logs in from a second client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class StandInLoginTest {
    private XmppStandIn chat;

    @Before
    public void serverChosen() throws Exception {
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        Field f = AppConfigManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        chat = XmppStandIn.start("127.0.0.1", 0, "standin.test", Accounts.seeded());

        // what discovery leaves: the node's answer cached under the server id, and the server
        AKCDiscoverInstance found = new AKCDiscoverInstance();
        found.load(JsonParser.parseString("{\"server_id\":\"standin\",\"network_type\":\"public\","
                + "\"server_name\":\"Stand-in\",\"overload\":false,\"location\":\"CN\",\"server_net_info\":"
                + "[{\"node_id\":\"a1\",\"public_ip\":\"127.0.0.1\",\"location\":\"CN\"}],"
                + "\"geo\":\"CN\",\"nodeId\":\"a1\",\"deviceIp\":\"127.0.0.1\"}").getAsJsonObject());
        found.setSearchKey("standin");
        found.save();
        AKCDiscoverManager.Companion.getInstance().setLastServerSearchKey("standin");
        int apiClosed; // the API server is another stand-in's; nothing listens here
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            apiClosed = s.getLocalPort();
        }
        AppConfigManager cfg = AppConfigManager.getInstance();
        Server server = Server.loads("{\"xmppDomain\":\"standin.test\",\"xmppIP\":\"127.0.0.1\",\"xmppPort\":"
                + chat.port() + ",\"appSrvHost\":\"127.0.0.1\",\"appSrvPort\":" + apiClosed + ",\"enterpriseId\":\"standin\",\"enterpriseName\":\"Stand-in\"}");
        EnterpriseInfo chosen = EnterpriseManager.getInstance().parseEnterpriseInfo(server); // as the chooser keeps it
        chosen.discoverServerIP = "127.0.0.1";
        EnterpriseManager.getInstance().chooseEnterprise(chosen);
        cfg.setAndSaveServerInfo(server);
        cfg.setCountryDate("86", "China", "CN");
        Robolectric.buildService(AKCoreService.class).create();
        // a user who agreed to the privacy terms at an earlier start
        RuntimeEnvironment.getApplication().getSharedPreferences("agree_privacy", 0).edit()
                .putBoolean("agree_privacy", true).commit();
        AKApplication.privacyState = -1;
    }

    @After
    public void stop() {
        ConnectionManager.Companion.getInstance().destroy(false);
        chat.stop();
        AKCoreService.isCreated = false;
        AKApplication.privacyState = -1;
    }

    /** What the presenter stores for a user + password login before it posts the login. */
    private static void typed(String user, String password) {
        AppConfigManager cfg = AppConfigManager.getInstance();
        cfg.setLoginCategory(2);
        cfg.setLoginKey(user);
        cfg.setPassword(Md5Util.MD5Encode(password));
        EventBusHelper.sendEvent(new LoginType("manual_login"));
    }

    @Test
    public void wrongPasswordIsRefusedThenAliceLogsInToMainActivity() throws Exception {
        AKeyLauncherActivity screen = Robolectric.buildActivity(AKeyLauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        typed("alice", "not-her-password");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(401, ConnectionManager.getLoginCode());
        assertFalse(ConnectionManager.Companion.getInstance().isEffective());
        assertTrue(AKeyLauncherActivityTest.texts(ShadowDialog.getLatestDialog()), AKeyLauncherActivityTest.texts(ShadowDialog.getLatestDialog()).length() > 1);
        ShadowDialog.getLatestDialog().dismiss();

        typed("alice", "alice-pass");
        await(() -> ConnectionManager.Companion.getInstance().isEffective());
        assertEquals("alice", AppConfigManager.getInstance().getUsername());
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNotNull(screen);

        // bob, her friend on the server, is in her contacts; he logs in from another client
        assertNotNull(UserManager.getInstance().getContacterByUserName("bob"));
        String offline = screen.getString(StringResourceIds.offline);
        assertEquals(offline, UserManager.getInstance().getAvailablePlatform("bob@standin.test"));
        XMPPTCPConnection bob = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("standin.test").setHost("127.0.0.1").setPort(chat.port())
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .addEnabledSaslMechanism("PLAIN").build());
        try {
            bob.connect().login("bob", "bob-pass");
            await(() -> !offline.equals(UserManager.getInstance().getAvailablePlatform("bob@standin.test")));
        } finally {
            bob.disconnect();
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue("not reached in time", done.getAsBoolean());
    }
}
