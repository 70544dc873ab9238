package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import app.db.ShadowSQLCipherConnection;
import app.event.TextHolder;
import ak.im.service.AKCoreService;
import im.sdk.manager.SignedInAccount;
import im.utils.EventBusHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/**
 * The main screen a logged-in user reaches (its tabs are used by the contacts and chat tests): the
 * receivers' and the foreground switch's "check login" event starts the core service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class MainScreenTest {
    @Test
    public void checkLoginEventStartsTheCoreService() {
        SignedInAccount.logIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearStartedServices();
        EventBusHelper.sendEvent(new TextHolder("background-switch-to-foreground"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = app.getNextStartedService();
        assertNotNull("no service started", started);
        assertEquals(AKCoreService.class.getName(), started.getComponent().getClassName());
    }
}
