package org.pjsip.pjsua2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import im.sdk.manager.SignedInAccount;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An outgoing one-to-one call: VoIpManager opens the call screen, which asks the server to invite
 * the callee. With no connection to the server the invite fails at once: the screen closes and no
 * call is left. The screen reads the account database, hence the SQLCipher shadow.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = app.db.ShadowSQLCipherConnection.class)
public class OutgoingCallTest {
    private Application app;
    private final List<Integer> callEvents = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onCallEvent(AKSipCallEvent event) {
        callEvents.add(event.getType());
    }

    @Before
    public void loggedIn() {
        app = RuntimeEnvironment.getApplication();
        SignedInAccount.logIn();
        // as the connected listener does after login
        VoIpManager.getInstance().init(app);
        EventBus.getDefault().register(this);
    }

    @Test
    public void callWhileOfflineClosesTheScreenAndLeavesNoCall() throws Exception {
        VoIpManager.getInstance().startCallActivity("alice", "bob", "voip_p2p_call", 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("no call screen opened", started);
        assertEquals(CallActivity.class.getName(), started.getComponent().getClassName());

        CallActivity screen = Robolectric.buildActivity(CallActivity.class, started).setup().get();
        for (int i = 0; i < 50 && !screen.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("the failed invite did not close the call screen", screen.isFinishing());
        assertEquals("the screen is told the caller is offline", List.of(5), callEvents);
        assertNull(VoIpManager.getInstance().getmCurrentCall());
        EventBus.getDefault().unregister(this);
    }
}
