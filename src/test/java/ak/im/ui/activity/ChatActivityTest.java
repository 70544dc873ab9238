package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.ChatMessage;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.im.ResourceIds;
import app.im.ui.view.MessageListAdapter;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.SignedInAccount;
import im.utils.AkeyChatUtils;
import im.utils.StringUtils;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import app.db.ShadowSQLCipherConnection;

/** The one-to-one chat screen, opened for a contact as the session list opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ChatActivityTest {

    @Test
    public void opensForContactAndShowsStoredMessages() throws Exception {
        SignedInAccount.logIn();
        ChatMessage stored = new ChatMessage();
        stored.setUniqueId(StringUtils.genMessageUniqueId());
        stored.setWith(SignedInAccount.PEER);
        stored.setFrom(SignedInAccount.PEER);
        stored.setDir("recv_message");
        stored.setType("text");
        stored.setChatType("single");
        stored.setSecurity("plain");
        stored.setDestroy("never_burn");
        stored.setStatus("success");
        stored.setReadStatus("read");
        stored.setContent("hello from bob");
        stored.setTimestamp("" + System.currentTimeMillis());
        stored.setmSeqNO(1);
        MessageManager.getInstance().saveIMMessage(stored);

        Activity sessions = Robolectric.buildActivity(Activity.class).setup().get();
        AkeyChatUtils.startChatActivity(sessions, SignedInAccount.PEER, null, "single", null, null);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the chat did not open for the contact", open);
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        assertTrue("the chat closed itself", !chat.isFinishing());
        RecyclerView list = chat.findViewById(ResourceIds.chat_list);
        TextView shown = null;
        for (int i = 0; i < 50 && shown == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            shown = findText(list, "hello from bob");
            Thread.sleep(50);
        }
        assertTrue(list.getAdapter() instanceof MessageListAdapter);
        assertNotNull("the stored message is not on screen: " + list.getAdapter().getItemCount() + " items, " + list.getChildCount() + " views", shown);
    }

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

    private static TextView findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
