/*
 * Drives the general settings screen under Robolectric to check that picking the Dark or Light
 * theme, or a Chinese script, brings up a new settings screen with matching colours or text. Each
 * step clicks through the screens and runs the main looper so that posted work happens. It then
 * finds the newly made settings screen in the application's activity list through remade and
 * checks it. Before each test two singletons are cleared by reflection, the static privacy state
 * is set to 1 and an account is logged in; after each test the state goes back to -1.
 */
package ak.im.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import ak.im.ui.activity.ChangeLanguageActivity;
import ak.im.ui.activity.SettingGeneralActivity;
import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import app.im.ResourceIds;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.SignedInAccount;
import im.utils.LanguageManager;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * How the general settings' choices look: the Dark theme draws light text on a dark window and
 * Light brings the day back; 中文 (简体) and then 中文 (繁體) show the screens in each script.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ThemeAndLanguageTest {
    /**
     * Used with shadowOf to read the intents of activities that the clicks start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() throws Exception {
        for (Class<?> singleton : new Class<?>[]{AppConfigManager.class, LanguageManager.class}) { // a new process
            // Sets each class's static instance field to null, so the next use builds a fresh one
            // and no state chosen in an earlier test is carried over.
            Field f = singleton.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Set before logIn, so the login runs with this state already in place.
        AKApplication.privacyState = 1;
        SignedInAccount.logIn();
    }

    @After
    public void notAgreedAgain() {
        // Restores the static privacy state so later tests do not inherit the value 1.
        AKApplication.privacyState = -1;
    }

    @Test
    public void darkDrawsLightTextOnDarkAndLightBringsTheDayBack() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Clicking the general row starts SettingGeneralActivity; the started intent is taken next
        // so that the screen is built from that exact intent.
        settings.findViewById(ResourceIds.new_general_layout).performClick();
        Activity general = Robolectric.buildActivity(SettingGeneralActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        Activity dark = theme(general, R.id.btn_dark);
        // The cast expects the theme's window background to be a plain colour; any other drawable
        // fails the test with a ClassCastException.
        assertTrue(isDark(((ColorDrawable) dark.getWindow().getDecorView().getBackground()).getColor()));
        assertFalse(isDark(label(dark).getCurrentTextColor()));

        Activity light = theme(dark, R.id.btn_light);
        assertFalse(isDark(((ColorDrawable) light.getWindow().getDecorView().getBackground()).getColor()));
        assertTrue(isDark(label(light).getCurrentTextColor()));
    }

    @Test
    public void chineseShowsInTheScriptChosen() throws Exception {
        // Built directly without a starting intent, as the language flow needs nothing from the
        // settings screen.
        Activity general = Robolectric.buildActivity(SettingGeneralActivity.class).setup().get();
        Activity simplified = language(general, 1); // the rows: the system's, 简体, 繁體, English
        assertEquals("语言", label(simplified).getText().toString());
        Activity traditional = language(simplified, 2);
        assertEquals("語言", label(traditional).getText().toString());
    }

    private Activity theme(Activity general, int choice) {
        general.findViewById(R.id.layout_theme).performClick();
        // Runs the chooser's pending work so the choice buttons exist before one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        general.findViewById(choice).performClick();
        // Advances the looper clock 300 ms, so work posted with a delay up to then runs before the
        // new screen is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return remade(general);
    }

    private Activity language(Activity general, int row) throws Exception {
        general.findViewById(R.id.lan_layout).performClick();
        ChangeLanguageActivity lan = Robolectric.buildActivity(ChangeLanguageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((RecyclerView) lan.findViewById(R.id.lan_list)).findViewHolderForAdapterPosition(row).itemView.performClick();
        lan.findViewById(R.id.lan_save).performClick();
        // Polls at most 100 times, each time advancing the looper 100 ms and sleeping 100 ms of
        // real time so that work on other threads can progress, for about 10 seconds at most; it
        // stops as soon as the language screen finishes.
        for (int i = 0; i < 100 && !lan.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(lan.isFinishing());
        return remade(general);
    }

    /** The general settings made again in place of the one given. */
    private static Activity remade(Activity old) {
        Activity now = null;
        // Scans the whole list and keeps the last match; a cleared reference fails instanceof, and
        // the old screen and destroyed screens are skipped.
        for (WeakReference<Activity> ref : AKApplication.getActivityList()) {
            if (ref.get() instanceof SettingGeneralActivity && ref.get() != old && !ref.get().isDestroyed()) now = ref.get();
        }
        // Null here means the choice did not recreate the settings screen.
        assertTrue(now != null);
        return now;
    }

    /** The language row's label. */
    private static TextView label(Activity general) {
        // Relies on the label being the first child of the language row.
        return (TextView) ((ViewGroup) general.findViewById(R.id.lan_layout)).getChildAt(0);
    }

    private static boolean isDark(int color) {
        // Weighted brightness with weights summing to 1000; below 128_000 means an average under
        // 128 on the 0–255 scale. White gives 255000, so it is not dark; black gives 0, so it is
        // dark.
        return Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 < 128_000;
    }
}
