package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.Server;
import ak.im.module.User;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import app.im.AppContextHolder;
import app.db.ShadowSQLCipherConnection;
import app.event.TextHolder;
import app.im.R;
import ak.im.service.AKCoreService;
import im.utils.EventBusHelper;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/** The main screen a logged-in user reaches: the sessions tab first, the others on a tap. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class MainScreenTest {
    private MainActivity loggedInMain() {
        Application app = RuntimeEnvironment.getApplication();
        // the state the app holds after consent and a login
        AppContextHolder.getInstance().init(app);
        AppConfigManager.getInstance().setUsername("alice"); // names the user's database
        AppConfigManager.getInstance().saveServerIntoRAM(
                Server.loads("{\"xmppDomain\":\"example.im\",\"appSrvHost\":\"app.example.im\"}"));
        User me = new User();
        me.setName("alice");
        me.setJID("alice@example.im");
        UserManager.getInstance().setUserMe(me);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void opensOnSessionsAndSwitchesToContacts() {
        MainActivity main = loggedInMain();
        Fragment sessions = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        assertTrue(String.valueOf(sessions), sessions instanceof SessionFragment);
        assertTrue(sessions.isVisible());

        main.findViewById(R.id.main_tab_contacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sessions.isVisible());
        Fragment contacts = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewContactFragment) contacts = f;
        }
        assertNotNull("no contacts fragment", contacts);
        assertTrue(contacts.isVisible());
    }

    /** The receivers' and the foreground switch's "check login" event starts the core service. */
    @Test
    public void checkLoginEventStartsTheCoreService() {
        loggedInMain();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearStartedServices();
        EventBusHelper.sendEvent(new TextHolder("background-switch-to-foreground"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = app.getNextStartedService();
        assertNotNull("no service started", started);
        assertEquals(AKCoreService.class.getName(), started.getComponent().getClassName());
    }
}
