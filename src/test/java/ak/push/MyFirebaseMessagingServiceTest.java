package ak.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.service.AKCoreService;
import ak.im.ui.activity.StartActivity;
import app.im.R;
import app.push.PushManager;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.XMPPConnectionRegistry;
import org.jivesoftware.smack.packet.IQ;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import android.content.Intent;
import app.db.ShadowSQLCipherConnection;
import ak.application.AKApplication;
import com.google.firebase.messaging.RemoteMessage;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.StandInAccount;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.app.CallActivity;
import org.pjsip.pjsua2.app.VoIpManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * A push data message of a call invite wakes the core service of an app whose process had ended:
 * it logs the saved account in again and rings the call screen of the caller the invite names;
 * other pushes start nothing. On a phone whose maker's push service is missing, no push token is
 * registered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class MyFirebaseMessagingServiceTest {

    private static RemoteMessage push(String type) {
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("asim_message_type", type)
                .addData("asim_message_body", "{\"caller\":\"bob\",\"voipSessionId\":\"bob-alice-9\",\"type\":\"AudioCall\"}")
                .build();
    }

    @Test
    public void callInviteToAnEndedAppLogsInAgainAndRingsAndOtherPushesDoNot() throws Exception {
        StandInAccount alice = StandInAccount.start().logIn().toMainActivity();
        try {
            // the process ended: no connection, no login of this process, the call manager never set up
            ConnectionManager.Companion.getInstance().destroy(false);
            AKApplication.setAppHadLogin(false);
            ReflectionHelpers.setField(VoIpManager.getInstance(), "mContext", null);
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            while (app.getNextStartedService() != null) { }
            app.clearNextStartedActivities();

            MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
            service.onMessageReceived(push("chat_message"));
            assertNull(app.getNextStartedService());
            service.onMessageReceived(push("voip_invite"));
            Robolectric.buildService(AKCoreService.class, app.getNextStartedService()).create().startCommand(0, 1);
            Intent[] ring = new Intent[1];
            StandInAccount.await(() -> {
                Intent i = app.getNextStartedActivity();
                if (i != null && i.getComponent() != null && CallActivity.class.getName().equals(i.getComponent().getClassName())) ring[0] = i;
                return ring[0] != null && ConnectionManager.Companion.getInstance().isEffective();
            });
            assertEquals("bob", ring[0].getStringExtra("call_er_key"));
            assertEquals("voip_p2p_push_incoming", ring[0].getStringExtra("start_purpose"));
        } finally {
            alice.stop();
        }
    }

    /**
     * A Huawei phone without Honor push or HMS: the start after consent asks the maker's push
     * service for a token and is refused, so the login tells the server no push token.
     */
    @Test
    public void withoutTheMakersPushServiceNoTokenIsRegistered() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        List<String> sent = new CopyOnWriteArrayList<>();
        ConnectionCreationListener watch = c -> c.addStanzaSendingListener(s -> sent.add(s.toXML().toString()), s -> s instanceof IQ);
        XMPPConnectionRegistry.addConnectionCreationListener(watch);
        StandInAccount alice = StandInAccount.start();
        try {
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            start.onWindowFocusChanged(true);
            start.getPopup().getContentView().findViewById(R.id.tvAgree).performClick();
            StandInAccount.await(() -> ShadowLog.getLogsForTag("AllPushClient").stream()
                    .anyMatch(l -> l.msg.equals("hw error is HMS push is not available in this build")));
            alice.logIn();
            assertEquals("", PushManager.getInstance().obtainId());
            assertTrue(!sent.isEmpty() && sent.stream().noneMatch(x -> x.contains("deviceToken")));
        } finally {
            XMPPConnectionRegistry.removeConnectionCreationListener(watch);
            alice.stop();
        }
    }
}
