package ak.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import ak.im.service.AKCoreService;
import android.content.Intent;
import com.google.firebase.messaging.RemoteMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** A push data message of a call invite wakes the core service with the invite; other pushes do not. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private static RemoteMessage push(String type) {
        return new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("asim_message_type", type).addData("asim_message_body", "{\"room\":\"r1\"}").build();
    }

    @Test
    public void callInviteStartsTheCoreServiceWithTheInviteAndOtherPushesDoNot() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        service.onMessageReceived(push("chat_message"));
        assertNull(app.getNextStartedService());

        service.onMessageReceived(push("voip_invite"));
        Intent started = app.getNextStartedService();
        assertEquals(AKCoreService.class.getName(), started.getComponent().getClassName());
        assertEquals("key.check.self", started.getStringExtra("launch-mode"));
        assertEquals("voip_invite", started.getStringExtra("asim_message_type"));
        assertEquals("{\"room\":\"r1\"}", started.getStringExtra("asim_message_body"));
    }
}
