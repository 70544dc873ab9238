package im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.ChatHisBean;
import ak.im.module.ChatMessage;
import ak.im.ui.activity.ChatActivity;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import app.db.ShadowSQLCipherConnection;
import app.event.ChatMessageEvent3;
import app.im.ResourceIds;
import im.utils.AkeyChatUtils;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Sending and receiving a text in a one-to-one chat, with no XMPP connection up. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ChatMessagingTest {
    private static final String PEER = SignedInAccount.PEER;

    @Before
    public void loggedIn() {
        SignedInAccount.logIn();
    }

    @Test
    public void textTypedInChatBecomesTheSessionsLastMessageAndFailsOffline() throws Exception {
        Activity sessions = Robolectric.buildActivity(Activity.class).setup().get();
        AkeyChatUtils.startChatActivity(sessions, PEER, null, "single", null, null);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();

        ((EditText) chat.findViewById(ResourceIds.chat_content)).setText("hi bob");
        chat.findViewById(ResourceIds.chat_normal_sendbtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // the row the session list reads its last message from
        ChatMessage stored = SessionManager.getInstance().getLastMessage(PEER);
        assertNotNull("the sent text was not stored under the contact", stored);
        assertEquals("hi bob", stored.getContent());
        assertEquals("send_message", stored.getDir());
        assertEquals(SignedInAccount.ME, stored.getFrom());
        ChatHisBean session = SessionManager.getInstance().getRecentSession().get(0);
        assertEquals(PEER, session.getWith());
        assertEquals("hi bob", session.getContent());
        assertEquals(0, session.getUnreadCount());
        // with no connection the sender waits for one (10 s), then marks the message failed
        for (int i = 0; i < 300 && !"error".equals(stored.getStatus()); i++) {
            Thread.sleep(100);
            stored = MessageManager.getInstance().getOneMessageByUniqueId(stored.getUniqueId());
        }
        assertEquals("error", stored.getStatus());
    }

    @Test
    public void textFromServerIsStoredCountedUnreadAndPostedToTheChat() throws Exception {
        assertEquals("hello alice", receive(PEER, "message.prop.type.chat", "m1", "hello alice").getContent());
        ChatMessage stored = MessageManager.getInstance().getOneMessageByUniqueId("m1");
        assertNotNull("the received text was not stored", stored);
        assertEquals("recv_message", stored.getDir());
        assertEquals(PEER, stored.getWith());
        assertEquals(1, SessionManager.getInstance().getUnread(PEER));
    }

    /** Hands a text stanza to the chat listener; returns the message the chat screen's event carries. */
    public static ChatMessage receive(String from, String type, String id, String body) throws Exception {
        Message stanza = new Message(JidCreate.from(SignedInAccount.ME), Message.Type.chat);
        stanza.setFrom(JidCreate.from(from + "/phone"));
        stanza.setStanzaId(id);
        stanza.setBody(body);
        MessageManager.addProperty(stanza, "message.prop.id", id);
        MessageManager.addProperty(stanza, "message.prop.type", type);
        MessageManager.addProperty(stanza, "message.prop.im.msgtype", "text");
        MessageManager.addProperty(stanza, "message.prop.chattype", "single");
        MessageManager.addProperty(stanza, "message.prop.security", "plain");
        MessageManager.addProperty(stanza, "message.prop.destroy", "never_burn");
        MessageManager.addProperty(stanza, "message.prop.with", SignedInAccount.ME);
        MessageManager.addProperty(stanza, "message.prop.timestamp", "" + System.currentTimeMillis());
        MessageManager.addProperty(stanza, "message.prop.seqNo", "7");
        Arrived arrived = new Arrived();
        EventBus.getDefault().register(arrived);
        try {
            // the chat listener MessageListenerManger installs on every new connection
            new MessageListenerManger$1(MessageListenerManger.getInstance()).processStanza(stanza);
            assertTrue("no event for the chat screen", arrived.latch.await(10, TimeUnit.SECONDS));
        } finally {
            EventBus.getDefault().unregister(arrived);
        }
        return arrived.message;
    }

    public static class Arrived {
        final CountDownLatch latch = new CountDownLatch(1);
        volatile ChatMessage message;

        @Subscribe
        public void onEvent(ChatMessageEvent3 event) {
            message = event.chatMessage;
            latch.countDown();
        }
    }
}
