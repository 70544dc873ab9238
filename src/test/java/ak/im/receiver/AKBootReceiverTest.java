package ak.im.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import ak.im.service.AKCoreService;
import android.content.Intent;
import app.event.TextHolder;
import app.im.AppContextHolder;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * At boot the app is in the background, where Android 8+ forbids starting services: the receiver
 * hands the start on as an event; with the app in the foreground it starts the core service itself.
 */
@RunWith(RobolectricTestRunner.class)
public class AKBootReceiverTest {
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(TextHolder e) {
        events.add(e.text);
    }

    @After
    public void restore() {
        EventBus.getDefault().unregister(this);
        AKApplication.isInBackground = true;
    }

    @Test
    public void bootInTheBackgroundPostsTheEventAndInTheForegroundStartsTheCoreService() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(this);
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        List<android.content.BroadcastReceiver> receivers = app.getReceiversForIntent(boot);
        assertEquals(1, receivers.size());

        receivers.get(0).onReceive(RuntimeEnvironment.getApplication(), boot);
        assertEquals(List.of("boot-receiver"), events);
        assertNull(app.getNextStartedService());

        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication()); // privacy agreed
        AKApplication.isInBackground = false; // as the first started activity leaves it
        receivers.get(0).onReceive(RuntimeEnvironment.getApplication(), boot);
        Intent started = app.getNextStartedService();
        assertEquals(AKCoreService.class.getName(), started.getComponent().getClassName());
        assertEquals("key.check.self", started.getStringExtra("launch-mode"));
    }
}
