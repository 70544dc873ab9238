package im.sdk.manager;

import static org.junit.Assert.assertEquals;

import ak.im.module.ChatMessage;
import app.db.ShadowSQLCipherConnection;
import app.smack.MucVoteCreateIQ;
import com.asim.protobuf.Akeychat;
import java.util.List;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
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
    private StandInAccount alice;
    private XMPPTCPConnection bob;

    @Before
    public void bobsGroupWithAlice() throws Exception {
        alice = StandInAccount.start().logIn();
        bob = PeerClient.logIn(StandInServers.DOMAIN, alice.servers.chat.port(), "bob", "bob-pass");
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

    @After
    public void stop() {
        bob.instantShutdown();
        alice.stop();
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
