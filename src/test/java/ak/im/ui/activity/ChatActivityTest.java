package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.ChatMessage;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import app.im.ResourceIds;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.StandInAccount;
import im.utils.AkeyChatUtils;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import app.db.ShadowSQLCipherConnection;
import standin.StandInServers;

/** The one-to-one chat screen of a signed-in user (secure mode on, as the login left it) who lost the connection. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ChatActivityTest {
    private static final String BOB = "bob@" + StandInServers.DOMAIN;

    /** With no connection the sender waits for one (10 s), then marks the text failed. */
    @Test
    public void textSentWithNoConnectionEndsFailed() throws Exception {
        // Each test logs in its own account and stops it in the finally block, so the servers and
        // the login do not outlive the test.
        StandInAccount alice = StandInAccount.start().logIn();
        try {
            assertTrue(AKeyManager.isSecurity());
            // Destroying the connection after the login, rather than never logging in, means the
            // chat opens with secure mode already set and the sender finds no connection.
            ConnectionManager.Companion.getInstance().destroy(false); // the connection is lost
            Activity sessions = Robolectric.buildActivity(Activity.class).setup().get();
            AkeyChatUtils.startChatActivity(sessions, BOB, null, "single", null, null);
            // startChatActivity only fires an intent, which Robolectric records. The recorded
            // intent is read back here so the chat is built with the same extras the app would
            // pass.
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ChatActivity chat = StandInAccount.loaded(Robolectric.buildActivity(ChatActivity.class, open).setup().get());
            ((EditText) chat.findViewById(ResourceIds.chat_content)).setText("hi bob");
            chat.findViewById(ResourceIds.chat_normal_sendbtn).performClick();
            // Idling the main looper for 200 ms lets the posted send work run, so the text is
            // stored before it is looked up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

            ChatMessage stored = SessionManager.getInstance().getLastMessage(BOB);
            assertEquals("hi bob", stored.getContent());
            // There are at most 300 polls 100 ms apart, which is 30 s, well past the sender's 10 s
            // wait. Each pass re-reads the message by its unique id, so a status saved later by
            // the sender is seen.
            for (int i = 0; i < 300 && !"error".equals(stored.getStatus()); i++) {
                Thread.sleep(100);
                stored = MessageManager.getInstance().getOneMessageByUniqueId(stored.getUniqueId());
            }
            assertEquals("error", stored.getStatus());
        } finally {
            alice.stop();
        }
    }
}
