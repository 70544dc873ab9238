package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import app.im.StringResourceIds;
import codec.Md5Util;
import ak.im.service.AKCoreService;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.StandInAccount;
import java.net.InetAddress;
import java.net.ServerSocket;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Accounts;
import standin.StandInServers;

/**
 * Sign-up by phone, from the organisation chooser's "Sign up" (the organisation chosen there): the
 * screen refreshes the chosen server through discovery, asks the app
 * service (HTTPS) for a request id, shows the "user exists" answer, opens the SMS code screen on
 * success, whose tips open and close, and verifies the code there; then the password and the
 * nickname make the account. The stand-in servers on this machine play the discovery node, the access node and the app service;
 * their certificate is put in the JVM's trust store (as a device installs it), which the app's
 * trust manager consults first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class InputPhoneActivityTest {
    @Rule
    public final StandInAccount device = StandInAccount.rule(started -> started);
    private StandInServers servers;

    @Before
    public void chosenServerAndLocalHosts() throws Exception {
        servers = device.servers;
        int closed;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        // the server chosen before: its app port is closed, so only the discovered one answers
        device.online(closed);
    }

    /**
     * The organisation chooser's "Sign up": the organisation searched for and taken there opens
     * the phone step of the sign-up.
     */
    private InputPhoneActivity phoneStep() throws Exception {
        NewChooseEnterpriseActivity chooser = Robolectric.buildActivity(NewChooseEnterpriseActivity.class).setup().get();
        chooser.findViewById(R.id.choose_enterprise_sign_up).performClick();
        Intent signUp = StandInAccount.started(ChooseEnterpriseActivity.class);
        assertEquals("for_sign_up", signUp.getStringExtra("purpose"));
        ChooseEnterpriseActivity choose = Robolectric.buildActivity(ChooseEnterpriseActivity.class, signUp).setup().get();
        ((EditText) choose.findViewById(R.id.input)).setText(servers.serverId);
        choose.findViewById(R.id.ensureSearch).performClick();
        View take = choose.findViewById(R.id.selectServerTV);
        await(take::isShown);
        take.performClick();
        assertTrue(choose.isFinishing());
        Intent phone = StandInAccount.started(InputPhoneActivity.class);
        assertEquals("for_sign_up", phone.getStringExtra("purpose"));
        return Robolectric.buildActivity(InputPhoneActivity.class, phone).setup().get();
    }

    @Test
    public void aPastedNumberIsGroupedWithTheCaretAfterIt() throws Exception {
        EditText number = phoneStep().findViewById(R.id.accountInput);
        number.getText().insert(0, "13812345678");
        assertEquals("138 1234 5678", number.getText().toString());
        assertEquals(13, number.getSelectionStart());
    }

    @Test
    public void phoneSignUpAsksForARequestIdThenVerifiesTheSmsCode() throws Exception {
        servers.accounts.add("carol", "carol-pass", "8613800000000", "Carol");
        InputPhoneActivity phone = phoneStep();
        EditText number = phone.findViewById(R.id.accountInput);
        number.setText("13800000000");
        ((CheckBox) phone.findViewById(R.id.check_privacy)).setChecked(true);
        TextView hint = phone.findViewById(R.id.hintTV);

        phone.findViewById(R.id.nextStep).performClick();
        await(() -> hint.getText().length() > 0);
        assertEquals(phone.getString(StringResourceIds.message_existed_username), hint.getText().toString());
        assertTrue("a code went to a taken number", servers.signUp.sent.isEmpty());

        number.setText("13800000077");
        phone.findViewById(R.id.nextStep).performClick();
        await(() -> shadowOf(phone).peekNextStartedActivity() != null);
        Intent next = shadowOf(phone).getNextStartedActivity();
        assertEquals(InputSMSCodeActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AppConfigManager.getInstance().getReqSignUpResult().getReqId().isEmpty());
        assertEquals(1, servers.signUp.sent.size());
        String[] sms = servers.signUp.sent.get(0).split(" ");
        assertTrue(sms[0], sms[0].endsWith("13800000077"));

        InputSMSCodeActivity code = Robolectric.buildActivity(InputSMSCodeActivity.class, next).setup().get();
        code.findViewById(R.id.code_hint).performClick(); // the tips on the code, closed again
        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class, shadowOf(code).getNextStartedActivity()).setup().get();
        tips.findViewById(R.id.back).performClick();
        assertTrue(tips.isFinishing());
        ((EditText) code.findViewById(R.id.smsCodeInput)).setText(sms[1]);
        code.findViewById(R.id.nextStep).performClick();
        await(() -> shadowOf(code).peekNextStartedActivity() != null);
        Intent toPassword = shadowOf(code).getNextStartedActivity();
        assertEquals(InputPasswordActivity.class.getName(), toPassword.getComponent().getClassName());

        // the password, then the nickname: the account is made on the server
        InputPasswordActivity password = Robolectric.buildActivity(InputPasswordActivity.class, toPassword).setup().get();
        ((EditText) password.findViewById(R.id.codeInput)).setText("secret123");
        password.findViewById(R.id.nextStep).performClick();
        await(() -> shadowOf(password).peekNextStartedActivity() != null);
        InputProfilesActivity profiles = Robolectric.buildActivity(InputProfilesActivity.class,
                shadowOf(password).getNextStartedActivity()).setup().get();
        ((EditText) profiles.findViewById(R.id.nameInput)).setText("Dave");
        profiles.findViewById(R.id.signUp).performClick();
        await(() -> shadowOf(profiles).peekNextStartedActivity() != null);
        Intent success = shadowOf(profiles).getNextStartedActivity();
        assertEquals(SignUpSuccessActivity.class.getName(), success.getComponent().getClassName());
        Accounts.Account dave = servers.accounts.find("8613800000077");
        assertEquals("Dave", dave.nickname);
        assertTrue(servers.accounts.check(dave.username, Md5Util.MD5Encode("secret123")));

        // the success screen logs the new account in (by its phone: the sign-up gave no user name)
        Robolectric.buildService(AKCoreService.class).create();
        SignUpSuccessActivity done = Robolectric.buildActivity(SignUpSuccessActivity.class, success).setup().get();
        done.findViewById(R.id.gotoLogin).performClick();
        await(() -> ConnectionManager.Companion.getInstance().isEffective());
        assertEquals(dave.username, AppConfigManager.getInstance().getUsername());
    }
}
