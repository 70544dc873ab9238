/*
 * Bob, a second client signed in through the account rule, creates the lunchclub room with alice
 * as its member through a raw mucroom IQ, and alice's group list is synced before any test runs,
 * so her client knows the room when a vote arrives. The test then has bob launch a vote with the
 * app's own IQ and waits for alice's store to hold a notice keyed by the server's vote id. It
 * checks the notice's type and vote info, then builds her main screen and walks its view tree for
 * the rows' last-message texts.
 */
package im.sdk.manager;

import static org.junit.Assert.assertEquals;

import ak.im.module.ChatMessage;
import ak.im.ui.activity.MainActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import app.db.ShadowSQLCipherConnection;
import app.smack.MucVoteCreateIQ;
import com.asim.protobuf.Akeychat;
import java.util.ArrayList;
import java.util.List;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.StandInServers;

/**
 * G: a vote launched in a group by one member (bob, its owner, through the app's own IQ from his
 * client) is announced by the stand-in chat server and kept as a vote notice of alice's group chat,
 * which her sessions tab tells as a vote received.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class GroupVoteNoticeTest {
    @Rule
    public final StandInAccount alice = StandInAccount.rule(started -> started.logIn());
    private XMPPTCPConnection bob;

    @Before
    public void bobsGroupWithAlice() throws Exception {
        bob = alice.peer("bob", "bob-pass");
        // An anonymous IQ lets the test send the create request without a provider or parser for
        // it on bob's side.
        IQ create = new IQ("create", "http://akey.im/protocol/xmpp/iq/mucroom") {
            @Override
            protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                // The builder arrives with the opening tag still open; closing it here puts the
                // req element inside the create element rather than in its attributes.
                xml.rightAngleBracket();
                xml.element("req", "{\"name\":\"lunchclub\",\"subject\":\"Lunch club\",\"members\":[\"alice\"]}");
                return xml;
            }
        };
        // Creating a room changes server state, so it goes as a set; a plain IQ otherwise goes out
        // as a get.
        create.setType(IQ.Type.set);
        create.setTo(JidCreate.from(StandInServers.DOMAIN));
        // Blocks until the server answers, and throws on an error reply or a timeout, so the room
        // exists before alice syncs.
        bob.createStanzaCollectorAndSend(create).nextResultOrThrow();
        // The test requires 0 from the sync before it goes on, so alice's group list already holds
        // lunchclub.
        assertEquals(0, GroupManager.getInstance().startSyncGroupList());
    }

    @Test
    public void aVoteBobLaunchesReachesAlicesChat() throws Exception {
        MucVoteCreateIQ launched = (MucVoteCreateIQ) bob.createStanzaCollectorAndSend(new MucVoteCreateIQ("lunchclub",
                "Pizza on Friday?", List.of("yes", "no"), 1, null, Akeychat.VisiblePersonnel.ALL)).nextResultOrThrow();
        // The vote id is assigned by the server and read from its reply, since the notice's key is
        // derived from it.
        long id = launched.getmResponse().getMucVoteId();
        ChatMessage[] notice = {null};
        // The notice is stored under "muc_vote_" plus the id, so id 7 would be looked up as
        // "muc_vote_7"; the one-slot array lets the lambda hand back what it found.
        StandInAccount.await(() -> (notice[0] = MessageManager.getInstance().getOneMessageByUniqueId("muc_vote_" + id)) != null);
        assertEquals(ChatMessage.CHAT_VOTE, notice[0].getType());
        assertEquals(id, notice[0].getmVoteInfo().getMucVoteId());
        assertEquals("Pizza on Friday?", notice[0].getmVoteInfo().getSubject());

        // her sessions tab: the group's row tells of the vote
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The expected text is resolved from the app's resources, so the match follows whatever
        // the string resource says.
        String told = main.getString(StringResourceIds.you_recv_a_vote_msg);
        StandInAccount.await(() -> lines(main.getWindow().getDecorView()).contains(told));
    }

    /** The last-message lines the sessions tab's rows show. */
    private static List<String> lines(View v) {
        List<String> lines = new ArrayList<>();
        // An unlaid-out RecyclerView has no child rows, so it is measured and laid out at a fixed
        // 480 by 800 before its children are read.
        if (v instanceof RecyclerView) {
            v.measure(0, 0);
            v.layout(0, 0, 480, 800);
        }
        if (v instanceof TextView && v.getId() == ResourceIds.last_msg_txt) lines.add(((TextView) v).getText().toString());
        // The loop's instanceof test stops leaf views at once; each child's texts are gathered
        // depth first in view order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            lines.addAll(lines(((ViewGroup) v).getChildAt(i)));
        }
        return lines;
    }
}
