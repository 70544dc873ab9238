package im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ak.im.module.ChatMessage;
import app.db.ShadowSQLCipherConnection;
import app.im.StringResourceIds;
import im.utils.StringUtils;
import java.util.concurrent.TimeUnit;
import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.StandInServers;

/** A screenshot the peer took of the chat is told in the chat as a notice. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ScreenshotNoticeTest {
    private static final String BOB = "bob@" + StandInServers.DOMAIN;
    private StandInAccount alice;

    @After
    public void stop() {
        alice.stop();
    }

    @Test
    public void peersScreenshotOfTheChatBecomesANoticeInIt() throws Exception {
        alice = StandInAccount.start().logIn().toMainActivity();
        Message stanza = new Message(JidCreate.from("alice@" + StandInServers.DOMAIN), Message.Type.chat);
        stanza.setFrom(JidCreate.from(BOB + "/phone"));
        stanza.setBody("single_chat");
        MessageManager.addProperty(stanza, "message.prop.id", "s1");
        MessageManager.addProperty(stanza, "message.prop.type", "message.prop.type.ctrl");
        MessageManager.addProperty(stanza, "message.prop.ctrl.msgtype", "screenshot");
        MessageManager.addProperty(stanza, "message.prop.timestamp", "" + System.currentTimeMillis());
        ChatMessagingTest.Arrived arrived = new ChatMessagingTest.Arrived();
        EventBus.getDefault().register(arrived);
        try {
            new MessageListenerManger$1(MessageListenerManger.getInstance()).processStanza(stanza);
            assertTrue("no event for the chat screen", arrived.latch.await(10, TimeUnit.SECONDS));
        } finally {
            EventBus.getDefault().unregister(arrived);
        }
        ChatMessage notice = MessageManager.getInstance().getOneMessageByUniqueId("s1");
        assertNotNull("the notice was not stored", notice);
        assertEquals(BOB, notice.getWith());
        assertEquals("tips", notice.getType());
        assertEquals(StringUtils.getStrByResId(StringResourceIds.you_recv_a_screenshot_single), notice.getContent());
    }
}
