package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import app.db.ShadowSQLCipherConnection;
import app.event.LoginType;
import app.im.StringResourceIds;
import codec.Md5Util;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.StandInAccount;
import im.utils.EventBusHelper;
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

/**
 * The login through the stand-in servers (stubs/server, started here on 127.0.0.1): the server
 * chosen as discovery leaves it (StandInAccount), the account typed as the login screen stores
 * it, then the login the screen's presenter posts. A wrong password ends in the app's own login error;
 * alice's password logs her in (the app's SASL mechanism against the server's accounts) and the
 * first sync leads to MainActivity, with her friend bob in her contacts, shown online once he
 * logs in from a second client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class StandInLoginTest {
    private StandInAccount account;

    @Before
    public void serverChosen() throws Exception {
        account = StandInAccount.start().chooseServer();
    }

    @After
    public void stop() {
        account.stop();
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
                .setXmppDomain("standin.test").setHost("127.0.0.1").setPort(account.servers.chat.port())
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .addEnabledSaslMechanism("PLAIN").build());
        try {
            bob.connect().login("bob", "bob-pass");
            await(() -> !offline.equals(UserManager.getInstance().getAvailablePlatform("bob@standin.test")));
        } finally {
            bob.disconnect();
        }
    }
}
