package im.sdk.manager;

import static org.junit.Assert.assertEquals;

import ak.im.module.ChatMessage;
import app.db.ShadowSQLCipherConnection;
import app.smack.MucVoteCreateIQ;
import com.asim.protobuf.Akeychat;
import java.util.List;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.StandInServers;

/**
 * G: a vote launched in a group by one member (bob, its owner, through the app's own IQ from his
 * client) is announced by the stand-in chat server and kept as a vote notice of alice's group chat.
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
        IQ create = new IQ("create", "http://akey.im/protocol/xmpp/iq/mucroom") {
            @Override
            protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                xml.rightAngleBracket();
                xml.element("req", "{\"name\":\"lunchclub\",\"subject\":\"Lunch club\",\"members\":[\"alice\"]}");
                return xml;
            }
        };
        create.setType(IQ.Type.set);
        create.setTo(JidCreate.from(StandInServers.DOMAIN));
        bob.createStanzaCollectorAndSend(create).nextResultOrThrow();
        assertEquals(0, GroupManager.getInstance().startSyncGroupList());
    }

    @Test
    public void aVoteBobLaunchesReachesAlicesChat() throws Exception {
        MucVoteCreateIQ launched = (MucVoteCreateIQ) bob.createStanzaCollectorAndSend(new MucVoteCreateIQ("lunchclub",
                "Pizza on Friday?", List.of("yes", "no"), 1, null, Akeychat.VisiblePersonnel.ALL)).nextResultOrThrow();
        long id = launched.getmResponse().getMucVoteId();
        ChatMessage[] notice = {null};
        StandInAccount.await(() -> (notice[0] = MessageManager.getInstance().getOneMessageByUniqueId("muc_vote_" + id)) != null);
        assertEquals(ChatMessage.CHAT_VOTE, notice[0].getType());
        assertEquals(id, notice[0].getmVoteInfo().getMucVoteId());
        assertEquals("Pizza on Friday?", notice[0].getmVoteInfo().getSubject());
    }
}
