/*
 * Runs the app's one-to-one chat end to end under Robolectric against a local chat server. The
 * alice rule signs the app in, and a second Smack connection acts as bob. Tests drive the app
 * through its screens, managers or chat listener, then poll manager state, laid-out views or bob's
 * stanza collector until the expected result appears. Helpers open the chat through the app's own
 * launch intent, search view trees for a text, and catch the ChatMessageChangeEvent the listener
 * posts on EventBus. Two tests replace RxJava's computation scheduler with a TestScheduler so the
 * pull of missed messages can be advanced by hand.
 */
package im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.ChatMessage;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.MainActivity;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.smack.ChatSessionMessageQuery;
import app.event.ChatMessageChangeEvent;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import im.utils.AkeyChatUtils;
import im.utils.StringUtils;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServers;
import standin.xmpp.XmppStandIn;

/**
 * A one-to-one chat through the stand-in chat server: alice logged in by the app, bob a plain
 * Smack client on the same server; a screenshot he takes of the chat becomes a notice in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ChatMessagingTest {
    /**
     * Bob's bare JID. It is the key for SessionManager lookups such as unread counts and fetched
     * sequence numbers, and the expected 'with' of stored messages.
     */
    private static final String BOB = "bob@" + StandInServers.DOMAIN;
    @Rule
    public final StandInAccount alice = StandInAccount.signedIn();
    private XmppStandIn server;
    private XMPPTCPConnection bob;
    /**
     * Queues every chat-type message bob receives from setup on. nextResult blocks and pollResult
     * does not, so a stanza nobody read yet, such as a receipt, is still there for a later read.
     */
    private StanzaCollector atBob;

    @Before
    public void aliceLoggedInBobOnline() throws Exception {
        server = alice.servers.chat;
        bob = alice.peer("bob", "bob-pass");
        // The collector is created in setup, before any test action, so nothing sent to bob during
        // a test can arrive before it exists.
        atBob = bob.createStanzaCollector(MessageTypeFilter.CHAT);
    }

    @Test
    public void textFromTheChatReachesBobAndHisReplyIsStoredCountedAndShown() throws Exception {
        ActivityController<ChatActivity> open = openChat();
        ((EditText) open.get().findViewById(ResourceIds.chat_content)).setText("hi bob");
        open.get().findViewById(ResourceIds.chat_normal_sendbtn).performClick();

        // Blocks up to 10 seconds and returns null on timeout, which the next assert turns into a
        // clear failure.
        Message sent = atBob.nextResult(10_000);
        assertNotNull("bob got nothing", sent);
        assertEquals("hi bob", sent.getBody());
        // The first text in this new session carries seqNo "1". Bob's reply is later stored as 2,
        // so the app keeps one running sequence per session.
        assertEquals("1", JivePropertiesManager.getProperty(sent, "message.prop.seqNo"));
        // the server's numbered copy back to alice is the receipt of the send
        ChatMessage[] mine = {null};
        // The one-element array lets the lambda keep the looked-up message, since a lambda can
        // only capture effectively final locals. The wait ends once the stored copy both exists
        // and has status "success".
        StandInAccount.await(() -> (mine[0] = MessageManager.getInstance().getOneMessageByUniqueId(sent.getStanzaId())) != null
                && "success".equals(mine[0].getStatus()));
        assertEquals(1, mine[0].getmSeqNO());
        // The chat is closed before bob replies, and the wait below expects his reply to raise the
        // unread count to 1.
        open.pause().stop().destroy();

        // A fixed stanza id lets the stored reply be found by unique id.
        bob.sendStanza(PeerClient.text("alice@" + StandInServers.DOMAIN, "reply-1", "hello alice"));
        StandInAccount.await(() -> MessageManager.getInstance().getOneMessageByUniqueId("reply-1") != null
                && SessionManager.getInstance().getUnread(BOB) == 1);
        ChatMessage stored = MessageManager.getInstance().getOneMessageByUniqueId("reply-1");
        assertEquals("recv_message", stored.getDir());
        assertEquals(2, stored.getmSeqNO());
        // alice's device tells bob it got the text; bob's read receipt marks hers read
        assertEquals("reply-1", nextAtBob("recv_receipts").getBody());
        // A read receipt built by hand: the body is the id of alice's text, and the properties
        // mark it as a read_receipts control message.
        Message read = new Message(JidCreate.from("alice@" + StandInServers.DOMAIN), Message.Type.chat);
        read.setBody(sent.getStanzaId());
        for (String[] p : new String[][]{{"message.prop.id", sent.getStanzaId()}, {"message.prop.type", "message.prop.type.ctrl"},
                {"message.prop.ctrl.msgtype", "read_receipts"}, {"message.prop.with", "alice@" + StandInServers.DOMAIN}}) {
            JivePropertiesManager.addProperty(read, p[0], p[1]);
        }
        bob.sendStanza(read);
        StandInAccount.await(() -> "peer_read".equals(MessageManager.getInstance().getOneMessageByUniqueId(sent.getStanzaId()).getReadStatus()));

        // the sessions list shows it with its unread count, and the chat shows it
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View[] last = {null};
        // find measures and lays out the window each time it is polled, so rows the list adapter
        // adds later are found too.
        StandInAccount.await(() -> (last[0] = find(main.getWindow().getDecorView(), "hello alice")) != null);
        View row = last[0];
        // Walks up from the matched TextView to the first ancestor that holds an unread-count
        // view, which is that session's row.
        while (row.findViewById(ResourceIds.new_msg_num_txt) == null) {
            row = (View) row.getParent();
        }
        assertEquals("1", ((TextView) row.findViewById(ResourceIds.new_msg_num_txt)).getText().toString());
        ChatActivity again = openChat().get();
        StandInAccount.await(() -> find(again.findViewById(ResourceIds.chat_list), "hello alice") != null);
        // what the chat shows is read
        StandInAccount.await(() -> SessionManager.getInstance().getUnread(BOB) == 0);

        // a later sign-in, with this session kept, syncs it with the server and ends
        ConnectionManager.Companion.getInstance().destroy(false);
        ak.application.AKApplication.setAppHadLogin(false);
        alice.logIn("alice", "alice-pass");
    }

    /** The next control message of this type that reaches bob. */
    private Message nextAtBob(String ctrlType) throws Exception {
        // Uses pollResult so each wait round only drains what has already arrived. Non-matching
        // stanzas are consumed and lost, and the loop stops at the first match, so later stanzas
        // stay queued.
        Message[] found = {null};
        StandInAccount.await(() -> {
            for (Message m; found[0] == null && (m = atBob.pollResult()) != null; ) {
                found[0] = ctrlType.equals(JivePropertiesManager.getProperty(m, "message.prop.ctrl.msgtype")) ? m : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void blankTextIsNotSent() throws Exception {
        ChatActivity chat = openChat().get();
        ((EditText) chat.findViewById(ResourceIds.chat_content)).setText("   ");
        chat.findViewById(ResourceIds.chat_normal_sendbtn).performClick();
        // Runs 500 ms of main-looper work so the toast posted by the send path is recorded before
        // it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(chat.getString(StringResourceIds.can_not_send_empty), ShadowToast.getTextOfLatestToast());
        assertNull(SessionManager.getInstance().getLastMessage(BOB));
        // Waits one second; a blank text must neither reach bob nor become the session's last
        // message.
        assertNull("a blank text reached bob", atBob.nextResult(1_000));
    }

    /** A screenshot bob took of the chat is told in it as a notice. */
    @Test
    public void bobsScreenshotOfTheChatBecomesANoticeInIt() throws Exception {
        // A screenshot control stanza with body "single_chat", apparently sent from one of bob's
        // resources. The properties below are added under the "message.prop." prefix.
        Message stanza = new Message(JidCreate.from("alice@" + StandInServers.DOMAIN), Message.Type.chat);
        stanza.setFrom(JidCreate.from(BOB + "/phone"));
        stanza.setBody("single_chat");
        for (String[] p : new String[][]{{"id", "s1"}, {"type", "message.prop.type.ctrl"}, {"ctrl.msgtype", "screenshot"},
                {"timestamp", "" + System.currentTimeMillis()}}) {
            MessageManager.addProperty(stanza, "message.prop." + p[0], p[1]);
        }
        // The subscriber is registered before the stanza is processed so the event cannot fire
        // unseen. It is unregistered in finally so it cannot catch later tests' events.
        Arrived arrived = new Arrived();
        EventBus.getDefault().register(arrived);
        try {
            // Calls the chat listener directly instead of routing the stanza through the server.
            new MessageListenerManger$1(MessageListenerManger.getInstance()).processStanza(stanza);
            assertTrue("no event for the chat screen", arrived.latch.await(10, TimeUnit.SECONDS));
        } finally {
            EventBus.getDefault().unregister(arrived);
        }
        ChatMessage notice = MessageManager.getInstance().getOneMessageByUniqueId("s1");
        assertEquals(BOB, notice.getWith());
        assertEquals("tips", notice.getType());
        assertEquals(StringUtils.getStrByResId(StringResourceIds.you_recv_a_screenshot_single), notice.getContent());
    }

    /** The messages missed before a numbered one, none of them on the server, are pulled once and the gap closed. */
    @Test
    public void aPullOfMissedMessagesTheServerHasNoneOfClosesTheGap() throws Exception {
        // Each wait round below advances a minute, so the delayed pull runs without real waiting.
        // The pull for seqNo 5 should record 5 as the fetched last seqNo even though the server
        // has nothing in the gap.
        TestScheduler clock = new TestScheduler(); // the pull waits a minute
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            MessageManager.pullChatMessageIfNecessary(numbered(5), "single");
            StandInAccount.await(() -> {
                clock.advanceTimeBy(1, TimeUnit.MINUTES);
                return SessionManager.getInstance().getAKSession(BOB).getFetchedLastSeqNo() == 5;
            });
        } finally {
            // Restores RxJava's default schedulers for the tests that run after this one.
            RxJavaPlugins.reset();
        }
    }

    /** A pull whose gap the chat filled while it waited leaves the chat's next gap to be pulled. */
    @Test
    public void aPullWhoseGapWasFilledMeanwhileLeavesTheNextGapToBePulled() throws Exception {
        TestScheduler clock = new TestScheduler(); // the pull waits a minute
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            List<String> asked = new CopyOnWriteArrayList<>();
            // Records the id of each ChatSessionMessageQuery the app sends, so the number of pulls
            // can be counted.
            XmppConnectionManager.Companion.getInstance().getConnection()
                    .addStanzaSendingListener(s -> asked.add(s.getStanzaId()), s -> s instanceof ChatSessionMessageQuery);
            MessageManager.pullChatMessageIfNecessary(numbered(5), "single");
            // Marks 1 to 4 as fetched, which fills the gap the first pull was waiting to cover.
            SessionManager.getInstance().updateSessionFetchedInfoSync(1, 4, BOB); // as the chat records what it loaded
            clock.advanceTimeBy(2, TimeUnit.MINUTES);
            StandInAccount.await(() -> {
                // The pull for seqNo 9 is requested again each round, and the wait passes once
                // exactly one query has gone out. The filled 1 to 4 gap asks nothing, and only the
                // next gap is pulled.
                MessageManager.pullChatMessageIfNecessary(numbered(9), "single");
                clock.advanceTimeBy(1, TimeUnit.MINUTES);
                return asked.size() == 1;
            });
        } finally {
            RxJavaPlugins.reset();
        }
    }

    /** A message asked of the server by a sequence number it holds no message at is not found. */
    @Test
    public void aMessageTheServerHasNoneAtIsNotFound() throws Exception {
        // Sequence number 3 has no message on the server, so the query returns null.
        assertNull(MessageManager.queryChatMessageFromServer(BOB, 3, "single", false));
    }

    /** A message of bob's with this sequence number, as the chat listener hands it on. */
    private static ChatMessage numbered(long seqNo) {
        ChatMessage m = new ChatMessage();
        m.setWith(BOB);
        m.setmSeqNO(seqNo);
        return m;
    }

    private static ActivityController<ChatActivity> openChat() throws InterruptedException {
        // A bare Activity serves as the launch context. startChatActivity starts an intent the
        // shadow application records, and getNextStartedActivity hands that intent to the
        // ChatActivity being built.
        Activity sessions = Robolectric.buildActivity(Activity.class).setup().get();
        AkeyChatUtils.startChatActivity(sessions, BOB, null, "single", null, null);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, open).setup();
        StandInAccount.loaded(chat.get());
        return chat;
    }

    /** The view showing this text in a tree, laid out as on a phone screen, or null. */
    static View find(View root, String text) {
        if (root == null) {
            return null;
        }
        // A window built in a test has no real size, so the tree is measured at exactly 720 by
        // 1280 and laid out at that size. Lists then create their rows and views get positions.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return findIn(root, text);
    }

    private static View findIn(View v, String text) {
        // Depth-first in child order; the first match wins. contentEquals compares the shown
        // CharSequence, so styled text matches too.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findIn(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Hands a text stanza to the chat listener; returns the message the chat screen's event carries. */
    public static ChatMessage receive(String from, String type, String id, String body) throws Exception {
        // The stanza comes from the given user's "/phone" resource and is addressed to the
        // signed-in account. Its fixed seqNo of 7 applies to every call.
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
        // Registered around the direct listener call. A timeout after 10 seconds fails the assert,
        // so the returned message is the one the first event carried.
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

    /**
     * The latch opens on the first event only. Later events still overwrite message, which is
     * volatile because EventBus may deliver on a thread other than the waiting test's.
     */
    public static class Arrived {
        final CountDownLatch latch = new CountDownLatch(1);
        volatile ChatMessage message;

        @Subscribe
        public void onEvent(ChatMessageChangeEvent event) {
            message = event.chatMessage;
            latch.countDown();
        }
    }
}
