package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import app.im.ui.view.CaptchaDialog;
import codec.Md5Util;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.StandInAccount;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.Accounts;
import standin.StandInServers;

/**
 * Sign-up by e-mail (the screen the login screen's sign-up offers instead of an SMS, once a code
 * was asked for the number): the app service
 * sends a code to the typed address (the stand-in keeps what it sent, as the mailbox would), the
 * code is verified, then the password and nickname make the account on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class EmailSignUpTest {
    // the server chosen in the chooser, nobody logged in yet
    @Rule
    public final StandInAccount device = StandInAccount.rule(started -> started.chooseServer().deviceOnline());
    private StandInServers servers;

    @Before
    public void chosenServerOnline() throws Exception {
        servers = device.servers;
    }

    /** Codes sent before the e-mail screen opened (the SMS code of the register screen). */
    private int before;

    /**
     * The e-mail screen as the register screen offers it: its number asked a code for (after the
     * captcha), then "sign up with an e-mail address instead" and the choice's e-mail entry.
     */
    private EmailRegisterActivity emailScreen() throws Exception {
        BeepRegisterActivity register = CaptchaSignUpTest.signUpScreen();
        CaptchaDialog.JsBridge page = CaptchaSignUpTest.captchaFor(register, servers, "13800000078", 1);
        page.handleEvent("{\"event\":\"success\",\"token\":\"" + servers.captcha.solve(servers.captcha.opened.get(0)) + "\"}");
        View instead = register.findViewById(R.id.change_sign_method);
        await(instead::isShown);
        before = servers.signUp.sent.size();
        instead.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.to_email).performClick();
        Intent open = StandInAccount.started(EmailRegisterActivity.class);
        assertEquals("13800000078", open.getStringExtra("phone"));
        return Robolectric.buildActivity(EmailRegisterActivity.class, open).setup().get();
    }

    @Test
    public void aCodeMailedToTheAddressIsVerifiedThenThePasswordMakesTheAccount() throws Exception {
        EmailRegisterActivity screen = emailScreen();
        ((EditText) screen.findViewById(R.id.accountInput)).setText("erin@example.org");
        screen.findViewById(R.id.get_code).performClick();
        await(() -> servers.signUp.sent.size() > before);
        String[] mail = servers.signUp.sent.get(before).split(" ");
        assertEquals("erin@example.org", mail[0]);

        await(() -> "erin@example.org".equals(AppConfigManager.getInstance().getReqSignUpResult().getEmail()));
        ((EditText) screen.findViewById(R.id.codeInput)).setText(mail[1]);
        screen.findViewById(R.id.sign_continue).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BoxTalkRegisterPwdActivity.class.getName(), next.getComponent().getClassName());

        madeAccount(Robolectric.buildActivity(BoxTalkRegisterPwdActivity.class, next).setup().get(), servers, "8613800000078", "Erin");
    }

    /**
     * The sign-up's last screen: the password and nickname typed make the account on the server,
     * which the app then logs in.
     */
    static void madeAccount(Activity screen, StandInServers servers, String phone, String nickname) throws Exception {
        ((EditText) screen.findViewById(R.id.codeInput)).setText("secret123");
        ((EditText) screen.findViewById(R.id.nickNameInput)).setText(nickname);
        screen.findViewById(R.id.sign_continue).performClick();
        await(screen::isFinishing);
        Accounts.Account made = servers.accounts.find(phone);
        assertEquals(nickname, made.nickname);
        assertTrue(servers.accounts.check(made.username, Md5Util.MD5Encode("secret123")));
        await(() -> ConnectionManager.Companion.getInstance().isEffective());
        assertEquals(made.username, AppConfigManager.getInstance().getUsername());
    }

    @Test
    public void aBadAddressSendsNothingAndAWrongCodeStaysOnTheScreen() throws Exception {
        EmailRegisterActivity screen = emailScreen();
        EditText address = screen.findViewById(R.id.accountInput);
        address.setText("erin-at-example");
        screen.findViewById(R.id.get_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, servers.signUp.sent.size());

        address.setText("erin@example.org");
        screen.findViewById(R.id.get_code).performClick();
        await(() -> servers.signUp.sent.size() > before);
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.codeInput)).setText("000000".equals(servers.signUp.sent.get(before).split(" ")[1]) ? "111111" : "000000");
        screen.findViewById(R.id.sign_continue).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(screen.isFinishing());
        assertEquals(null, shadowOf(screen).peekNextStartedActivity());
    }
}
