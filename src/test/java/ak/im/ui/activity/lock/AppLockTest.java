/*
 * Covers three paths. A pattern is set from the security settings' menu through
 * SetPatternActivity. The settings screen is sent to the background and brought back, which raises
 * PatternLockActivity. A pattern lock is switched to the key lock through
 * ModifyPatternToOtherLockActivity. Each new screen is taken by open(), which consumes the next
 * started intent and asserts its class, so the order in which screens start matters. draw() turns
 * a dot sequence into touch events on the PatternView. Setup and teardown set static application
 * and config state, since that state outlives each test.
 */
package ak.im.ui.activity.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import ak.im.ui.activity.settings.SecuritySettingActivity;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import com.asim.protobuf.Akeychat;
import com.eftimoff.patternview.PatternView;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.SignedInAccount;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The app lock: set as a pattern in the security settings, shown when the app comes back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class AppLockTest {
    /**
     * The application whose shadow records every started intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loggedInAfterConsent() {
        AKApplication.privacyState = 1; // as StartActivity's consent does
        SignedInAccount.logIn();
        AppConfigManager.getInstance().loadSecurityConfig(); // as the login's local loading does
    }

    @After
    public void lockOffForLaterTests() { // the config and the application's flags are static
        // Lock mode 3 and privacy state -1 are written back because both outlive the test.
        AppConfigManager.getInstance().setLockMode(3);
        AKApplication.privacyState = -1;
    }

    @Test
    public void patternSetInSettingsLocksTheAppOnReturnFromBackground() {
        ActivityController<SecuritySettingActivity> settings = Robolectric.buildActivity(SecuritySettingActivity.class).setup();
        settings.get().findViewById(R.id.app_lock_line).performClick();
        // The menu is taken as the first child of the dialog's content view and cast to a
        // ListView.
        ListView menu = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        menu.performItemClick(null, 0, 0); // the pattern entry
        ActivityController<SetPatternActivity> set = open(SetPatternActivity.class);
        // The settings screen is paused and stopped as the pattern screen covers it.
        settings.pause().stop();

        // The first draw sets the pattern: the top row, then the middle dot on the right.
        draw(set.get(), 1, 2, 3, 6);
        draw(set.get(), 1, 2, 3, 6); // confirmed
        assertTrue(set.get().isFinishing());
        // A confirmed pattern sets the lock mode to 1.
        assertEquals(1, AppConfigManager.getInstance().getLockMode());
        settings.restart().resume();
        set.pause().stop().destroy();
        // peek leaves the queue untouched, so a lock screen started here would still fail the
        // later open().
        assertNull("locked while still in the app", shadowOf(app).peekNextStartedActivity());

        // A pause and stop followed by a restart and resume counts as a return from the
        // background.
        settings.pause().stop(); // home: the app goes to the background
        settings.restart().resume();
        ActivityController<PatternLockActivity> lock = open(PatternLockActivity.class);
        // Only three of the four dots are drawn.
        draw(lock.get(), 1, 2, 3);
        assertFalse("a wrong pattern unlocked", lock.get().isFinishing());
        draw(lock.get(), 1, 2, 3, 6);
        assertTrue("the right pattern did not unlock", lock.get().isFinishing());
        assertFalse(AKApplication.isLocking);
    }

    @Test
    public void patternUnlockedToSwitchToTheKeyLockLeavesTheKeyLockOn() {
        // Stores "1236" directly, the same pattern that dots 1, 2, 3 and 6 draw.
        AppConfigManager.getInstance().openPatternLockSwitch("1236"); // as SetPatternActivity confirms
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        // Index 0 picks the key lock. The method returns true and starts the modify screen.
        assertTrue(AKeyManager.getInstance().startModifiedLock(0, settings)); // the key lock picked
        ActivityController<ModifyPatternToOtherLockActivity> modify = open(ModifyPatternToOtherLockActivity.class);
        draw(modify.get(), 1, 2, 3, 6);
        assertTrue(modify.get().isFinishing());
        // The stored mode is mapped to the lock type so it can be compared.
        assertEquals(Akeychat.AppLockType.ABKEY_LOCK, AKeyManager.appLockModeTransform(AppConfigManager.getInstance().getLockMode()));
    }

    private <T extends Activity> ActivityController<T> open(Class<T> screen) {
        Intent next = shadowOf(app).getNextStartedActivity();
        // When nothing was started, null is compared against the expected class name, so the
        // failure names the missing screen.
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** Draws through the dots, numbered 1 to 9 row by row, with one finger. */
    private static void draw(Activity screen, int... dots) {
        // The view is treated as a 3 by 3 grid.
        PatternView view = screen.findViewById(R.id.pl_pattern);
        // Each cell takes a third of the view's shorter side.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        // Runs one more time than there are dots, so that the UP event can be sent.
        for (int i = 0; i <= dots.length; i++) {
            // Math.min repeats the last dot for that final event.
            int dot = dots[Math.min(i, dots.length - 1)] - 1;
            // The first event is DOWN, the last is UP, and the rest are MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The dot is turned into a cell centre. Dot 6 is index 5, so column 2 and row 1,
            // giving (2.5 × cell, 1.5 × cell).
            MotionEvent e = MotionEvent.obtain(t, t, action, (dot % 3 + 0.5f) * cell, (dot / 3 + 0.5f) * cell, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        // Runs the main looper's posted work, such as checking the pattern and finishing the
        // screen, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
