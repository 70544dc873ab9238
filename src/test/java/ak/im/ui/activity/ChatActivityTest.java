package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.ChatMessage;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import app.im.ResourceIds;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.SignedInAccount;
import im.utils.AkeyChatUtils;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import app.db.ShadowSQLCipherConnection;

/** The one-to-one chat screen, opened for a contact as the session list opens it, offline. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ChatActivityTest {
    /** With no connection the sender waits for one (10 s), then marks the text failed. */
    @Test
    public void textSentWithNoConnectionEndsFailed() throws Exception {
        SignedInAccount.logIn();
        Activity sessions = Robolectric.buildActivity(Activity.class).setup().get();
        AkeyChatUtils.startChatActivity(sessions, SignedInAccount.PEER, null, "single", null, null);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        ((EditText) chat.findViewById(ResourceIds.chat_content)).setText("hi bob");
        chat.findViewById(ResourceIds.chat_normal_sendbtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        ChatMessage stored = SessionManager.getInstance().getLastMessage(SignedInAccount.PEER);
        assertEquals("hi bob", stored.getContent());
        for (int i = 0; i < 300 && !"error".equals(stored.getStatus()); i++) {
            Thread.sleep(100);
            stored = MessageManager.getInstance().getOneMessageByUniqueId(stored.getUniqueId());
        }
        assertEquals("error", stored.getStatus());
    }
}
