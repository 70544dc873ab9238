package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import im.sdk.manager.MessageManager;
import im.sdk.manager.PeerClient;
import im.sdk.manager.StandInAccount;
import im.sdk.manager.UserManager;
import im.utils.AkeyChatUtils;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServers;

/** Forward a message to a chat picked from the recent chats (D5), through the stand-in chat server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ForwardTest {
    private static final String ALICE = "alice@" + StandInServers.DOMAIN;
    private StandInAccount alice;
    private XMPPTCPConnection bob;
    private StanzaCollector atBob;

    @Before
    public void aliceHasBobsText() throws Exception {
        alice = StandInAccount.start().logIn();
        StandInAccount.await(() -> UserManager.getInstance().getUserIncontacters("bob@" + StandInServers.DOMAIN) != null);
        bob = PeerClient.logIn(StandInServers.DOMAIN, alice.servers.chat.port(), "bob", "bob-pass");
        Message text = new Message(JidCreate.from(ALICE), Message.Type.chat);
        text.setStanzaId("f1");
        text.setBody("pass it on");
        for (String[] p : new String[][]{{"id", "f1"}, {"type", "message.prop.type.chat"}, {"im.msgtype", "text"},
                {"chattype", "single"}, {"security", "plain"}, {"destroy", "never_burn"}, {"with", ALICE},
                {"timestamp", "" + System.currentTimeMillis()}}) {
            JivePropertiesManager.addProperty(text, "message.prop." + p[0], p[1]);
        }
        bob.sendStanza(text);
        StandInAccount.await(() -> MessageManager.getInstance().getOneMessageByUniqueId("f1") != null);
        atBob = bob.createStanzaCollector(MessageTypeFilter.CHAT);
    }

    @After
    public void stop() {
        bob.instantShutdown();
        alice.stop();
    }

    @Test
    public void messageForwardedToThePickedChatReachesIt() throws Exception {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        AkeyChatUtils.prepareTransmitMsg(MessageManager.getInstance().getOneMessageByUniqueId("f1"), chat);
        RecentChatListActivity pick = Robolectric.buildActivity(RecentChatListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView chats = pick.findViewById(ResourceIds.recent_chat_list);
        StandInAccount.await(() -> chats.getAdapter() != null && chats.getAdapter().getCount() > 0);
        chats.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        chats.layout(0, 0, 720, 1280);
        chats.performItemClick(chats.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog(), pick.getString(StringResourceIds.ensure));

        Message forwarded;
        do { // past alice's receipts of his text
            forwarded = atBob.nextResult(10_000);
            assertNotNull("bob got nothing", forwarded);
        } while (!"message.prop.type.chat".equals(JivePropertiesManager.getProperty(forwarded, "message.prop.type")));
        assertEquals("pass it on", forwarded.getBody());
        assertNotEquals("a new message, not the original", "f1", forwarded.getStanzaId());
    }

    private static void click(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !text.contentEquals(((TextView) v).getText()));
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
