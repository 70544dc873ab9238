package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import app.im.ResourceIds;
import app.im.StringResourceIds;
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
import org.robolectric.shadows.ShadowToast;

/**
 * A forgotten password: the login screen's "Forgot password?" opens, for the phone form, the
 * reset screen with the number typed (a wrong code refused, the right one sets the new password)
 * and, for the account form, the reset screen that wants the code before it sends the password
 * typed; the new password then logs alice in. Also the reset path of the sign-up's screens: "forgot password" on the password change sends a
 * code to the account's phone (the stand-in's app/reset_pwd_req), the SMS code screen refuses a
 * wrong code and takes the right one (app/reset_pwd_check_smscode), the password screen sets the
 * new password (app/new_reset_pwd) and opens the success screen; the server keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ForgotPasswordTest {
    /**
     * Assigned at the start of each test, since each test starts a differently prepared account.
     */
    private StandInAccount alice;

    @After
    public void stop() {
        alice.stop();
    }

    /**
     * Waits for an activity started from the given screen, takes its intent off that screen's
     * queue and checks that it opens the expected class.
     */
    private static Intent started(android.app.Activity from, Class<?> screen) throws Exception {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The login screen (a server chosen, nobody logged in) with its login form on phone or account. */
    private static AKeyLauncherActivity loginScreen(int tab) {
        AKeyLauncherActivity launcher = Robolectric.buildActivity(AKeyLauncherActivity.class).setup().get();
        // Idles the main looper so work posted during setup runs before the tab is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        // tab is the id of the phone or account tab, which picks the form the forgot link belongs
        // to.
        launcher.findViewById(tab).performClick();
        return launcher;
    }

    @Test
    public void theLoginScreensForgotPasswordResetsItWithTheCodeSentAWrongCodeIsRefused() throws Exception {
        alice = StandInAccount.start().chooseServer().deviceOnline();
        AKeyLauncherActivity launcher = loginScreen(R.id.launcher_tab_phone);
        type(launcher, R.id.launcher_login_key, "13800000001");
        launcher.findViewById(R.id.launcher_forget_pwd).performClick();
        // The reset screen is built from the intent the launcher started; its phone field already
        // holds the number typed on the login form.
        BonchatForgetPwdActivity reset = Robolectric.buildActivity(BonchatForgetPwdActivity.class,
                StandInAccount.started(BonchatForgetPwdActivity.class)).setup().get();
        assertEquals("13800000001", ((TextView) reset.findViewById(ResourceIds.phone_input)).getText().toString());

        View getCode = reset.findViewById(ResourceIds.get_code);
        getCode.performClick();
        List<String> sent = alice.servers.resetPwd.sent;
        await(() -> !sent.isEmpty() && !getCode.isEnabled()); // sent, counting down to the next code
        // Each sent entry splits on a space into the number and the code.
        String[] sms = sent.get(0).split(" ");
        // Picks a code sure to differ from the sent one: 111111 if the sent code is 000000, else
        // 000000.
        type(reset, ResourceIds.code_Input, "000000".equals(sms[1]) ? "111111" : "000000");
        type(reset, ResourceIds.new_pwd_1, "newpass12");
        type(reset, ResourceIds.new_pwd_2, "newpass12");
        // Clearing toasts first means the toast awaited next can only come from this confirm.
        ShadowToast.reset();
        reset.findViewById(ResourceIds.confirm_btn).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(reset.isFinishing());
        // Refused: the screen stays and the stored password is still alice-pass.
        assertTrue(alice.servers.accounts.check("alice", Md5Util.MD5Encode("alice-pass")));

        // Only the code changes; both new password fields still hold newpass12.
        type(reset, ResourceIds.code_Input, sms[1]);
        reset.findViewById(ResourceIds.confirm_btn).performClick();
        await(reset::isFinishing);
        assertTrue(alice.servers.accounts.check("alice", Md5Util.MD5Encode("newpass12")));
        // Logging in with the new password shows that the reset reached the login path.
        alice.logIn("alice", "newpass12");
    }

    @Test
    public void theAccountFormsResetWantsTheCodeThenSetsThePasswordTyped() throws Exception {
        alice = StandInAccount.start().chooseServer().deviceOnline();
        AKeyLauncherActivity launcher = loginScreen(R.id.launcher_tab_account);
        launcher.findViewById(R.id.launcher_forget_pwd).performClick();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                StandInAccount.started(ResetPasswordActivity.class)).setup().get();
        // On this form the user name field takes the phone number the code goes to.
        type(reset, ResourceIds.reset_user_name, "13800000001");
        reset.findViewById(ResourceIds.get_sms_code_txt).performClick();
        List<String> sent = alice.servers.resetPwd.sent;
        await(() -> !sent.isEmpty());
        String code = sent.get(0).split(" ")[1];

        type(reset, ResourceIds.pwd_txt, "newpass34");
        type(reset, ResourceIds.pwd_txt_again, "newpass34");
        EditText codeInput = reset.findViewById(ResourceIds.verify_code_edit_text);
        // Confirming with the code field empty sets an error on that field from
        // sms_ver_code_not_null and leaves the password as it was.
        reset.findViewById(ResourceIds.ensure_reset_psd_btn).performClick();
        assertEquals(reset.getString(StringResourceIds.sms_ver_code_not_null), String.valueOf(codeInput.getError()));
        assertTrue(alice.servers.accounts.check("alice", Md5Util.MD5Encode("alice-pass")));

        codeInput.setText(code);
        reset.findViewById(ResourceIds.ensure_reset_psd_btn).performClick();
        await(reset::isFinishing);
        assertTrue(alice.servers.accounts.check("alice", Md5Util.MD5Encode("newpass34")));
        alice.logIn("alice", "newpass34");
    }

    @Test
    public void theCodeSentToThePhoneResetsThePasswordAWrongCodeIsRefused() throws Exception {
        // Here alice is logged in and at the main activity before the change screen opens.
        alice = StandInAccount.start().logIn().toMainActivity();
        AppConfigManager.getInstance().setPhone("13800000001"); // as her login by phone keeps it
        ModifyPasswordActivity change = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        change.findViewById(ResourceIds.forgetPassword).performClick();
        InputSMSCodeActivity code = Robolectric.buildActivity(InputSMSCodeActivity.class,
                started(change, InputSMSCodeActivity.class)).setup().get();
        // The last entry is read without waiting, so the code must already be sent by the time the
        // SMS screen is started; its first field is the number set above.
        List<String> sent = alice.servers.resetPwd.sent;
        String[] sms = sent.get(sent.size() - 1).split(" ");
        assertEquals("13800000001", sms[0]);

        EditText input = code.findViewById(ResourceIds.smsCodeInput);
        TextView hint = code.findViewById(ResourceIds.hintTV);
        input.setText("000000".equals(sms[1]) ? "111111" : "000000");
        code.findViewById(ResourceIds.nextStep).performClick();
        // A refused code shows text in the hint view and starts no next screen.
        await(() -> hint.getText().length() > 0);
        assertEquals(null, shadowOf(code).peekNextStartedActivity());

        input.setText(sms[1]);
        code.findViewById(ResourceIds.nextStep).performClick();
        // The right code moves on to the password screen, whose confirm opens the success screen
        // and finishes itself.
        InputPasswordActivity password = Robolectric.buildActivity(InputPasswordActivity.class,
                started(code, InputPasswordActivity.class)).setup().get();
        ((EditText) password.findViewById(ResourceIds.codeInput)).setText("newpass12");
        password.findViewById(ResourceIds.nextStep).performClick();
        started(password, BoxTalkResetPwdSuccessActivity.class);
        assertTrue(password.isFinishing());
        assertTrue(alice.servers.accounts.check("alice", Md5Util.MD5Encode("newpass12")));
        // The old password no longer checks, so the server replaced it rather than adding one.
        assertFalse(alice.servers.accounts.check("alice", Md5Util.MD5Encode("alice-pass")));
    }
}
