package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import codec.Md5Util;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.StandInAccount;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * C9, the reset path of the sign-up's screens: "forgot password" on the password change sends a
 * code to the account's phone (the stand-in's app/reset_pwd_req), the SMS code screen refuses a
 * wrong code and takes the right one (app/reset_pwd_check_smscode), the password screen sets the
 * new password (app/new_reset_pwd) and opens the success screen; the server keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ForgotPasswordTest {
    private StandInAccount alice;

    @After
    public void stop() {
        alice.stop();
    }

    private static Intent started(android.app.Activity from, Class<?> screen) throws Exception {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void theCodeSentToThePhoneResetsThePasswordAWrongCodeIsRefused() throws Exception {
        alice = StandInAccount.start().logIn().toMainActivity();
        AppConfigManager.getInstance().setPhone("13800000001"); // as her login by phone keeps it
        ModifyPasswordActivity change = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        change.findViewById(ResourceIds.forgetPassword).performClick();
        InputSMSCodeActivity code = Robolectric.buildActivity(InputSMSCodeActivity.class,
                started(change, InputSMSCodeActivity.class)).setup().get();
        List<String> sent = alice.servers.resetPwd.sent;
        String[] sms = sent.get(sent.size() - 1).split(" ");
        assertEquals("13800000001", sms[0]);

        EditText input = code.findViewById(ResourceIds.smsCodeInput);
        TextView hint = code.findViewById(ResourceIds.hintTV);
        input.setText("000000".equals(sms[1]) ? "111111" : "000000");
        code.findViewById(ResourceIds.nextStep).performClick();
        await(() -> hint.getText().length() > 0);
        assertEquals(null, shadowOf(code).peekNextStartedActivity());

        input.setText(sms[1]);
        code.findViewById(ResourceIds.nextStep).performClick();
        InputPasswordActivity password = Robolectric.buildActivity(InputPasswordActivity.class,
                started(code, InputPasswordActivity.class)).setup().get();
        ((EditText) password.findViewById(ResourceIds.codeInput)).setText("newpass12");
        password.findViewById(ResourceIds.nextStep).performClick();
        started(password, BoxTalkResetPwdSuccessActivity.class);
        assertTrue(password.isFinishing());
        assertTrue(alice.servers.accounts.check("alice", Md5Util.MD5Encode("newpass12")));
        assertFalse(alice.servers.accounts.check("alice", Md5Util.MD5Encode("alice-pass")));
    }
}
