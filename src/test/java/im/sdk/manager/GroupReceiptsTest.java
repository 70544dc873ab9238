package im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.ChatMessage;
import ak.im.module.GroupUser;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.GroupReceiptDetailsActivity;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import app.smack.SessionMessageStatusIQ;
import im.utils.AkeyChatUtils;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import standin.StandInServers;

/**
 * Group read receipts through the stand-in chat server: alice's text in a group with bob,
 * its receipt details show bob unread, and read once his receipt (as the app's
 * GroupReadReceiptHandler sends it) reached the server; the chat pulls the message's state
 * (SessionMessageStatusIQ) and its receipt line, tapped, opens the details. The details of a
 * message alice destroyed remotely count bob's copy, not destroyed yet, as such.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class GroupReceiptsTest {
    @Rule
    public final StandInAccount alice = StandInAccount.rule(started -> started.logIn());
    private XMPPTCPConnection bob;
    private String room;

    @Before
    public void aliceMakesAGroupWithBob() throws Exception {
        bob = alice.peer("bob", "bob-pass");
        StandInAccount.await(() -> UserManager.getInstance().getUserIncontacters("bob@" + StandInServers.DOMAIN) != null);
        room = GroupManager.getInstance().createOneGroup(new ArrayList<>(List.of("bob@" + StandInServers.DOMAIN)), "");
        assertTrue("creation failed: " + room, room.endsWith("@conference." + StandInServers.DOMAIN));
        StandInAccount.await(AKeyManager::isSecurity); // the login's secure mode: outside it the group chat refuses to send
    }

    @Test
    public void theDetailsShowWhoHasRead() throws Exception {
        GroupChatActivity chat = openChat();
        String id = send(chat, "who read this?");

        // the details, opened as the chat's receipt tap opens them (GroupChatActivity.onReceiptClick)
        MessageManager.addOneMsgIntoTmp(MessageManager.getInstance().getOneMessageByUniqueId(id));
        Intent open = new Intent(chat, GroupReceiptDetailsActivity.class).putExtra("message.im.key", id).putExtra("aim_group", room);
        ActivityController<GroupReceiptDetailsActivity> details = Robolectric.buildActivity(GroupReceiptDetailsActivity.class, open).setup();
        StandInAccount.await(() -> members(details.get(), ResourceIds.unread_msg_grid).equals(List.of("bob")));

        bobReads(id);
        StandInAccount.await(() -> {
            details.pause().resume();
            return members(details.get(), ResourceIds.read_msg_grid).equals(List.of("bob"));
        });
        assertEquals(List.of(), members(details.get(), ResourceIds.unread_msg_grid));
    }

    @Test
    public void theDetailsOfARemotelyDestroyedMessageCountBobsCopyAsNotDestroyed() throws Exception {
        String id = send(openChat(), "destroy this");
        ChatMessage sent = MessageManager.getInstance().getOneMessageByUniqueId(id);
        sent.setStatus("on_destroy"); // as alice's remote destroy marks it
        MessageManager.addOneMsgIntoTmp(sent);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupReceiptDetailsActivity.class).putExtra("message.im.key", id).putExtra("aim_group", room);
        GroupReceiptDetailsActivity details = Robolectric.buildActivity(GroupReceiptDetailsActivity.class, open).setup().get();
        StandInAccount.await(() -> members(details, ResourceIds.unread_msg_grid).equals(List.of("bob")));
    }

    @Test
    public void theReceiptLineOpensTheDetailsOnceTheChatPulledBobsRead() throws Exception {
        String id = send(openChat(), "read yet?");
        bobReads(id);
        // the chat pulls its messages' states as it loads them: opened again until bob's read has reached the server
        GroupChatActivity[] chat = {null};
        View[] line = {null};
        int[] polls = {0};
        StandInAccount.await(() -> {
            if (polls[0]++ % 30 == 0) chat[0] = openChat();
            ChatMessagingTest.find(chat[0].findViewById(ResourceIds.chat_list), "");
            line[0] = receiptLine(chat[0].findViewById(ResourceIds.chat_list), id);
            return line[0] != null && "all_read".equals(((ChatMessage) line[0].getTag()).getReadStatus());
        });
        line[0].performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GroupReceiptDetailsActivity.class.getName(), open.getComponent().getClassName());
        GroupReceiptDetailsActivity details = Robolectric.buildActivity(GroupReceiptDetailsActivity.class, open).setup().get();
        StandInAccount.await(() -> members(details, ResourceIds.read_msg_grid).equals(List.of("bob")));
    }

    /** A pull of the group's message states, as the chat makes it, leaves no collector of its reply on alice's connection. */
    @Test
    public void aPullOfTheMessageStatesLeavesNoCollectorOnTheConnection() throws Exception {
        send(openChat(), "states?");
        XMPPConnection connection = XmppConnectionManager.Companion.getInstance().getConnection();
        List<String> asked = new CopyOnWriteArrayList<>();
        connection.addStanzaSendingListener(s -> asked.add(s.getStanzaId()), s -> s instanceof SessionMessageStatusIQ);
        assertNotNull(MessageManager.getChatSessionMessageStatusResponse(SessionManager.getInstance().getAKSession(room).getSessionId(), 1, 1));
        StandInAccount.await(() -> !asked.isEmpty());
        Field collectors = AbstractXMPPConnection.class.getDeclaredField("collectors");
        collectors.setAccessible(true);
        for (StanzaCollector c : (Collection<StanzaCollector>) collectors.get(connection)) {
            assertFalse(c.getStanzaFilter().toString().endsWith("=" + asked.get(0)));
        }
    }

    private GroupChatActivity openChat() {
        Activity sessions = Robolectric.buildActivity(Activity.class).setup().get();
        AkeyChatUtils.startChatActivity(sessions, room, null, "group", null, null);
        return Robolectric.buildActivity(GroupChatActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /** alice's text sent in the chat, once bob has it and the server's copy came back: its id. */
    private String send(GroupChatActivity chat, String text) throws Exception {
        StanzaCollector atBob = bob.createStanzaCollector(MessageTypeFilter.GROUPCHAT);
        ((EditText) StandInAccount.loaded(chat).findViewById(ResourceIds.chat_content)).setText(text);
        chat.findViewById(ResourceIds.chat_normal_sendbtn).performClick();
        Message[] sent = {null};
        StandInAccount.await(() -> (sent[0] = atBob.pollResult()) != null);
        String id = sent[0].getStanzaId();
        StandInAccount.await(() -> "success".equals(MessageManager.getInstance().getOneMessageByUniqueId(id).getStatus()));
        return id;
    }

    /** bob's read receipt, as the app's GroupReadReceiptHandler sends it. */
    private void bobReads(String id) throws Exception {
        bob.sendStanza(PeerClient.read(room.split("@")[0], id));
    }

    /** The receipt line of the row showing this message (tagged with it), once it answers a tap; or null. */
    private static View receiptLine(View v, String id) {
        if (v.getId() == ResourceIds.receipts_txt && v.getTag() instanceof ChatMessage
                && id.equals(((ChatMessage) v.getTag()).getUniqueId()) && v.hasOnClickListeners()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = receiptLine(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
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
