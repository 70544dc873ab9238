/*
 * Checks the secret chat's burn timer on alice's side after a full login. The manager is set up as
 * an active chat with bob whose messages burn two seconds after they are shown. A chat stanza from
 * bob is fed straight to the app's message listener, and the test waits for the arrival event and
 * then the burn event, timing the gap between them. A second test checks the unread count against
 * a stored received message. The manager is a process-wide singleton, so @After empties its
 * messages and clears the active chat before the next test.
 */
package im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ak.im.module.ChatMessage;
import app.db.ShadowSQLCipherConnection;
import app.event.BurnMessageEvent;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.StandInServers;

/** The unstable (secret) chat: a received message burns once the chat's time has passed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class UnstableChatBurnTest {
    private static final String BOB = "bob@" + StandInServers.DOMAIN;
    @Rule
    public final StandInAccount alice = StandInAccount.signedIn();
    private UnstableChatManager chat;

    @Before
    public void inAnUnstableChatWithBob() throws Exception {
        chat = UnstableChatManager.getIntance();
        // as the invite to bob sets it up (createUnstableChat) and the chat screen opens it
        chat.setmActiveUnstableChatID(Integer.toString(("alice" + "bob").hashCode()));
        chat.setmActiveUnstableChatJID(BOB);
        chat.startmCheckTime(null);
        chat.setTimer_set(2); // the screen's applyUnstableTime("2s")
    }

    @After
    public void chatEnds() {
        chat.deleteAllUnstableMessage();
        chat.setmActiveUnstableChatID(null);
    }

    @Test
    public void receivedMessageIsShownThenBurnsWhenItsTimeHasPassed() throws Exception {
        Message stanza = new Message(JidCreate.from("alice@" + StandInServers.DOMAIN), Message.Type.chat);
        stanza.setFrom(JidCreate.from(BOB + "/phone"));
        stanza.setStanzaId("u1");
        stanza.setBody("secret");
        for (String[] p : new String[][]{{"id", "u1"}, {"type", "message.prop.type.chat"}, {"im.msgtype", "text"},
                {"chattype", "unstable"}, {"security", "plain"}, {"destroy", "never_burn"},
                {"unstable.sessionid", chat.getmActiveUnstableChatID()}, {"with", "alice@" + StandInServers.DOMAIN},
                {"timestamp", "" + System.currentTimeMillis()}}) {
            MessageManager.addProperty(stanza, "message.prop." + p[0], p[1]);
        }
        ChatMessagingTest.Arrived arrived = new ChatMessagingTest.Arrived();
        Burned burned = new Burned();
        EventBus.getDefault().register(arrived);
        EventBus.getDefault().register(burned);
        try {
            // The stanza goes to the listener directly instead of over the chat server, so no peer
            // connection is involved.
            new MessageListenerManger$1(MessageListenerManger.getInstance()).processStanza(stanza);
            assertTrue("no event for the chat screen", arrived.latch.await(10, TimeUnit.SECONDS));
            // Timing starts once the arrival is seen. With the two-second timer, the burn must
            // come at least one second later, which leaves a second of slack for the delay before
            // the arrival event was noticed.
            long shown = System.currentTimeMillis();
            assertEquals("secret", chat.getUnStableMessageList().get(0).getContent());

            assertTrue("the message did not burn", burned.latch.await(10, TimeUnit.SECONDS));
            assertTrue("burned before its time", System.currentTimeMillis() - shown >= 1000);
        } finally {
            // Unregistering in finally keeps these subscribers off the shared bus even when an
            // assertion fails, so they cannot catch a later test's events.
            EventBus.getDefault().unregister(arrived);
            EventBus.getDefault().unregister(burned);
        }
        assertEquals("u1", burned.message.getUniqueId());
        assertTrue(chat.getUnStableMessageList().isEmpty());
    }

    @Test
    public void aReceivedMessageMarkedReadLeavesTheUnreadCount() throws Exception {
        ChatMessage received = new ChatMessage();
        received.setUniqueId("u2");
        received.setWith(BOB);
        received.setFrom(BOB);
        received.setDir("recv_message");
        received.setReadStatus("unread");
        // Stored straight into the manager without a stanza; this one received, unread message is
        // expected to give a count of one.
        chat.saveUnstableMessage(received);
        assertEquals(1, chat.getUnreadCount());

        chat.updateReadStatusByUniqueID("u2", "read");
        assertEquals(0, chat.getUnreadCount());
    }

    public static class Burned {
        final CountDownLatch latch = new CountDownLatch(1);
        /**
         * Written on the bus's posting thread; the latch's countDown and await make it visible to
         * the test thread that reads it afterwards.
         */
        volatile ChatMessage message;

        @Subscribe
        public void onEvent(BurnMessageEvent event) {
            message = event.message;
            latch.countDown();
        }
    }
}
