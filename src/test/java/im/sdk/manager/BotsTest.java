package im.sdk.manager;

import static org.junit.Assert.assertNull;

import ak.im.ui.activity.AddUserActivity;
import ak.im.ui.activity.BotInfoActivity;
import ak.im.ui.activity.BotListActivity;
import ak.im.ui.activity.ChatActivity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import java.util.Set;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.xmpp.BotsModule;
import standin.xmpp.XmppStandIn;

/**
 * Bots through the stand-in chat server: the login's bot sync lists the bots alice follows; she
 * follows another from its page (the server's answer to its query), which the server keeps; a
 * text in a bot's chat (opened from the bot list the add-user screen's Bots row leads to) gets the
 * bot's answer on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class BotsTest {
    @Rule
    public final StandInAccount alice = StandInAccount.signedIn();
    private XmppStandIn server;
    private Set<String> followed;

    @Before
    public void aliceLoggedIn() throws Exception {
        server = alice.servers.chat;
        followed = server.server().getServerRuntimeContext().getModule(BotsModule.class).followed("alice");
    }

    @Test
    public void aliceFollowsABotAndTheServerKeepsIt() throws Exception {
        BotListActivity list = botsFromAddUser();
        StandInAccount.await(() -> ChatMessagingTest.find(list.getWindow().getDecorView(), "Help Desk") != null);
        assertNull(ChatMessagingTest.find(list.getWindow().getDecorView(), "Echo"));

        BotInfoActivity page = Robolectric.buildActivity(BotInfoActivity.class,
                new Intent().putExtra("40AD75F28615AD86", "echo")).setup().get();
        StandInAccount.await(() -> "Echo".equals(((TextView) page.findViewById(ResourceIds.tv_bot_name)).getText().toString()));
        page.findViewById(ResourceIds.btn_x).performClick();
        StandInAccount.await(() -> followed.contains("echo") && BotManager.getSingleton().isFollowBot("echo"));
        BotListActivity again = Robolectric.buildActivity(BotListActivity.class).setup().get();
        StandInAccount.await(() -> ChatMessagingTest.find(again.getWindow().getDecorView(), "Echo") != null);
    }

    @Test
    public void theBotAnswersInItsChat() throws Exception {
        BotListActivity list = botsFromAddUser();
        View[] row = {null};
        StandInAccount.await(() -> (row[0] = ChatMessagingTest.find(list.getWindow().getDecorView(), "Help Desk")) != null);
        while (!row[0].hasOnClickListeners()) row[0] = (View) row[0].getParent();
        row[0].performClick();
        ChatActivity chat = StandInAccount.loaded(Robolectric.buildActivity(ChatActivity.class, StandInAccount.started(ChatActivity.class)).setup().get());
        ((EditText) chat.findViewById(ResourceIds.chat_content)).setText("where is the printer");
        chat.findViewById(ResourceIds.chat_normal_sendbtn).performClick();
        StandInAccount.await(() -> ChatMessagingTest.find(chat.findViewById(ResourceIds.chat_list),
                "Help Desk (1): where is the printer") != null);
    }

    /** The bot list as the contacts tab's add entry leads to it (add user, Bots). */
    private static BotListActivity botsFromAddUser() throws InterruptedException {
        Robolectric.buildActivity(AddUserActivity.class).setup().get().findViewById(ResourceIds.ll_bot).performClick();
        return Robolectric.buildActivity(BotListActivity.class, StandInAccount.started(BotListActivity.class)).setup().get();
    }
}
