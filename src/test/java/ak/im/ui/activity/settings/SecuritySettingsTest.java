package ak.im.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.CertManageActivity;
import ak.im.ui.activity.ResetPinActivity;
import ak.im.module.Server;
import ak.view.AKSwitchBtn;
import ak.application.AKApplication;
import com.bumptech.glide.request.target.ViewTarget;
import org.robolectric.util.ReflectionHelpers;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.PrivateInfoManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.SignedInAccount;
import im.sdk.manager.StandInAccount;
import im.utils.EventBusHelper;
import app.event.LoginType;
import com.asim.protobuf.Akeychat;
import standin.xmpp.NightLockModule;
import im.sdk.manager.UserManager;
import im.utils.AkeyChatUtils;
import com.kyleduo.switchbutton.SwitchButton;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Security settings: the key and password reset, the PIN reset (from the certificate screen,
 * whose form is checked first), the security code with the device's biometrics, the night lock,
 * a SIM key bound but not in the device, and screenshots in secure mode. What needs the chat server
 * fails here and is kept as it was, but for the night lock set with alice signed in to the
 * stand-in servers: kept there and brought back by her login's sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class SecuritySettingsTest {
    /**
     * The Robolectric application: it supplies the expected strings, the queue of started
     * activities and the broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Read in the setup to pick the account, so renaming a test can change which account it runs
     * with.
     */
    @Rule
    public final TestName test = new TestName();
    private StandInAccount alice;

    @Before
    public void loggedIn() throws Exception {
        // Only nightLockSetIsKeptByTheServerShownAfterItsSyncAndSwitchedOffAgain matches this
        // prefix. nightLockTimeRange… does not, and runs with no server.
        if (test.getMethodName().startsWith("nightLockSet")) {
            AKApplication.setAppHadLogin(false); // her first login in this process, whatever ran before
            alice = StandInAccount.start().logIn();
        } else {
            SignedInAccount.logIn();
        }
    }

    @After
    public void stop() {
        if (alice != null) alice.stop();
        ReflectionHelpers.setStaticField(ViewTarget.class, "isTagUsedAtLeastOnce", false); // the next test's application sets it again
    }

    @Test
    public void keyResetAsksForBothCodesAndTheirSendingNeedsTheServer() {
        UserManager.getInstance().getUserMe().setBindingID("akey.bt_AK01_00:11:22:33:44:55"); // a bound key (type, serial number, address)
        UserManager.getInstance().getUserMe().setSecurityPhone("13800000000"); // and a security phone
        Activity settings = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
        // The row opens the key and password reset, which is then built from the intent that was
        // recorded.
        settings.findViewById(R.id.reset_akey_and_password).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ResetAKeyAndPasswordActivity.class.getName(), next.getComponent().getClassName());
        Activity reset = Robolectric.buildActivity(ResetAKeyAndPasswordActivity.class, next).setup().get();

        // Pressing reset with no code typed is refused at once with a toast, before anything is
        // sent.
        reset.findViewById(R.id.reset_akey_btn).performClick();
        assertEquals(app.getString(R.string.verification_code_err_1), ShadowToast.getTextOfLatestToast());
        Button send = reset.findViewById(R.id.send_verification_code);
        send.performClick();
        await(() -> app.getString(R.string.send_verification_code_error_default).equals(ShadowToast.getTextOfLatestToast()));
        // After the sending fails, the button can still be clicked, so the user can try again.
        assertTrue("sending stayed blocked", send.isClickable());
    }

    @Test
    public void pinResetChecksTheNewPinBeforeVerifying() {
        CertManageActivity cert = Robolectric.buildActivity(CertManageActivity.class).setup().get();
        ((EditText) cert.findViewById(R.id.et_pin)).onEditorAction(EditorInfo.IME_ACTION_DONE); // the form checked
        // Pressing Done with the PIN field empty shows the empty-name hint, so this form is
        // checked before anything else.
        assertEquals(app.getString(R.string.name_code_empty_hint), ((TextView) cert.findViewById(R.id.tv_error_hint)).getText().toString());
        ArrayList<View> repeat = new ArrayList<>();
        // Finds the repeat-PIN entry by its text and clicks the first match.
        cert.getWindow().getDecorView().findViewsWithText(repeat, app.getString(R.string.ca_repeat_pin), View.FIND_VIEWS_WITH_TEXT);
        repeat.get(0).performClick();
        Intent next = shadowOf(cert).getNextStartedActivity();
        ResetPinActivity reset = Robolectric.buildActivity(ResetPinActivity.class, next).setup().get();
        ((EditText) reset.findViewById(R.id.et_pwd)).setText("secret1");
        ((EditText) reset.findViewById(R.id.et_pin)).setText("12345");
        // gotoNext is called directly with the PIN field. With five digits the short-PIN hint is
        // shown and nothing goes further.
        reset.gotoNext(reset.findViewById(R.id.et_pin));
        TextView hint = reset.findViewById(R.id.tv_error_hint);
        assertEquals(app.getString(R.string.pin_code_short_hint), hint.getText().toString());
        ((EditText) reset.findViewById(R.id.et_pin)).setText("123456");
        // Six digits pass the length check, and the verifying dialog is expected to appear.
        reset.gotoNext(reset.findViewById(R.id.et_pin));
        assertNotNull("no verifying dialog", ShadowDialog.getLatestDialog());
    }

    @Test
    public void securityCodeOffersTheDevicesBiometricsAndTheirSwitchNeedsTheCodeChecked() {
        // Has to run before the screen is built, because the screen reads these answers while it
        // is set up.
        deviceWithBiometrics();
        SecuritySettingActivity settings = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
        settings.findViewById(R.id.layout_security_code).performClick();
        idle();
        // The biometrics row shows only because the device and the server both allow biometrics.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_face_id).getVisibility());

        AKSwitchBtn biometrics = settings.findViewById(R.id.btn_face_id);
        // Turning it on opens the security code dialog first, and the switch stays off in the
        // meantime.
        biometrics.performClick(); // on: the security code is asked first
        idle();
        assertFalse(biometrics.isChecked());
        EditText code = ShadowDialog.getLatestDialog().findViewById(R.id.txt_security_code);
        code.setText("123456");
        // The dialog closes on its own once six digits are typed, yet the switch must still be off
        // afterwards.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse("biometrics on without the code checked", biometrics.isChecked());
    }

    @Test
    public void biometricsInUseAreSwitchedOffOnlyByTheDevicesCheck() {
        deviceWithBiometrics();
        // Biometrics are stored as in use before the screen is built, so the switch starts on.
        PrivateInfoManager.Companion.getInstance().setUserBiometric(true, true); // set up earlier
        SecuritySettingActivity settings = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
        settings.findViewById(R.id.layout_security_code).performClick();
        idle();
        AKSwitchBtn biometrics = settings.findViewById(R.id.btn_face_id);
        assertTrue(biometrics.isChecked());

        biometrics.performClick(); // off: the device asks for the finger
        idle();
        // A cancelled device check leaves both the switch and the stored flag on.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancelled");
        idle();
        assertTrue("still in use after a cancelled check", biometrics.isChecked());
        assertTrue(PrivateInfoManager.Companion.getInstance().isUseBiometric());

        biometrics.performClick();
        idle();
        // Only a successful device check turns both the switch and the stored flag off.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertFalse(biometrics.isChecked());
        assertFalse(PrivateInfoManager.Companion.getInstance().isUseBiometric());
    }

    @Test
    public void nightLockTimeRangeIsCheckedAndSavingItWithoutTheServerLeavesItOff() {
        SecuritySettingActivity settings = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
        settings.findViewById(R.id.btn_user_work_lock).performClick();
        idle();
        SwitchButton lock = settings.findViewById(R.id.btn_time);
        lock.performClick(); // on: the hours are asked
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        TextView start = picker.findViewById(R.id.txt_start_time);
        TextView end = picker.findViewById(R.id.txt_end_time);
        // The picker starts at 23:00 to 08:00.
        assertEquals("23:00-08:00", start.getText() + "-" + end.getText());
        start.setText("10:30"); // as the wheels write it
        // The wheels would write these fields, so setting the text plays a picked time: 10:30 to
        // 10:00.
        end.setText("10:00");
        picker.findViewById(R.id.btn_sure).performClick();
        assertEquals(app.getString(R.string.lng_nicklock_setting_timepicker_error_alert), ShadowToast.getTextOfLatestToast());
        // The range is refused: a toast is shown and the picker stays open, so the hours can be
        // changed.
        assertTrue(picker.isShowing());

        // 10:30 to 18:00 is accepted and the picker closes.
        end.setText("18:00");
        picker.findViewById(R.id.btn_sure).performClick();
        assertFalse(picker.isShowing());
        // With no server, saving fails, the switch goes back off and the stored type stays 0.
        await(() -> !lock.isChecked());
        assertEquals(0, UserManager.getInstance().getUserTalbeVoData().getType());
    }

    @Test
    public void nightLockSetIsKeptByTheServerShownAfterItsSyncAndSwitchedOffAgain() throws Exception {
        NightLockModule server = alice.servers.chat.server().getServerRuntimeContext().getModule(NightLockModule.class);
        SecuritySettingActivity settings = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
        settings.findViewById(R.id.btn_user_work_lock).performClick();
        idle();
        settings.findViewById(R.id.btn_time).performClick(); // on: the hours are asked
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((TextView) picker.findViewById(R.id.txt_start_time)).setText("22:30"); // as the wheels write it
        // Only the start is changed, so with the default end of 08:00 the range is 22:30-08:00.
        picker.findViewById(R.id.btn_sure).performClick();
        // Waits both for the server's record and for the panel to close, so the save has finished
        // on both ends.
        await(() -> server.lock("alice") != null && settings.findViewById(R.id.fragment_container).getVisibility() == View.GONE);
        assertEquals("22:30-08:00", server.lock("alice").getUserTalbeVoTime());
        // her next login's sync brings it back: the screen shows the range
        ConnectionManager.Companion.getInstance().destroy(false);
        EventBusHelper.sendEvent(new LoginType("manual_login"));
        TextView shown = settings.findViewById(R.id.txt_user_work_lock);
        String range = settings.getString(R.string.lng_setting_nicklock_unl_periodic, "22:30-08:00");
        StandInAccount.await(() -> range.equals(shown.getText().toString()));
        alice.synced();

        // When the panel is opened again, the switch shows on, taken from the synced record.
        settings.findViewById(R.id.btn_user_work_lock).performClick();
        idle();
        SwitchButton lock = settings.findViewById(R.id.btn_time);
        assertTrue(lock.isChecked());
        lock.performClick(); // off
        // Switching off must reach the server, which then stores the off type for alice, and the
        // panel must close.
        await(() -> server.lock("alice").getUserTalbeVo() == Akeychat.UserTalbeVoType.UNL_OFF
                && settings.findViewById(R.id.fragment_container).getVisibility() == View.GONE);
    }

    @Test
    public void simKeyBoundButAbsentIsRefusedOnTheScreenAndASimChangeStopsTheSecureMode() throws Exception {
        UserManager.getInstance().getUserMe().setBindingID("akey.sc_8986001"); // a SIM key bound
        SecuritySettingActivity settings = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
        SwitchButton passcode = settings.findViewById(R.id.sec_mode_passcode_btn);
        // The state before the click, so after the refusal the switch must be exactly as it was.
        boolean was = passcode.isChecked();
        passcode.performClick(); // the key's passcode asks the SIM for the key first
        String refused = app.getString(R.string.asck_no_permission); // this flavour reads no SIM
        await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(was, passcode.isChecked());

        // Secure mode starts out running.
        assertEquals("running_switch_on", AKeyManager.getInstance().getSecMode());
        // A SIM change broadcast stops it, because the bound SIM key cannot be found.
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        await(() -> "stop".equals(AKeyManager.getInstance().getSecMode())); // the bound key is offline
    }

    @Test
    public void chatInSecureModeBlocksScreenshotsWhenTheServerForbidsThem() {
        // A server config is loaded into memory with support_screenshot false, before the chat
        // opens and reads it.
        AppConfigManager.getInstance().saveServerIntoRAM(Server.loads("{\"xmppDomain\":\"example.im\",\"appSrvHost\":\"app.example.im\",\"support_screenshot\":false}"));
        Activity sessions = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens a single chat with the peer, and the chat is then built from the intent that was
        // recorded.
        AkeyChatUtils.startChatActivity(sessions, SignedInAccount.PEER, null, "single", null, null);
        Intent open = shadowOf(app).getNextStartedActivity();
        Activity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // FLAG_SECURE on the chat window is what blocks screenshots.
        assertTrue((chat.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    /** Robolectric's BiometricManager answers that a strong biometric can be used; the server allows them. */
    private void deviceWithBiometrics() {
        // Reaches the shadow of the system BiometricManager, so its answers can be set.
        ShadowBiometricManager device = Shadow.extract(app.getSystemService(BiometricManager.class));
        device.setCanAuthenticate(true);
        device.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        UserManager.getInstance().setBiometricEnable(true);
    }

    private static void await(java.util.function.BooleanSupplier done) {
        // Same poll as elsewhere: up to 100 rounds of 100 ms, running the looper after each sleep,
        // then one final assert.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
