package im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.GroupUser;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.GroupReceiptDetailsActivity;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import im.utils.AkeyChatUtils;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import standin.StandInServers;

/**
 * Group read receipts (E14) through the stand-in chat server: alice's text in a group with bob,
 * its receipt details show bob unread, and read once his receipt (as the app's
 * GroupReadReceiptHandler sends it) reached the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class GroupReceiptsTest {
    private StandInAccount alice;
    private XMPPTCPConnection bob;
    private String room;

    @Before
    public void aliceMakesAGroupWithBob() throws Exception {
        alice = StandInAccount.start().logIn();
        bob = PeerClient.logIn(StandInServers.DOMAIN, alice.servers.chat.port(), "bob", "bob-pass");
        StandInAccount.await(() -> UserManager.getInstance().getUserIncontacters("bob@" + StandInServers.DOMAIN) != null);
        room = GroupManager.getInstance().createOneGroup(new ArrayList<>(List.of("bob@" + StandInServers.DOMAIN)), "");
        assertTrue("creation failed: " + room, room.endsWith("@conference." + StandInServers.DOMAIN));
    }

    @After
    public void stop() {
        bob.instantShutdown();
        alice.stop();
    }

    @Test
    public void theDetailsShowWhoHasRead() throws Exception {
        StanzaCollector atBob = bob.createStanzaCollector(MessageTypeFilter.GROUPCHAT);
        Activity sessions = Robolectric.buildActivity(Activity.class).setup().get();
        AkeyChatUtils.startChatActivity(sessions, room, null, "group", null, null);
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((EditText) chat.findViewById(ResourceIds.chat_content)).setText("who read this?");
        chat.findViewById(ResourceIds.chat_normal_sendbtn).performClick();
        Message[] sent = {null};
        StandInAccount.await(() -> (sent[0] = atBob.pollResult()) != null);
        String id = sent[0].getStanzaId();
        StandInAccount.await(() -> "success".equals(MessageManager.getInstance().getOneMessageByUniqueId(id).getStatus()));

        // the details, opened as the chat's receipt tap opens them (GroupChatActivity.onReceiptClick)
        MessageManager.addOneMsgIntoTmp(MessageManager.getInstance().getOneMessageByUniqueId(id));
        Intent open = new Intent(chat, GroupReceiptDetailsActivity.class).putExtra("message.im.key", id).putExtra("aim_group", room);
        ActivityController<GroupReceiptDetailsActivity> details = Robolectric.buildActivity(GroupReceiptDetailsActivity.class, open).setup();
        StandInAccount.await(() -> members(details.get(), ResourceIds.unread_msg_grid).equals(List.of("bob")));

        Message read = new Message(JidCreate.from("mucmessagestatus." + StandInServers.DOMAIN), Message.Type.normal);
        read.setBody("{\"mucroom\":\"" + room.split("@")[0] + "\",\"messageidlist\":[\"" + id + "\"]}");
        JivePropertiesManager.addProperty(read, "message.prop.type", "message.prop.type.ctrl");
        JivePropertiesManager.addProperty(read, "message.prop.ctrl.msgtype", "muc_read_receipts");
        bob.sendStanza(read);
        StandInAccount.await(() -> {
            details.pause().resume();
            return members(details.get(), ResourceIds.read_msg_grid).equals(List.of("bob"));
        });
        assertEquals(List.of(), members(details.get(), ResourceIds.unread_msg_grid));
    }

    private static List<String> members(Activity details, int grid) {
        GridView g = details.findViewById(grid);
        List<String> names = new ArrayList<>();
        for (int i = 0; g.getAdapter() != null && i < g.getAdapter().getCount(); i++) {
            names.add(((GroupUser) g.getAdapter().getItem(i)).getName());
        }
        return names;
    }
}
