package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.ui.activity.settings.BindIngPhoneActivity;
import ak.im.ui.activity.settings.CancellationSettingActivity;
import ak.im.ui.activity.settings.UnBindIngPhoneActivity;
import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.event.LoginType;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import com.asim.protobuf.Akeychat;
import codec.Md5Util;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.StandInAccount;
import im.sdk.manager.UserManager;
import im.utils.EventBusHelper;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.Accounts;
import standin.StandInServers;

/**
 * Account security through the stand-in servers, alice logged in: a new password from the account
 * settings (the next login takes it), and a new phone after the password check, with the code
 * sent to it (the next login by that phone works), a security phone bound and unbound with its code; the refusals of a wrong password, a wrong
 * code and an empty field; an auto-deactivation switched on and its time picked, kept by the
 * server and shown at once; the account cancelled through the self-destruction settings with the
 * code sent to her phone (a wrong one refused), after which her login is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class AccountSecurityTest {
    @Rule
    public final StandInAccount alice = StandInAccount.signedIn();
    /**
     * Kept from the rule so that each test reads the accounts and the sent SMS list of the same
     * servers.
     */
    private StandInServers servers;

    @Before
    public void aliceLoggedIn() throws Exception {
        servers = alice.servers;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The screen the row of the account settings opens. */
    private static <T extends Activity> T opened(int row, Class<T> screen) {
        // A fresh settings screen is built on every call, so each helper call starts from the
        // account settings as they stand at that moment.
        SettingAccountActivity settings = Robolectric.buildActivity(SettingAccountActivity.class).setup().get();
        settings.findViewById(row).performClick();
        Intent i = shadowOf(settings).getNextStartedActivity();
        // A row that opens a different screen fails here with a clear message, not later with a
        // cast error.
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    private void logInAgain(String key, String password) throws Exception {
        // destroy(false) ends the current connection first, so the login below opens a new one.
        ConnectionManager.Companion.getInstance().destroy(false);
        alice.logIn(key, password);
    }

    @Test
    public void newPasswordIsKeptAndTheNextLoginTakesIt() throws Exception {
        ModifyPasswordActivity screen = opened(ResourceIds.password_layout, ModifyPasswordActivity.class);
        type(screen, ResourceIds.old_password_input_txt, "alice-pass");
        type(screen, ResourceIds.new_pwd_1, "newpass12");
        type(screen, ResourceIds.new_pwd_2, "newpass12");
        screen.findViewById(ResourceIds.modify_btn).performClick();
        await(screen::isFinishing);
        // The server checks the MD5 of the password, so the old password's hash no longer matching
        // shows the change was kept.
        assertFalse(servers.accounts.check("alice", Md5Util.MD5Encode("alice-pass")));

        logInAgain("alice", "newpass12");
        assertTrue(ConnectionManager.Companion.getInstance().isEffective());
    }

    @Test
    public void passwordChangeRefusesAWrongOldPasswordAndAnEmptyField() throws Exception {
        ModifyPasswordActivity screen = opened(ResourceIds.password_layout, ModifyPasswordActivity.class);
        type(screen, ResourceIds.old_password_input_txt, "alice-pass");
        type(screen, ResourceIds.new_pwd_1, "newpass12");
        screen.findViewById(ResourceIds.modify_btn).performClick(); // the second new one empty
        // An empty field is caught locally: an error is set on that field and nothing is sent, so
        // no waiting is needed.
        assertNotNull(((EditText) screen.findViewById(ResourceIds.new_pwd_2)).getError());

        type(screen, ResourceIds.old_password_input_txt, "not-hers");
        type(screen, ResourceIds.new_pwd_2, "newpass12");
        // The toast is reset so the await below sees only the toast from this submit.
        ShadowToast.reset();
        screen.findViewById(ResourceIds.modify_btn).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null); // the server's refusal
        assertFalse(screen.isFinishing());
        // The stored password is still the old one, so the refused change wrote nothing.
        assertEquals("alice-pass", servers.accounts.find("alice").password);
    }

    /** From the account settings to the screen of the new phone, past the password check. */
    private ChangePhoneActivity changePhoneScreen() throws Exception {
        ModifyPhoneActivity modify = opened(ResourceIds.phone_layout, ModifyPhoneActivity.class);
        // changePhone and, below, gotoNext are called directly with a view, the way a click
        // handler would be.
        modify.changePhone(modify.findViewById(ResourceIds.tv_phone));
        Intent i = shadowOf(modify).getNextStartedActivity();
        IdentityVerifyActivity verify = Robolectric.buildActivity(IdentityVerifyActivity.class, i).setup().get();
        type(verify, ResourceIds.et_pwd, "alice-pass");
        verify.gotoNext(verify.findViewById(ResourceIds.et_pwd));
        // The verify screen finishes only once the password is accepted, and it then starts the
        // new-phone screen.
        await(verify::isFinishing);
        i = shadowOf(verify).getNextStartedActivity();
        assertEquals(ChangePhoneActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(ChangePhoneActivity.class, i).setup().get();
    }

    /** The code the new phone received. */
    private String codeFor(ChangePhoneActivity screen, String phone) throws Exception {
        // This is the server's live list, so the size taken before the request lets the await
        // detect the new message.
        List<String> sms = servers.signUp.sent;
        int before = sms.size();
        TextView getCode = screen.findViewById(ResourceIds.tv_sms_code);
        String label = getCode.getText().toString();
        type(screen, ResourceIds.et_phone, phone);
        screen.getSMSCodeFromServer(getCode);
        // Both must hold: a new SMS was sent, and the button's label has changed from its start
        // text, which shows its countdown has begun.
        await(() -> sms.size() > before && !label.equals(getCode.getText().toString())); // its countdown runs
        String sent = sms.get(sms.size() - 1);
        assertTrue(sent, sent.startsWith(phone + " "));
        // Splitting "phone code" on the space gives the number at index 0 and the code at index 1.
        return sent.split(" ")[1];
    }

    @Test
    public void newPhoneWithItsCodeBecomesTheLoginKey() throws Exception {
        ChangePhoneActivity screen = changePhoneScreen();
        type(screen, ResourceIds.et_sms_code, codeFor(screen, "13800000003"));
        screen.doVerify(screen.findViewById(ResourceIds.et_sms_code));
        await(screen::isFinishing);
        // The server keeps the number with 86 in front, so 13800000003 becomes 8613800000003,
        // while the local profile keeps it as typed.
        assertEquals("8613800000003", servers.accounts.find("alice").phone);
        assertEquals("13800000003", UserManager.getInstance().getUserMe().getPhone()); // her profile's, as the app writes it

        // The login key is the full prefixed number, the form the server stores.
        logInAgain("8613800000003", "alice-pass");
        assertTrue(ConnectionManager.Companion.getInstance().isEffective());
    }

    @Test
    public void phoneChangeRefusesAWrongPasswordAWrongCodeAndAnEmptyCode() throws Exception {
        ModifyPhoneActivity modify = opened(ResourceIds.phone_layout, ModifyPhoneActivity.class);
        modify.changePhone(modify.findViewById(ResourceIds.tv_phone));
        IdentityVerifyActivity verify = Robolectric.buildActivity(IdentityVerifyActivity.class,
                shadowOf(modify).getNextStartedActivity()).setup().get();
        type(verify, ResourceIds.et_pwd, "not-hers");
        verify.gotoNext(verify.findViewById(ResourceIds.et_pwd));
        // The dialog showing while the password is checked is captured, so the refusal can be told
        // apart as a different dialog that is showing.
        Dialog waiting = ShadowDialog.getLatestDialog();
        await(() -> ShadowDialog.getLatestDialog() != waiting && ShadowDialog.getLatestDialog().isShowing()); // the refusal
        assertFalse(verify.isFinishing());

        ChangePhoneActivity screen = changePhoneScreen();
        // A code is requested, but none is typed before the first submit.
        codeFor(screen, "13800000003");
        ShadowToast.reset();
        screen.doVerify(screen.findViewById(ResourceIds.et_sms_code)); // no code typed
        // No await: the empty code is refused at once with a toast, before any request.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // A code that is not the one sent, so only the server can refuse it.
        type(screen, ResourceIds.et_sms_code, "000000x");
        ShadowToast.reset();
        screen.doVerify(screen.findViewById(ResourceIds.et_sms_code));
        await(() -> ShadowToast.getTextOfLatestToast() != null); // the server's refusal
        assertFalse(screen.isFinishing());
        // The account still has its original number, so neither refusal changed it.
        assertEquals("8613800000001", servers.accounts.find("alice").phone);
    }

    /** A refused code's reason shows under the fields as well as in the toast. */
    @Test
    public void aRefusedCodeShowsItsReasonUnderTheFields() throws Exception {
        ChangePhoneActivity screen = changePhoneScreen();
        codeFor(screen, "13800000003");
        type(screen, ResourceIds.et_sms_code, "000000");
        ShadowToast.reset();
        screen.doVerify(screen.findViewById(ResourceIds.et_sms_code));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        TextView hint = screen.findViewById(ResourceIds.tv_error_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // The error hint under the fields shows exactly the text of the toast.
        assertEquals(ShadowToast.getTextOfLatestToast(), hint.getText().toString());
    }

    @Test
    public void securityPhoneIsBoundWithItsCodeAndAWrongCodeIsRefused() throws Exception {
        BindIngPhoneActivity screen = Robolectric.buildActivity(BindIngPhoneActivity.class).setup().get();
        List<String> sms = servers.signUp.sent;
        int before = sms.size();
        type(screen, ResourceIds.binding_phone_input_txt, "13900000004");
        screen.findViewById(ResourceIds.get_bind_phone_btn).performClick();
        // During the countdown the button is not clickable, which shows the request was accepted.
        await(() -> sms.size() > before && !screen.findViewById(ResourceIds.get_bind_phone_btn).isClickable()); // its countdown runs
        String sent = sms.get(sms.size() - 1);
        assertTrue(sent, sent.startsWith("13900000004 "));

        type(screen, ResourceIds.binding_get_code_txt, "000000x");
        ShadowToast.reset();
        screen.findViewById(ResourceIds.set_btn).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null); // the server's refusal
        // A null security phone means nothing was bound by the refused attempt.
        assertEquals(null, servers.accounts.find("alice").securityPhone);

        type(screen, ResourceIds.binding_get_code_txt, sent.split(" ")[1]);
        screen.findViewById(ResourceIds.set_btn).performClick();
        await(screen::isFinishing);
        assertEquals("13900000004", servers.accounts.find("alice").securityPhone);
    }

    @Test
    public void securityPhoneIsUnboundWithTheCodeSentToIt() throws Exception {
        // Set straight on the server record, so the unbind screen's code goes to this number
        // without one being typed.
        servers.accounts.find("alice").securityPhone = "13900000004"; // bound before
        UnBindIngPhoneActivity screen = Robolectric.buildActivity(UnBindIngPhoneActivity.class).setup().get();
        List<String> sms = servers.signUp.sent;
        int before = sms.size();
        ShadowToast.reset();
        screen.findViewById(ResourceIds.resent_smsCode_btn).performClick();
        // Both the new SMS and the "sent" toast are awaited before the code is read.
        await(() -> sms.size() > before && ShadowToast.getTextOfLatestToast() != null); // "sent"
        String sent = sms.get(sms.size() - 1);
        assertTrue(sent, sent.startsWith("13900000004 "));
        type(screen, ResourceIds.unbinding_phone_input_txt, sent.split(" ")[1]);
        screen.findViewById(ResourceIds.unbind_btn).performClick();
        await(screen::isFinishing);
        assertEquals(null, servers.accounts.find("alice").securityPhone);
    }

    @Test
    public void autoDeactivationTimeChosenIsKeptByTheServerAndShownAtOnce() throws Exception {
        AutoDeactivateAccountSettingActivity deactivate = opened(ResourceIds.deactivate_layout, AutoDeactivateAccountSettingActivity.class);
        View time = deactivate.findViewById(ResourceIds.btn_auto_logout_time);
        // The time row stays hidden while auto-deactivation is off.
        assertEquals(View.GONE, time.getVisibility());
        deactivate.findViewById(ResourceIds.switch_account_auto_logout).performClick(); // on
        Accounts.Account kept = servers.accounts.find("alice");
        // autoCancel stays null on the server until the switch is first sent.
        await(() -> kept.autoCancel != null && kept.autoCancel.getAutoCancel());
        await(() -> time.getVisibility() == View.VISIBLE); // the time is offered, no new login

        time.performClick();
        ShadowActivity.IntentForResult ask = shadowOf(deactivate).getNextStartedActivityForResult();
        AutoLogoutTimeActivity times = Robolectric.buildActivity(AutoLogoutTimeActivity.class, ask.intent).setup().get();
        // Twelve months is marked by default, the value sent along with the switch.
        assertEquals(View.VISIBLE, times.findViewById(ResourceIds.image_12).getVisibility()); // 12 months, sent with the switch
        // The six-month row is saved on the server as DAYS_180.
        times.findViewById(ResourceIds.layout_6).performClick();
        shadowOf(deactivate).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(times).getResultIntent());
        await(() -> kept.autoCancel.getAutoCancelTimeOpt() == Akeychat.AutoCancelTimeOption.DAYS_180);
        TextView shown = deactivate.findViewById(ResourceIds.txt_auto_logout_time);
        String months = deactivate.getString(StringResourceIds.lng_deactivate_account_auto_interval_6);
        await(() -> months.equals(shown.getText().toString()));
        // Rebuilt from the same intent, the time screen marks the saved six-month choice.
        times = Robolectric.buildActivity(AutoLogoutTimeActivity.class, ask.intent).setup().get();
        assertEquals(View.VISIBLE, times.findViewById(ResourceIds.image_6).getVisibility()); // marked when opened again
    }

    @Test
    public void cancelledAccountLogsInNoMoreAndAWrongCodeIsRefused() throws Exception {
        AutoDeactivateAccountSettingActivity deactivate = opened(ResourceIds.deactivate_layout, AutoDeactivateAccountSettingActivity.class);
        deactivate.findViewById(ResourceIds.btn_deactivate).performClick();
        CancellationSettingActivity screen = Robolectric.buildActivity(CancellationSettingActivity.class,
                shadowOf(deactivate).getNextStartedActivity()).setup().get();
        List<String> sms = servers.signUp.sent;
        int before = sms.size();
        screen.findViewById(ResourceIds.get_code).performClick();
        // The get-code button is disabled during the countdown, and the code goes to her login
        // phone, 8613800000001.
        await(() -> sms.size() > before && !screen.findViewById(ResourceIds.get_code).isEnabled()); // its countdown runs
        String sent = sms.get(sms.size() - 1);
        assertTrue(sent, sent.startsWith("8613800000001 "));

        EditText code = screen.findViewById(ResourceIds.smsCodeInput);
        code.setText("000000x");
        ShadowToast.reset();
        screen.findViewById(ResourceIds.submit).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null); // the server's refusal
        // After the wrong code the account still exists on the server.
        assertNotNull(servers.accounts.find("alice"));

        code.setText(sent.split(" ")[1]);
        screen.findViewById(ResourceIds.submit).performClick();
        // The correct code removes the account record from the server.
        await(() -> servers.accounts.find("alice") == null);

        ConnectionManager.Companion.getInstance().destroy(false);
        // A manual login is set up with her old password's MD5 and started by the LoginType event;
        // a non-zero login code means the attempt ended in a refusal.
        AppConfigManager.getInstance().setPassword(Md5Util.MD5Encode("alice-pass"));
        EventBusHelper.sendEvent(new LoginType("manual_login"));
        await(() -> ConnectionManager.getLoginCode() != 0); // refused
        assertFalse(ConnectionManager.Companion.getInstance().isEffective());
    }
}
