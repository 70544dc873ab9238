/*
 * Changes the calculator disguise's passcode through the screen the security settings open, then
 * reads the result straight from the shared preferences file that holds it. Each submit fills the
 * three fields, presses modify and idles the main looper, so the toast and any finish are in place
 * before the assertions. One test replaces the default passcode; the other walks through the rules
 * with inputs that each break just one, checking each message, that nothing is stored and that the
 * screen stays open.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import ak.im.ui.activity.settings.SecuritySettingActivity;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.SignedInAccount;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The calculator disguise's passcode, changed from the security settings: the old one must match
 * (123456 while none is set), the new one typed twice, four or more characters, digits with at
 * most one operator, and not the old one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ModifyPwdCalculatorTest {
    /**
     * Serves started intents, strings and the preferences file for every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loggedIn() {
        AKApplication.privacyState = 1; // as StartActivity's consent does
        SignedInAccount.logIn();
        AppConfigManager.getInstance().loadSecurityConfig();
    }

    @After
    public void notAgreedAgain() {
        // The field is static, so it is reset to keep the consent from carrying into other tests.
        AKApplication.privacyState = -1;
    }

    private Activity open() {
        Activity security = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
        // The click starts the calculator screen; its intent is taken from the application and
        // built next.
        security.findViewById(ResourceIds.ui_axt_calculator).performClick();
        return Robolectric.buildActivity(ModifyPwdCalculator.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static void submit(Activity screen, String old, String first, String again) {
        ((EditText) screen.findViewById(ResourceIds.old_password_input_txt)).setText(old);
        ((EditText) screen.findViewById(ResourceIds.new_pwd_1)).setText(first);
        ((EditText) screen.findViewById(ResourceIds.new_pwd_2)).setText(again);
        screen.findViewById(ResourceIds.modify_btn).performClick();
        // Runs posted work so the toast and the finish are visible to the caller.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String stored() {
        // Null while no passcode has been saved, which the rule test relies on.
        return app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .getString("flutter.axt_calculator__passcode", null);
    }

    @Test
    public void theDefaultPasscodeIsReplacedByANewOne() {
        Activity screen = open();
        // "12*3" is four characters, digits with one operator, unlike the old one, so it passes
        // every rule.
        submit(screen, "123456", "12*3", "12*3");
        // Kept with the "*" written as "x".
        assertEquals("12x3", stored());
        assertEquals(app.getString(StringResourceIds.modify_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void eachRuleRefusesWithItsOwnMessage() {
        Activity screen = open();
        // In turn: a wrong old passcode, two new ones that differ, "12" shorter than four, "1+2+3"
        // with two operators, and the old default reused.
        submit(screen, "111111", "1234", "1234");
        assertEquals(app.getString(StringResourceIds.old_pwd_mismatch), ShadowToast.getTextOfLatestToast());
        submit(screen, "123456", "1234", "1235");
        assertEquals(app.getString(StringResourceIds.new_pwd_mismatch), ShadowToast.getTextOfLatestToast());
        submit(screen, "123456", "12", "12");
        assertEquals(app.getString(StringResourceIds.axt_pwd_calculator), ShadowToast.getTextOfLatestToast());
        submit(screen, "123456", "1+2+3", "1+2+3");
        assertEquals(app.getString(StringResourceIds.axt_pwd_matcher), ShadowToast.getTextOfLatestToast());
        submit(screen, "123456", "123456", "123456");
        assertEquals(app.getString(StringResourceIds.new_pwd_old_same), ShadowToast.getTextOfLatestToast());
        // After all five refusals nothing was saved, so the default still stands as the old
        // passcode.
        assertEquals(null, stored());
        assertFalse(screen.isFinishing());
    }
}
