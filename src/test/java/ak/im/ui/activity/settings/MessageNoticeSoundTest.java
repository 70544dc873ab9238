package ak.im.ui.activity.settings;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.PeerClient;
import im.sdk.manager.StandInAccount;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import standin.xmpp.ChatSettingsModule;

/**
 * The message notice settings' sound switch turned off: the server keeps it, and the notice of a
 * text bob then sends goes on the silent channel with no sound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class MessageNoticeSoundTest {
    @Rule
    public final StandInAccount alice = StandInAccount.signedIn();
    private XMPPTCPConnection bob;

    @Test
    public void soundTurnedOffIsKeptByTheServerAndSilencesTheNextNotice() throws Exception {
        MessageNoticeSettingActivity settings = Robolectric.buildActivity(MessageNoticeSettingActivity.class).setup().get();
        settings.findViewById(ResourceIds.message_notice_voice_btn).performClick();
        ChatSettingsModule kept = alice.module(ChatSettingsModule.class);
        // The server's pushSound and the local switch must both read false, so the change is known
        // to have reached the server and not only the device.
        await(() -> !kept.pushSound("alice") && !AppConfigManager.getInstance().getPrivacyMessageNoticeVoiceSwitch());

        // This static flag is set before bob's message arrives. The notice is expected while the
        // app counts as being in the background.
        AKApplication.isInBackground = true;
        bob = alice.peer("bob", "bob-pass");
        bob.sendStanza(PeerClient.text("alice@standin.test", "quiet-1", "hello alice"));
        ShadowNotificationManager notices = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        // A notice is looked up by tag and id together, so both must match what the app posts.
        await(() -> notices.getNotification("message_notice_tag", 2) != null);
        Notification n = notices.getNotification("message_notice_tag", 2);
        assertEquals("imporatnt_channel_idfalse", n.getChannelId());
        // Checks the bit mask, so a notice whose defaults include sound among other flags still
        // fails.
        assertFalse((n.defaults & Notification.DEFAULT_SOUND) != 0);
    }
}
