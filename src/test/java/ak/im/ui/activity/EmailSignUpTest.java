package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import codec.Md5Util;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.StandInAccount;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import standin.Accounts;
import standin.StandInServers;

/**
 * Sign-up by e-mail (the screen the phone sign-up offers instead of an SMS): the app service
 * sends a code to the typed address (the stand-in keeps what it sent, as the mailbox would), the
 * code is verified, then the password and nickname make the account on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class EmailSignUpTest {
    private StandInAccount device;
    private StandInServers servers;

    @Before
    public void chosenServerOnline() throws Exception {
        device = StandInAccount.start();
        servers = device.servers;
        device.online(servers.api.port());
    }

    @After
    public void stop() {
        device.stop();
    }

    private EmailRegisterActivity emailScreen() {
        return Robolectric.buildActivity(EmailRegisterActivity.class, new Intent().putExtra("phone", "13800000078")
                .putExtra("country_data", new String[] {"86", "China", "CN"})).setup().get();
    }

    @Test
    public void aCodeMailedToTheAddressIsVerifiedThenThePasswordMakesTheAccount() throws Exception {
        EmailRegisterActivity screen = emailScreen();
        ((EditText) screen.findViewById(R.id.accountInput)).setText("erin@example.org");
        screen.findViewById(R.id.get_code).performClick();
        await(() -> !servers.signUp.sent.isEmpty());
        String[] mail = servers.signUp.sent.get(0).split(" ");
        assertEquals("erin@example.org", mail[0]);

        await(() -> AppConfigManager.getInstance().getReqSignUpResult() != null);
        ((EditText) screen.findViewById(R.id.codeInput)).setText(mail[1]);
        screen.findViewById(R.id.sign_continue).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BoxTalkRegisterPwdActivity.class.getName(), next.getComponent().getClassName());

        madeAccount(Robolectric.buildActivity(BoxTalkRegisterPwdActivity.class, next).setup().get(), servers, "8613800000078", "Erin");
    }

    /** The sign-up's last screen: the password and nickname typed make the account on the server. */
    static void madeAccount(Activity screen, StandInServers servers, String phone, String nickname) throws Exception {
        ((EditText) screen.findViewById(R.id.codeInput)).setText("secret123");
        ((EditText) screen.findViewById(R.id.nickNameInput)).setText(nickname);
        screen.findViewById(R.id.sign_continue).performClick();
        await(screen::isFinishing);
        Accounts.Account made = servers.accounts.find(phone);
        assertEquals(nickname, made.nickname);
        assertTrue(servers.accounts.check(made.username, Md5Util.MD5Encode("secret123")));
    }

    @Test
    public void aBadAddressSendsNothingAndAWrongCodeStaysOnTheScreen() throws Exception {
        EmailRegisterActivity screen = emailScreen();
        EditText address = screen.findViewById(R.id.accountInput);
        address.setText("erin-at-example");
        screen.findViewById(R.id.get_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(servers.signUp.sent.isEmpty());

        address.setText("erin@example.org");
        screen.findViewById(R.id.get_code).performClick();
        await(() -> AppConfigManager.getInstance().getReqSignUpResult() != null);
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.codeInput)).setText("000000".equals(servers.signUp.sent.get(0).split(" ")[1]) ? "111111" : "000000");
        screen.findViewById(R.id.sign_continue).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(screen.isFinishing());
        assertEquals(null, shadowOf(screen).peekNextStartedActivity());
    }
}
