package im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ak.im.module.ChatMessage;
import ak.im.ui.activity.BotInfoActivity;
import ak.im.ui.activity.BotListActivity;
import ak.im.ui.activity.ChatActivity;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import im.utils.AkeyChatUtils;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.xmpp.BotsModule;
import standin.xmpp.XmppStandIn;

/**
 * Bots through the stand-in chat server: the login's bot sync lists the bots alice follows; she
 * follows another from its page, which the server keeps, and chats with it: the bot's answer
 * comes back into the chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class BotsTest {
    private XmppStandIn server;
    private Set<String> followed;

    @Before
    public void aliceLoggedIn() throws Exception {
        server = StandInLogin.aliceLoggedIn();
        followed = server.server().getServerRuntimeContext().getModule(BotsModule.class).followed("alice");
    }

    @After
    public void stop() {
        StandInLogin.logOut(server);
    }

    @Test
    public void aliceFollowsABotAndItAnswersHer() throws Exception {
        BotListActivity list = Robolectric.buildActivity(BotListActivity.class).setup().get();
        StandInLogin.await(() -> ChatMessagingTest.find(list.getWindow().getDecorView(), "Help Desk") != null);
        assertNull(ChatMessagingTest.find(list.getWindow().getDecorView(), "Echo"));

        BotInfoActivity page = Robolectric.buildActivity(BotInfoActivity.class,
                new Intent().putExtra("40AD75F28615AD86", "echo")).setup().get();
        StandInLogin.await(() -> "Echo".equals(((TextView) page.findViewById(ResourceIds.tv_bot_name)).getText().toString()));
        page.findViewById(ResourceIds.btn_x).performClick();
        StandInLogin.await(() -> followed.contains("echo") && BotManager.getSingleton().isFollowBot("echo"));
        BotListActivity again = Robolectric.buildActivity(BotListActivity.class).setup().get();
        StandInLogin.await(() -> ChatMessagingTest.find(again.getWindow().getDecorView(), "Echo") != null);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AkeyChatUtils.startBotChatActivity(from, "echo", null, null);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, ChannelsTest.next(ChatActivity.class)).setup().get();
        ((EditText) chat.findViewById(ResourceIds.chat_content)).setText("hello");
        chat.findViewById(ResourceIds.chat_normal_sendbtn).performClick();
        String bot = AkeyChatUtils.getBotJid("echo");
        ChatMessage[] last = {null};
        StandInLogin.await(() -> (last[0] = SessionManager.getInstance().getLastMessage(bot)) != null
                && "recv_message".equals(last[0].getDir()));
        assertEquals("Echo (1): hello", last[0].getContent());
        StandInLogin.await(() -> ChatMessagingTest.find(chat.findViewById(ResourceIds.chat_list), "Echo (1): hello") != null);
    }
}
