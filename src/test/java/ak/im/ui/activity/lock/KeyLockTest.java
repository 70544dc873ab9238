/*
 * Tests the Bluetooth key lock under Robolectric, moving from screen to screen the way the app
 * does. Before each test an account is signed in, the password is stored as the MD5 of "secret1",
 * a key id is bound and lock mode 0 is set. After each test, the static lock mode and privacyState
 * are put back. Every screen change is followed by taking the intent the application shadow
 * recorded and building that activity from it. Each click or broadcast is followed by running the
 * main looper, so posted work and toasts settle before the asserts. A key press is sent as an
 * ordered broadcast of ACTION_KEY_DOWN.
 */
package ak.im.ui.activity.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import ak.im.module.ABKey;
import ak.im.ui.activity.settings.ABKeySettingActivity;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import app.im.ui.view.AKeyDeviceAdapter;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.SignedInAccount;
import im.sdk.manager.UserManager;
import codec.Md5Util;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The Bluetooth key lock (lock mode 0). No key device exists here, so the lock screens wait for a
 * key press that only the device would send, and the account password opens them instead. A
 * found key's row in the security settings shows the key's name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSQLCipherConnection.class, ShadowPendingResultActivity.class})
public class KeyLockTest {
    // The Robolectric application: it supplies the expected strings, holds the queue of started
    // activities and sends the broadcasts.
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loggedInWithABoundKey() {
        // privacyState is static and outlives the test, so it is set here before any screen reads
        // it and put back in the teardown.
        AKApplication.privacyState = 1; // as StartActivity's consent does
        SignedInAccount.logIn();
        AppConfigManager.getInstance().loadSecurityConfig();
        // Only the MD5 digest is kept, so the password screens have to hash what is typed:
        // "secret1" matches it and "secret2" does not.
        AppConfigManager.getInstance().setPassword(Md5Util.MD5Encode("secret1")); // as the login keeps it
        UserManager.getInstance().getUserMe().setBindingID("akey.bt_AK01"); // a bound Bluetooth key
        AppConfigManager.getInstance().setLockMode(0);
    }

    @After
    public void lockOffForLaterTests() {
        // The lock mode is kept in the shared config singleton, so without this reset a later test
        // in the same process would still start with the key lock on.
        AppConfigManager.getInstance().setLockMode(3);
        AKApplication.privacyState = -1;
    }

    @Test
    public void keyLockOnReturnFromBackgroundRefusesAWrongPasswordAndOpensOnTheKeysPress() {
        // Stopping and then restarting the resumed activity plays the app going to the background
        // and coming back. The lock screen is expected to be the next activity started.
        ActivityController<Activity> main = Robolectric.buildActivity(Activity.class).setup();
        main.pause().stop(); // home: the app goes to the background
        main.restart().resume();
        ABKeyLockActiviy lock = open(ABKeyLockActiviy.class);
        // The running animation shows the screen waiting for the key, not yet for the password.
        assertTrue(((AnimationDrawable) lock.findViewById(R.id.abkey_lock_anim).getBackground()).isRunning());

        // The bottom button changes the screen to password entry. The looper has to run before the
        // input field can be used.
        lock.findViewById(R.id.bottom_btn).performClick(); // no key answers: the password instead
        idle();
        EditText password = lock.findViewById(R.id.old_password_input_txt);
        password.setText("secret2");
        lock.findViewById(R.id.confirm_btn).performClick();
        idle();
        assertEquals(app.getString(R.string.pwd_error_hint_1), ShadowToast.getTextOfLatestToast());
        // A wrong password leaves the lock screen in place and only shows the toast.
        assertFalse("a wrong password unlocked", lock.isFinishing());
        // A null permission lets any registered receiver get the broadcast. The lock screen, still
        // open after the failed password, is the one expected to react.
        app.sendOrderedBroadcast(new Intent(ModifyABKeyToOtherLockActiviy.ACTION_KEY_DOWN), null); // as the key reports a press
        idle();
        assertTrue("the key's press did not unlock", lock.isFinishing());
        // Opening the lock also clears the app-wide isLocking flag, not just the screen.
        assertFalse(AKApplication.isLocking);
    }

    @Test
    public void keyPressOnTheModifyLockSwitchesToThePattern() {
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        // startModifiedLock returns true and records the start of the modify screen, which open()
        // then takes from the queue.
        assertTrue(AKeyManager.getInstance().startModifiedLock(1, settings)); // the pattern picked
        ModifyABKeyToOtherLockActiviy modify = open(ModifyABKeyToOtherLockActiviy.class);
        assertFalse(modify.isFinishing());

        app.sendOrderedBroadcast(new Intent(ModifyABKeyToOtherLockActiviy.ACTION_KEY_DOWN), null); // as the key reports a press
        idle();
        assertTrue(modify.isFinishing());
        // Finishing alone is not enough: the next activity started must be the pattern setup.
        assertEquals(SetPatternActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRightPasswordOnTheModifyLockSwitchesToThePattern() {
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(AKeyManager.getInstance().startModifiedLock(1, settings)); // the pattern picked
        ModifyABKeyToOtherLockActiviy modify = open(ModifyABKeyToOtherLockActiviy.class);

        // Same path as the lock screen: the bottom button brings up the password entry, and the
        // looper runs before typing.
        modify.findViewById(R.id.bottom_btn).performClick(); // no key answers: the password instead
        idle();
        ((EditText) modify.findViewById(R.id.old_password_input_txt)).setText("secret1");
        modify.findViewById(R.id.confirm_btn).performClick();
        idle();
        // This time the stored password "secret1" is typed, so the screen must finish just as it
        // does after a key press.
        assertTrue("the right password did not switch the lock", modify.isFinishing());
        assertEquals(SetPatternActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keySettingsForAKeyNotFoundSayItIsAbsentAndClose() {
        // No scan has found this address, so the settings screen has no key to show.
        Intent intent = new Intent(app, ABKeySettingActivity.class).putExtra("abkey_key", "00:11:22:33:44:55");
        // Only create() runs, because the screen finishes itself while it is being created.
        ABKeySettingActivity screen = Robolectric.buildActivity(ABKeySettingActivity.class, intent).create().get();
        assertTrue(screen.isFinishing());
        assertEquals(app.getString(R.string.akey_no_office), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFoundKeysRowInTheSecuritySettingsShowsItsName() {
        ABKey key = new ABKey();
        key.setPath("00:11:22:33:44:55");
        // The system id field is the one the row shows as the key's name.
        key.getBleDeviceInfo().setSystemId("Desk key"); // its name, as the key settings' rename keeps it
        // The bound id ends with the same address as the key's path.
        UserManager.getInstance().getUserMe().setBindingID("akey.bt_AK01_00:11:22:33:44:55"); // the key bound
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        // A null convertView makes the adapter inflate a new row. The FrameLayout parent gives it
        // layout params without attaching it.
        View row = new AKeyDeviceAdapter(settings, new ArrayList<>(List.of(key))).getView(0, null, new FrameLayout(settings));
        assertEquals("Desk key", ((TextView) row.findViewById(R.id.device_name_txt)).getText().toString());
    }

    // Each call takes one intent off the application's queue of started activities, so calls must
    // follow the order the screens opened in. setup() takes the activity through create, start and
    // resume using that intent, so its extras arrive.
    private <T extends Activity> T open(Class<T> screen) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " did not open", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void idle() {
        // Runs every task already due on the main looper and does not move the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
