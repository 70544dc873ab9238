/*
 * Runs the boot receiver, the core service and the keep-alive alarm against a signed-in account
 * through Robolectric shadows. Each case starts disconnected with the app marked as in the
 * background. The test object subscribes to EventBus to record TextHolder texts, and
 * StandInAccount.await polls until the connection is effective or the expected service start or
 * alarm appears.
 */
package ak.im.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import ak.im.service.AKCoreService;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import app.db.ShadowSQLCipherConnection;
import app.event.TextHolder;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.StandInAccount;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowAlarmManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/**
 * Boot with alice's account saved and her connection gone (stand-in servers on this machine): in
 * the background, where Android 8+ forbids starting services, the receiver hands the start on as
 * an event; in the foreground it starts the core service, which logs the saved account in again.
 * A reconnection in the background sets the keep-alive alarm, whose receiver starts the core service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class AKBootReceiverTest {
    /**
     * Texts of the events received while registered, in order of arrival.
     */
    private final List<String> events = new ArrayList<>();
    @Rule
    public final StandInAccount alice = StandInAccount.signedIn();

    @Subscribe
    public void onEvent(TextHolder e) {
        events.add(e.text);
    }

    @Before
    public void aliceSavedAndOffline() throws Exception {
        // Disconnecting leaves the account saved but the connection not effective, so a later
        // login can be seen.
        ConnectionManager.Companion.getInstance().disconnect("device restarted");
        // isInBackground is a static flag, which the receiver reads to decide between posting an
        // event and starting the service.
        AKApplication.isInBackground = true;
    }

    @After
    public void restore() {
        // Only the boot case registers; unregistering here keeps the subscriber from outliving it.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void bootInTheBackgroundPostsTheEventAndInTheForegroundLogsInAgain() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Clears services started during setup, so the next checks see only the receiver's.
        app.clearStartedServices();
        EventBus.getDefault().register(this);
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        List<BroadcastReceiver> receivers = app.getReceiversForIntent(boot);
        // The manifest gives exactly one receiver for BOOT_COMPLETED.
        assertEquals(1, receivers.size());

        receivers.get(0).onReceive(RuntimeEnvironment.getApplication(), boot);
        // In the background the receiver posts one "boot-receiver" event and starts no service.
        assertEquals(List.of("boot-receiver"), events);
        assertNull(app.getNextStartedService());

        AKApplication.isInBackground = false; // as the first started activity leaves it
        receivers.get(0).onReceive(RuntimeEnvironment.getApplication(), boot);
        // In the foreground it starts AKCoreService directly, but the connection only becomes
        // effective once the service runs.
        Intent started = app.getNextStartedService();
        assertEquals(AKCoreService.class.getName(), started.getComponent().getClassName());
        assertFalse(ConnectionManager.Companion.getInstance().isEffective());
        // Running the start command sets off the login again, and await polls until the connection
        // is effective.
        Robolectric.buildService(AKCoreService.class, started).startCommand(0, 1);
        StandInAccount.await(() -> ConnectionManager.Companion.getInstance().isEffective());
    }

    /** Android 14 refuses a foreground start whose type the service's manifest entry lacks. */
    @Test
    public void theCoreServiceGoesForegroundWithATypeItsManifestDeclares() throws Exception {
        AppConfigManager.getInstance().setOpenForeground(true);
        AKCoreService service = Robolectric.buildService(AKCoreService.class).create().startCommand(0, 1).get();
        // The types declared in the service's manifest entry, read through PackageManager.
        int declared = RuntimeEnvironment.getApplication().getPackageManager()
                .getServiceInfo(new ComponentName(RuntimeEnvironment.getApplication(), AKCoreService.class), 0).getForegroundServiceType();
        assertNotEquals(0, service.getForegroundServiceType());
        // The AND keeps the running type only if all its bits are declared: running 0b01 against
        // declared 0b11 gives 0b01 and passes, while 0b100 against 0b11 gives 0 and fails.
        assertEquals(service.getForegroundServiceType(), declared & service.getForegroundServiceType());
    }

    @Test
    public void aReconnectionInTheBackgroundSetsTheKeepAliveAlarmWhichStartsTheCoreService() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 8L << 30 is 8 GiB of total memory.
        memory.totalMem = 8L << 30; // no low-RAM device, which gets no keep-alive
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Reconnecting while in the background; once connected, the keep-alive alarm is awaited.
        ConnectionManager.Companion.getInstance().reconnect(true);
        StandInAccount.await(() -> ConnectionManager.Companion.getInstance().isEffective());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        PendingIntent[] keepAlive = new PendingIntent[1];
        StandInAccount.await(() -> {
            for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
                // An alarm without a PendingIntent gets an empty Intent, whose null component is
                // then skipped.
                Intent i = a.operation == null ? new Intent() : shadowOf(a.operation).getSavedIntent();
                if (i.getComponent() != null && KeepLiveReceiver.class.getName().equals(i.getComponent().getClassName())) keepAlive[0] = a.operation;
            }
            return keepAlive[0] != null;
        });

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearStartedServices();
        // Foreground now, so the receiver may start the service directly.
        AKApplication.isInBackground = false;
        // Sending the PendingIntent delivers it to KeepLiveReceiver, and the case then waits for
        // an AKCoreService start.
        keepAlive[0].send();
        StandInAccount.await(() -> {
            Intent started = app.getNextStartedService();
            return started != null && AKCoreService.class.getName().equals(started.getComponent().getClassName());
        });
    }
}
