package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import app.im.R;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start of the app on a clean install: the launcher shows the privacy prompt; after consent
 * the app initialises in the background and opens the login screen, which (with no server chosen
 * yet) sends the user on to the enterprise chooser. Classes are named by string so that this test
 * compiles while they are still out of the build; it is skipped until they are in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {
    private static final String START = "ak.im.ui.activity.StartActivity";
    private static final String LAUNCHER = "ak.im.ui.activity.AKeyLauncherActivity";
    private static final String CHOOSER = "ak.im.ui.activity.NewChooseEnterpriseActivity";
    private static final String TRANSITION = "ak.im.ui.activity.TransitionActivity";

    @Test
    public void firstRunShowsPrivacyPromptThenLoginScreenOrServerChoice() throws Exception {
        Class<? extends Activity> start = component(START);
        Class<? extends Activity> launcher = component(LAUNCHER);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("ak.application.AKApplication", app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        assertEquals(START, launch.getComponent().getClassName());

        ActivityController<? extends Activity> controller = Robolectric.buildActivity(start, launch).setup();
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();

        View agree = findInWindows(R.id.tvAgree);
        assertNotNull("the privacy prompt is not on screen", agree);
        TextView guide = (TextView) findInWindows(R.id.tvPrivacyGuide);
        assertTrue("the privacy prompt has no text", guide.getText().length() > 0);

        agree.performClick();
        assertTrue(app.getSharedPreferences("agree_privacy", 0).getBoolean("agree_privacy", false));
        Intent next = awaitNextStarted(app, 20);
        assertNotNull("consent did not lead to the login screen", next);
        assertEquals(LAUNCHER, next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());

        Activity login = Robolectric.buildActivity(launcher, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent choice = shadowOf(app).getNextStartedActivity();
        if (choice != null) {
            // no server chosen on a clean install: the chooser (or the intro before it) opens above
            String target = choice.getComponent().getClassName();
            assertTrue(target, CHOOSER.equals(target) || TRANSITION.equals(target));
            assertTrue(!login.isFinishing());
        } else {
            assertEquals(View.VISIBLE, login.findViewById(R.id.launcher_login_btn).getVisibility());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> component(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            Assume.assumeTrue(name + " is not in the build yet", false);
            return null;
        }
    }

    /** The background init ends by starting the next activity from the main thread. */
    private static Intent awaitNextStarted(Application app, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** Looks through every window (activities and popups) for a visible view with this id. */
    @SuppressWarnings("unchecked")
    private static View findInWindows(int id) throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        for (View root : (List<View>) views.get(instance)) {
            View v = root.findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }
}
