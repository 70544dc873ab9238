package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import ak.im.module.AKCDiscoverInstance;
import ak.im.module.EnterpriseInfo;
import ak.im.module.Server;
import ak.im.service.AKCoreService;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;
import app.db.ShadowSQLCipherConnection;
import app.event.LoginType;
import app.im.AppContextHolder;
import app.im.R;
import app.smack.AKSASLMechanism;
import codec.Md5Util;
import com.google.gson.JsonParser;
import im.sdk.manager.AKCDiscoverManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.EnterpriseManager;
import im.utils.EventBusHelper;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServers;

/**
 * Account jobs through the stand-in servers (chat and app service on 127.0.0.1), the server
 * chosen and the account typed as StandInLoginTest does: an account taken over by a login on
 * another device, and a forgotten password reset with the code the server sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class StandInAccountTest {
    private static StandInServers servers;

    @BeforeClass
    public static void trustedServers() throws Exception {
        servers = StandInServers.start();
        servers.tls.trustInThisJvm();
    }

    @AfterClass
    public static void stopServers() {
        servers.stop();
    }

    @Before
    public void serverChosen() throws Exception {
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        Field f = AppConfigManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        AKCDiscoverInstance found = new AKCDiscoverInstance();
        found.load(JsonParser.parseString("{\"server_id\":\"standin\",\"network_type\":\"public\","
                + "\"server_name\":\"Stand-in\",\"overload\":false,\"location\":\"CN\",\"server_net_info\":"
                + "[{\"node_id\":\"a1\",\"public_ip\":\"127.0.0.1\",\"location\":\"CN\"}],"
                + "\"geo\":\"CN\",\"nodeId\":\"a1\",\"deviceIp\":\"127.0.0.1\"}").getAsJsonObject());
        found.setSearchKey("standin");
        found.save();
        AKCDiscoverManager.Companion.getInstance().setLastServerSearchKey("standin");
        Server server = Server.loads("{\"xmppDomain\":\"standin.test\",\"xmppIP\":\"127.0.0.1\",\"xmppPort\":"
                + servers.chat.port() + ",\"appSrvHost\":\"127.0.0.1\",\"appSrvPort\":" + servers.api.port()
                + ",\"enterpriseId\":\"standin\",\"enterpriseName\":\"Stand-in\"}");
        EnterpriseInfo chosen = EnterpriseManager.getInstance().parseEnterpriseInfo(server);
        chosen.discoverServerIP = "127.0.0.1";
        EnterpriseManager.getInstance().chooseEnterprise(chosen);
        AppConfigManager.getInstance().setAndSaveServerInfo(server);
        AppConfigManager.getInstance().setCountryDate("86", "China", "CN");
        Robolectric.buildService(AKCoreService.class).create();
        RuntimeEnvironment.getApplication().getSharedPreferences("agree_privacy", 0).edit()
                .putBoolean("agree_privacy", true).commit();
        AKApplication.privacyState = -1;
    }

    @After
    public void stop() {
        ConnectionManager.Companion.getInstance().destroy(false);
        AKCoreService.isCreated = false;
        AKApplication.privacyState = -1;
    }

    /** Logs the account in as the login screen does (StandInLoginTest). */
    private static void logIn(String user, String password) throws InterruptedException {
        AppConfigManager cfg = AppConfigManager.getInstance();
        cfg.setLoginCategory(2);
        cfg.setLoginKey(user);
        cfg.setPassword(Md5Util.MD5Encode(password));
        EventBusHelper.sendEvent(new LoginType("manual_login"));
        await(() -> ConnectionManager.Companion.getInstance().isEffective());
        assertEquals(user, cfg.getUsername());
    }

    @Test
    public void aLoginOnAnotherDeviceEndsThisSessionInUserConflictActivity() throws Exception {
        Robolectric.buildActivity(AKeyLauncherActivity.class).setup();
        logIn("alice", "alice-pass");
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // alice logs in on another phone with the app's login
        AKSASLMechanism.initContext(RuntimeEnvironment.getApplication(), AKSASLMechanism.LoginParams.newBuilder()
                .setResource("another-phone").setVersion(AppConfigManager.getInstance().getVersion())
                .setLoginType("manual_login").setIsManualLogin(true));
        XMPPTCPConnection other = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("standin.test").setHost("127.0.0.1").setPort(servers.chat.port())
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .addEnabledSaslMechanism("ASIM-E").build());
        try {
            other.connect().login("alice", Md5Util.MD5Encode("alice-pass"));
            await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent conflict = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(UserConflictActivity.class.getName(), conflict.getComponent().getClassName());
            assertEquals(901, ConnectionManager.getLoginCode());
            assertFalse(ConnectionManager.Companion.getInstance().isEffective());

            Robolectric.buildActivity(UserConflictActivity.class, conflict).setup();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Your account has logged in on another device", conflict.getStringExtra("description"));
            assertTrue(TextUtils.isEmpty(AppConfigManager.getInstance().getPassword()));
            assertTrue("the other phone was logged out", other.isAuthenticated());
        } finally {
            other.disconnect();
        }
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeAndTheNewOneLogsIn() throws Exception {
        BonchatForgetPwdActivity screen = Robolectric.buildActivity(BonchatForgetPwdActivity.class,
                new Intent().putExtra("phone", "13800000002")).setup().get();
        screen.findViewById(R.id.get_code).performClick();
        await(() -> AppConfigManager.getInstance().mReqsetPwdData != null);
        String sms = servers.resetPwd.sent.get(servers.resetPwd.sent.size() - 1);
        assertTrue(sms, sms.startsWith("13800000002 "));
        String code = sms.split(" ")[1];
        type(screen, R.id.code_Input, code);
        type(screen, R.id.new_pwd_1, "newpass12");
        type(screen, R.id.new_pwd_2, "newpass12");
        screen.findViewById(R.id.confirm_btn).performClick();
        await(screen::isFinishing);
        assertTrue(servers.accounts.check("bob", Md5Util.MD5Encode("newpass12")));

        Robolectric.buildActivity(AKeyLauncherActivity.class).setup();
        logIn("bob", "newpass12");
    }

    @Test
    public void resetRefusesAnUnknownPhoneAWrongCodeAndAnEmptyField() throws Exception {
        BonchatForgetPwdActivity screen = Robolectric.buildActivity(BonchatForgetPwdActivity.class,
                new Intent().putExtra("phone", "13800000099")).setup().get();
        int codesSent = servers.resetPwd.sent.size();
        screen.findViewById(R.id.get_code).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null); // the server's refusal
        assertEquals(null, AppConfigManager.getInstance().mReqsetPwdData);
        assertEquals(codesSent, servers.resetPwd.sent.size());

        type(screen, R.id.phone_input, "13800000001");
        Thread.sleep(600); // taps within 500 ms count once
        screen.findViewById(R.id.get_code).performClick();
        await(() -> AppConfigManager.getInstance().mReqsetPwdData != null);
        type(screen, R.id.new_pwd_1, "newpass12");
        type(screen, R.id.new_pwd_2, "newpass12");
        ShadowToast.reset();
        screen.findViewById(R.id.confirm_btn).performClick(); // no code typed: nothing is sent
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        type(screen, R.id.code_Input, "wrong");
        screen.findViewById(R.id.confirm_btn).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(screen.isFinishing());
        assertEquals("alice-pass", servers.accounts.find("alice").password);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue("not reached in time", done.getAsBoolean());
    }
}
