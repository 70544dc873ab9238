package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import app.im.AppContextHolder;
import app.im.R;
import app.im.StringResourceIds;
import im.sdk.manager.AppConfigManager;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start of the app on a clean install: the launcher shows the privacy prompt; after consent
 * the app initialises in the background and opens the login screen, which (with no server chosen
 * yet) sends the user on to the enterprise chooser. Cancelling the prompt asks again, then shows
 * it again or ends the app.
 */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {
    /** A clean install is a new process: no config manager left over from another test. */
    @Before
    public void newProcess() throws Exception {
        Field instance = AppConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The consent given here is held per process; the next test's process has not given it. */
    @After
    public void endProcess() {
        AKApplication.privacyState = -1;
    }

    @Test
    public void firstRunShowsPrivacyPromptThenLoginScreenOrServerChoice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("ak.application.AKApplication", app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class, launch).setup();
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
        assertEquals(AKeyLauncherActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());

        Activity login = Robolectric.buildActivity(AKeyLauncherActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // no server chosen on a clean install (and no intro asked for): the chooser opens above
        Intent choice = shadowOf(app).getNextStartedActivity();
        assertNotNull("the login screen did not ask for a server", choice);
        assertEquals(NewChooseEnterpriseActivity.class.getName(), choice.getComponent().getClassName());
        assertFalse(login.isFinishing());
        Activity chooser = Robolectric.buildActivity(NewChooseEnterpriseActivity.class, choice).setup().get();
        assertTrue(chooser.findViewById(R.id.edit_enterprise_name).isShown());
    }

    /** Once the chooser was left without a server, the launcher shows the intro, whose join opens it. */
    @Test
    public void withoutAServerTheIntroIsShownWhenAskedForAndItsJoinOpensTheChooser() {
        Application app = RuntimeEnvironment.getApplication();
        AKApplication.privacyState = 1; // agreed, and the app initialised as after consent
        AppContextHolder.getInstance().init(app);
        AppConfigManager.getInstance().setFirstToShow(true);
        Robolectric.buildActivity(AKeyLauncherActivity.class).setup();
        Intent intro = shadowOf(app).getNextStartedActivity();
        assertEquals(TransitionActivity.class.getName(), intro.getComponent().getClassName());

        Activity pager = Robolectric.buildActivity(TransitionActivity.class, intro).setup().get();
        pager.findViewById(R.id.join_server_btn).performClick();
        Intent choice = shadowOf(app).getNextStartedActivity();
        assertEquals(NewChooseEnterpriseActivity.class.getName(), choice.getComponent().getClassName());
        assertEquals("must_search", choice.getStringExtra("must_search"));
        assertTrue(pager.isFinishing());
    }

    @Test
    public void cancellingThePromptAsksAgainThenShowsItAgainOrExits() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        findInWindows(R.id.tvCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the prompt stayed after cancel", findInWindows(R.id.tvAgree));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());

        // "read again": the same prompt is back, nothing agreed
        click(ask, app.getString(StringResourceIds.privacy_ok_btn));
        assertFalse(ask.isShowing());
        assertNotNull("the prompt did not come back", findInWindows(R.id.tvAgree));
        assertFalse(app.getSharedPreferences("agree_privacy", 0).getBoolean("agree_privacy", false));

        // cancelled again and "exit": the process ends
        findInWindows(R.id.tvCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog askAgain = ShadowDialog.getLatestDialog();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(askAgain, app.getString(StringResourceIds.privacy_cancel_btn));
            fail("the app did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertNull(shadowOf(app).getNextStartedActivity());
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
