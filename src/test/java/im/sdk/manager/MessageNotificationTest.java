/*
 * Each test signs in and marks the app as in the background, so a received one-to-one text goes
 * down the notice path. The first test waits for the notice under its fixed tag and id and checks
 * its title, text and channel. It then takes the chat intent carried by the notice's content
 * intent, opens that chat and waits for the notice to be removed. The second turns the normal
 * message switch off in the settings screen and expects no notice for a new text. The shared
 * config singleton keeps switch state between tests, which the after-method undoes.
 */
package im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.settings.MessageNoticeSettingActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The notice a one-to-one text posts while the app is in the background (NoticeManager), and the
 * message notice settings' switches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class MessageNotificationTest {
    /**
     * The platform service, used to look up the notice's channel.
     */
    private NotificationManager system;
    /**
     * Robolectric's shadow of that service, which records posted notices so they can be read and
     * counted.
     */
    private ShadowNotificationManager notices;

    @Before
    public void loggedInAndInBackground() {
        SignedInAccount.logIn();
        // Set before any message arrives, since the notice code checks it when the text is
        // handled.
        AKApplication.isInBackground = true; // as onEnterBackground leaves it
        system = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notices = shadowOf(system);
    }

    /**
     * Runs after each test, passing or failing, so a switch turned off here does not silence
     * notices in later tests.
     */
    @After
    public void switchBackOn() {
        AppConfigManager.getInstance().setNormalMessageSwitch(true); // the manager outlives a test
    }

    @Test
    public void textInBackgroundPostsTheSendersNoticeWhichOpeningTheChatClears() throws Exception {
        ChatMessagingTest.receive(SignedInAccount.PEER, "message.prop.type.chat", "n1", "hello alice");
        // Polls for up to 10 seconds, since the text is received and handled off the test thread.
        Notification n = awaitNotice(10_000);
        assertNotNull("no notice for the received text", n);
        assertEquals("Bob", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("1 new messages", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The expected channel id joins a fixed prefix with the voice switch's current value, so
        // the check holds whichever way that switch is set.
        String channel = "imporatnt_channel_id" + AppConfigManager.getInstance().getPrivacyMessageNoticeVoiceSwitch();
        assertEquals(channel, n.getChannelId());
        assertNotNull("channel never created", system.getNotificationChannel(channel));

        // tapping it opens JumpActivity, which carries the chat's own intent
        Intent chat = shadowOf(n.contentIntent).getSavedIntent().getParcelableExtra("anVtcF9pbnRlbnQ=");
        assertEquals(SignedInAccount.PEER, chat.getStringExtra("aim_user"));
        Robolectric.buildActivity(ChatActivity.class, chat).setup();
        // Waits up to 100 rounds of 50 ms, about 5 seconds, for the opened chat to clear the
        // notice.
        for (int i = 0; i < 100 && notices.size() > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals("opening the chat left the notice", 0, notices.size());
    }

    @Test
    public void normalMessageSwitchTurnedOffInSettingsPostsNoNotice() throws Exception {
        MessageNoticeSettingActivity settings =
                Robolectric.buildActivity(MessageNoticeSettingActivity.class).setup().get();
        settings.findViewById(ResourceIds.switch_normal_message).performClick();
        assertFalse(AppConfigManager.getInstance().isNormalMessageSwitch());
        // the call notices' switch alike, kept for the account and shown on reopening
        settings.findViewById(ResourceIds.switch_sip_message).performClick();
        // A fresh screen reads the switch from the saved config, so an unchecked switch here shows
        // the change was stored.
        MessageNoticeSettingActivity again = Robolectric.buildActivity(MessageNoticeSettingActivity.class).setup().get();
        assertFalse(((CompoundButton) again.findViewById(ResourceIds.switch_sip_message)).isChecked());

        // A new message id, "n2", so the text is handled as a new message.
        ChatMessagingTest.receive(SignedInAccount.PEER, "message.prop.type.chat", "n2", "hello alice");
        // A shorter wait suffices since only absence is checked; a null means nothing was posted
        // within the window.
        assertNull("a notice was posted with the switch off", awaitNotice(3_000));
    }

    /**
     * Each round advances the main looper by 50 ms to run its posted tasks, checks for the notice,
     * then sleeps 50 ms for background threads; t grows by 50 per round, so 10_000 gives 200
     * rounds.
     */
    private Notification awaitNotice(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Notification n = notices.getNotification("message_notice_tag", 2);
            if (n != null) {
                return n;
            }
            Thread.sleep(50);
        }
        return null;
    }
}
