package im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import ak.im.module.ChatMessage;
import ak.im.ui.activity.ChatActivity;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import im.utils.AkeyChatUtils;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import standin.StandInServers;

/**
 * A recall in a one-to-one chat, through the stand-in chat server's "remotedestroy" service:
 * alice withdraws a text from her chat screen and it goes from bob's side and hers; bob's recall
 * of his text removes it from alice's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ChatRecallTest {
    private static final String BOB = "bob@" + StandInServers.DOMAIN;
    private static final String ALICE = "alice@" + StandInServers.DOMAIN;
    private StandInAccount alice;
    private XMPPTCPConnection bob;
    private StanzaCollector atBob;

    @Before
    public void aliceAndBob() throws Exception {
        alice = StandInAccount.start().logIn();
        bob = PeerClient.logIn(StandInServers.DOMAIN, alice.servers.chat.port(), "bob", "bob-pass");
        atBob = bob.createStanzaCollector(MessageTypeFilter.CHAT);
    }

    @After
    public void stop() {
        bob.instantShutdown();
        alice.stop();
    }

    @Test
    public void aRecallRemovesTheMessageOnBothSides() throws Exception {
        ChatActivity chat = openChat();
        ((EditText) chat.findViewById(ResourceIds.chat_content)).setText("sent by mistake");
        chat.findViewById(ResourceIds.chat_normal_sendbtn).performClick();
        Message sent = nextAtBob();
        StandInAccount.await(() -> MessageManager.getInstance().getOneMessageByUniqueId(sent.getStanzaId()).getmSeqNO() > 0);
        // alice recalls it from the chat (the long-press menu's withdraw)
        ReflectionHelpers.callInstanceMethod(chat, "handleRemoteDestroy",
                ReflectionHelpers.ClassParameter.from(ChatMessage.class, MessageManager.getInstance().getOneMessageByUniqueId(sent.getStanzaId())));
        Message recall = nextAtBob();
        assertEquals("bulk_remote_destroy", JivePropertiesManager.getProperty(recall, "message.prop.ctrl.msgtype"));
        assertEquals("{\"destroy_msgs_id_list_key\":[\"" + sent.getStanzaId() + "\"]}", recall.getBody());
        StandInAccount.await(() -> MessageManager.getInstance().getOneMessageByUniqueId(sent.getStanzaId()) == null);

        // bob's text, then his recall of it
        Message text = new Message(JidCreate.from(ALICE), Message.Type.chat);
        text.setStanzaId("oops-1");
        text.setBody("wrong chat");
        for (String[] p : new String[][]{{"message.prop.id", "oops-1"}, {"message.prop.type", "message.prop.type.chat"},
                {"message.prop.im.msgtype", "text"}, {"message.prop.chattype", "single"}, {"message.prop.security", "plain"},
                {"message.prop.destroy", "never_burn"}, {"message.prop.with", ALICE}}) {
            JivePropertiesManager.addProperty(text, p[0], p[1]);
        }
        bob.sendStanza(text);
        StandInAccount.await(() -> MessageManager.getInstance().getOneMessageByUniqueId("oops-1") != null);
        Message undo = new Message(JidCreate.from("alice@remotedestroy." + StandInServers.DOMAIN), Message.Type.chat);
        undo.setBody("{\"destroy_msgs_id_list_key\":[\"oops-1\"]}");
        for (String[] p : new String[][]{{"message.prop.id", "oops-1"}, {"message.prop.type", "message.prop.type.ctrl"},
                {"message.prop.ctrl.msgtype", "bulk_remote_destroy"}, {"message.prop.with", ALICE}}) {
            JivePropertiesManager.addProperty(undo, p[0], p[1]);
        }
        bob.sendStanza(undo);
        StandInAccount.await(() -> MessageManager.getInstance().getOneMessageByUniqueId("oops-1") == null);
    }

    /** The next message that reaches bob, the app's main looper running meanwhile. */
    private Message nextAtBob() throws InterruptedException {
        Message[] next = {null};
        StandInAccount.await(() -> next[0] != null || (next[0] = atBob.pollResult()) != null);
        return next[0];
    }

    private static ChatActivity openChat() throws InterruptedException {
        StandInAccount.await(() -> AKApplication.isAppHadLogin() && UserManager.getInstance().getUserIncontacters(BOB) != null);
        Activity sessions = Robolectric.buildActivity(Activity.class).setup().get();
        AkeyChatUtils.startChatActivity(sessions, BOB, null, "single", null, null);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ChatActivity.class, open).setup().get();
    }
}
