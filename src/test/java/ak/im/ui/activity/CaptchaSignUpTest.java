package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import app.db.ShadowSQLCipherConnection;
import app.im.BeepInputDataActivity;
import app.im.R;
import app.im.ui.view.CaptchaDialog;
import im.sdk.manager.AppConfigManager;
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
import standin.StandInServers;

/**
 * Sign-up on the screen the login screen's "Sign up" opens: before the SMS the app service asks for a captcha,
 * which the app shows in its captcha dialog (a WebView page); the page's widget script can't run
 * here, so the test calls the dialog's script bridge as the page does once a person has solved the
 * captcha, with the token the stand-in provider gives for it. Then the SMS code is verified and
 * the password and nickname make the account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class CaptchaSignUpTest {
    // the server chosen in the chooser, nobody logged in yet
    @Rule
    public final StandInAccount device = StandInAccount.rule(started -> started.chooseServer().deviceOnline());
    private StandInServers servers;

    @Before
    public void chosenServerOnline() throws Exception {
        servers = device.servers;
        // a new install: no country chosen yet, the local one taken
        AppConfigManager.getInstance().setCountryDate(null, null, null);
    }

    /** The login screen's sign-up entry: the register screen it opens. */
    static BeepRegisterActivity signUpScreen() throws Exception {
        return Robolectric.buildActivity(BeepRegisterActivity.class,
                AKeyLauncherActivityTest.entry(R.id.launcher_sign_up, BeepRegisterActivity.class)).setup().get();
    }

    /** Asks for a code for the number and waits for the captcha page; gives the page's bridge. */
    static CaptchaDialog.JsBridge captchaFor(BeepRegisterActivity screen, StandInServers servers, String number, int pages) throws Exception {
        ((EditText) screen.findViewById(R.id.accountInput)).setText(number);
        screen.findViewById(R.id.get_code).performClick();
        await(() -> servers.captcha.opened.size() == pages && ShadowDialog.getLatestDialog() instanceof CaptchaDialog
                && ShadowDialog.getLatestDialog().isShowing());
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.web_view);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("sitekey=standin-site-key"));
        return (CaptchaDialog.JsBridge) shadowOf(page).getJavascriptInterface("akeyJSBridge");
    }

    @Test
    public void aSolvedCaptchaLetsTheSmsGoThenTheCodeAndPasswordMakeTheAccount() throws Exception {
        BeepRegisterActivity screen = signUpScreen();
        assertTrue(((android.widget.TextView) screen.findViewById(R.id.countryCodeTV)).getText().toString().contains("+86"));
        CaptchaDialog.JsBridge page = captchaFor(screen, servers, "13800000079", 1);
        page.handleEvent("{\"event\":\"success\",\"token\":\"" + servers.captcha.solve(servers.captcha.opened.get(0)) + "\"}");
        await(() -> AppConfigManager.getInstance().getReqSignUpResult() != null);
        String[] sms = servers.signUp.sent.get(0).split(" ");
        assertEquals("a mainland number goes bare (the local calling code, 86)", "13800000079", sms[0]);

        ((EditText) screen.findViewById(R.id.codeInput)).setText(sms[1]);
        screen.findViewById(R.id.sign_continue).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BeepInputDataActivity.class.getName(), next.getComponent().getClassName());
        EmailSignUpTest.madeAccount(Robolectric.buildActivity(BeepInputDataActivity.class, next).setup().get(), servers, "8613800000079", "Finn");
    }

    /** Country code 1: the continue button waits for both privacy boxes, and ticking them enables it. */
    @Test
    public void tickingBothPrivacyBoxesOfCountryCodeOneEnablesContinue() throws Exception {
        BeepRegisterActivity screen = signUpScreen();
        screen.findViewById(R.id.countryCodeTV).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("countryNumber", "1").putExtra("countryName", "United States").putExtra("countryRegion", "US"));
        CaptchaDialog.JsBridge page = captchaFor(screen, servers, "2025550123", 1);
        page.handleEvent("{\"event\":\"success\",\"token\":\"" + servers.captcha.solve(servers.captcha.opened.get(0)) + "\"}");
        await(() -> AppConfigManager.getInstance().getReqSignUpResult() != null);
        ((EditText) screen.findViewById(R.id.codeInput)).setText(servers.signUp.sent.get(0).split(" ")[1]);
        assertFalse(screen.findViewById(R.id.sign_continue).isEnabled());

        screen.findViewById(R.id.check_privacy).performClick();
        screen.findViewById(R.id.check_privacy_b).performClick();
        assertTrue(screen.findViewById(R.id.sign_continue).isEnabled());
    }

    @Test
    public void aFailedOrForgedCaptchaSendsNoSms() throws Exception {
        BeepRegisterActivity screen = signUpScreen();
        CaptchaDialog.JsBridge page = captchaFor(screen, servers, "13800000080", 1);
        page.handleEvent("{\"event\":\"error\",\"code\":\"300010\"}");
        await(() -> !ShadowDialog.getLatestDialog().isShowing() || !(ShadowDialog.getLatestDialog() instanceof CaptchaDialog));
        Dialog shown = ShadowDialog.getLatestDialog();
        shown.dismiss();

        ShadowToast.reset();
        page = captchaFor(screen, servers, "13800000080", 2);
        page.handleEvent("{\"event\":\"success\",\"token\":\"forged\"}");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(servers.signUp.sent.isEmpty());
        assertEquals(null, AppConfigManager.getInstance().getReqSignUpResult());
    }
}
