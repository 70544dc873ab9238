/*
 * Exercises login, session conflict and password reset through the real screens against local
 * servers held by the StandInAccount rule. Here the rule only chooses a server and leaves logging
 * in to each test. Each login test watches ConnectionManager's login code and isEffective flag
 * together with what the screens start or show. The reset tests read the codes the resetPwd server
 * recorded and the accounts store it changed. The SASL test calls AKSASLMechanism directly with a
 * crafted challenge.
 */
package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import app.im.StringResourceIds;
import app.smack.AKLoginException;
import app.smack.AKSASLMechanism;
import codec.Md5Util;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.PeerClient;
import im.sdk.manager.StandInAccount;
import im.sdk.manager.UserManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.Before;
import org.junit.Rule;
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
 * chosen and the account typed as StandInAccount does: a wrong password refused, then alice
 * logged in to the main screen with her friend's presence; an account taken over by a login on
 * another device, and a forgotten password reset with the code the server sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class StandInAccountTest {
    /**
     * The rule's callback only calls chooseServer, so nobody is logged in when a test starts.
     */
    @Rule
    public final StandInAccount account = StandInAccount.rule(started -> started.chooseServer());
    private StandInServers servers;

    @Before
    public void serverChosen() throws Exception {
        // The servers give the chat port, the reset codes sent and the accounts store used in the
        // checks.
        servers = account.servers;
    }

    @Test
    public void wrongPasswordIsRefusedThenAliceLogsInToMainActivity() throws Exception {
        AKeyLauncherActivity screen = Robolectric.buildActivity(AKeyLauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first runs the launcher's posted work. Clearing the queue afterwards drops
        // whatever that work started, so later checks see only what the login starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        StandInAccount.typed("alice", "not-her-password");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // A refused password leaves login code 401 and no effective connection.
        assertEquals(401, ConnectionManager.getLoginCode());
        assertFalse(ConnectionManager.Companion.getInstance().isEffective());
        // The dialog's text doubles as the assertion's message, so a failure prints it. The check
        // only needs more than one character.
        assertTrue(AKeyLauncherActivityTest.texts(ShadowDialog.getLatestDialog()), AKeyLauncherActivityTest.texts(ShadowDialog.getLatestDialog()).length() > 1);
        ShadowDialog.getLatestDialog().dismiss();

        StandInAccount.typed("alice", "alice-pass");
        await(() -> ConnectionManager.Companion.getInstance().isEffective());
        assertEquals("alice", AppConfigManager.getInstance().getUsername());
        // started(MainActivity.class) comes from StandInAccount; it is checked here after the
        // login is effective.
        StandInAccount.started(MainActivity.class);

        // bob, her friend on the server, is in her contacts; he logs in from another client
        assertNotNull(UserManager.getInstance().getContacterByUserName("bob"));
        String offline = screen.getString(StringResourceIds.offline);
        // Before bob logs in, getAvailablePlatform for him returns the offline string. The domain
        // is written literally here as "standin.test".
        assertEquals(offline, UserManager.getInstance().getAvailablePlatform("bob@standin.test"));
        XMPPTCPConnection bob = PeerClient.logIn("standin.test", servers.chat.port(), "bob", "bob-pass");
        try {
            await(() -> !offline.equals(UserManager.getInstance().getAvailablePlatform("bob@standin.test")));
        } finally {
            // bob disconnects in finally, so his session ends even when the wait fails.
            bob.disconnect();
        }
    }

    @Test
    public void aLoginOnAnotherDeviceEndsThisSessionInUserConflictActivity() throws Exception {
        account.logIn("alice", "alice-pass");
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing after MainActivity has settled means the next started intent can only come from
        // the conflict.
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
            // The password goes out as its MD5, the same form the accounts store is checked
            // against in the reset test.
            other.connect().login("alice", Md5Util.MD5Encode("alice-pass"));
            // peekNextStartedActivity leaves the intent in the queue, so the next line can take
            // it.
            await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent conflict = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(UserConflictActivity.class.getName(), conflict.getComponent().getClassName());
            // A takeover leaves login code 901 and no effective connection on this device.
            assertEquals(901, ConnectionManager.getLoginCode());
            assertFalse(ConnectionManager.Companion.getInstance().isEffective());

            Robolectric.buildActivity(UserConflictActivity.class, conflict).setup();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Your account has logged in on another device", conflict.getStringExtra("description"));
            // The saved password is emptied on this device after the conflict.
            assertTrue(TextUtils.isEmpty(AppConfigManager.getInstance().getPassword()));
            // The newer login keeps its session; only this device's session ends.
            assertTrue("the other phone was logged out", other.isAuthenticated());
        } finally {
            other.disconnect();
        }
    }

    @Test
    public void aRefusalWhoseErrorinfoHasNoErrorcodeIsMappedFromItsResult() throws Exception {
        // The anonymous subclass exposes the protected evaluateChallenge through reply. Declaring
        // it with var keeps reply callable on the subclass type.
        var mechanism = new AKSASLMechanism() {
            byte[] reply(String challenge) throws Exception {
                return evaluateChallenge(challenge.getBytes("UTF-8"));
            }
        };
        try {
            // The challenge has result failed-notauth and an errorinfo JSON with a description but
            // no errorcode. The 401 must therefore come from the result value.
            mechanism.reply("result=\"failed-notauth\",errorinfo=\"{\"description\":\"wrong password\"}\"");
            // Reached only when evaluateChallenge returned without throwing.
            throw new AssertionError("the refusal was taken as a success");
        } catch (AKLoginException e) {
            assertEquals(401, e.errorCode);
        }
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeAndTheNewOneLogsIn() throws Exception {
        // The phone number arrives as an intent extra, which the screen uses when the code is
        // requested.
        BonchatForgetPwdActivity screen = Robolectric.buildActivity(BonchatForgetPwdActivity.class,
                new Intent().putExtra("phone", "13800000002")).setup().get();
        screen.findViewById(R.id.get_code).performClick();
        // mReqsetPwdData is set only after the server accepted the code request.
        await(() -> AppConfigManager.getInstance().mReqsetPwdData != null);
        String sms = servers.resetPwd.sent.get(servers.resetPwd.sent.size() - 1);
        assertTrue(sms, sms.startsWith("13800000002 "));
        // Each recorded SMS is the phone, a space, then the code; for example "13800000002 123456"
        // yields "123456".
        String code = sms.split(" ")[1];
        type(screen, R.id.code_Input, code);
        type(screen, R.id.new_pwd_1, "newpass12");
        type(screen, R.id.new_pwd_2, "newpass12");
        screen.findViewById(R.id.confirm_btn).performClick();
        await(screen::isFinishing);
        // The reset made through this phone changed bob's stored password to the MD5 of newpass12.
        assertTrue(servers.accounts.check("bob", Md5Util.MD5Encode("newpass12")));

        account.logIn("bob", "newpass12");
        assertEquals("bob", AppConfigManager.getInstance().getUsername());
    }

    @Test
    public void resetRefusesAnUnknownPhoneAWrongCodeAndAnEmptyField() throws Exception {
        BonchatForgetPwdActivity screen = Robolectric.buildActivity(BonchatForgetPwdActivity.class,
                new Intent().putExtra("phone", "13800000099")).setup().get();
        // Counting the codes sent beforehand lets the check below prove the refused phone got
        // none.
        int codesSent = servers.resetPwd.sent.size();
        screen.findViewById(R.id.get_code).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null); // the server's refusal
        // A refused request leaves mReqsetPwdData null, as before the click.
        assertEquals(null, AppConfigManager.getInstance().mReqsetPwdData);
        assertEquals(codesSent, servers.resetPwd.sent.size());

        type(screen, R.id.phone_input, "13800000001");
        // Sleeping 600 ms clears the 500 ms window with 100 ms to spare, so this tap is counted as
        // new.
        Thread.sleep(600); // taps within 500 ms count once
        screen.findViewById(R.id.get_code).performClick();
        await(() -> AppConfigManager.getInstance().mReqsetPwdData != null);
        type(screen, R.id.new_pwd_1, "newpass12");
        type(screen, R.id.new_pwd_2, "newpass12");
        // Reset so the null check below sees only toasts raised after this point.
        ShadowToast.reset();
        screen.findViewById(R.id.confirm_btn).performClick(); // no code typed: nothing is sent
        Thread.sleep(300);
        // The sleep gives any reply time to arrive, and idling runs what it posted. No toast then
        // means no request was made.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        type(screen, R.id.code_Input, "wrong");
        screen.findViewById(R.id.confirm_btn).performClick();
        // A wrong code draws a toast but leaves the screen open.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(screen.isFinishing());
        // alice's stored password is still the original, so the failed attempts changed no
        // account.
        assertEquals("alice-pass", servers.accounts.find("alice").password);
    }
}
