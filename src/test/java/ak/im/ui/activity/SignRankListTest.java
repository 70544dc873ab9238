package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import app.db.ShadowSQLCipherConnection;
import app.smack.MucSignInIQ;
import im.sdk.manager.GroupManager;
import im.sdk.manager.GroupSignManager;
import im.sdk.manager.PeerClient;
import im.sdk.manager.StandInAccount;
import java.util.ArrayList;
import java.util.List;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.StandInServers;

/** The check-in rank list shows the check-ins the stand-in chat server keeps for the group. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class SignRankListTest {
    @Rule
    public final StandInAccount alice = StandInAccount.signedIn();

    @Test
    public void theRankListShowsTheMembersCheckIns() throws Exception {
        String room = GroupManager.getInstance().createOneGroup(new ArrayList<>(List.of("bob@" + StandInServers.DOMAIN)), "");
        String simple = room.split("@")[0];
        assertEquals("success", GroupManager.getInstance().updateGroupInfoToServer(GroupManager.getInstance().getGroupBySimpleName(simple),
                new String[]{"sign_in_switch"}, new String[]{"true"}));
        assertEquals(0, GroupSignManager.getInstance().signIn(simple, false).getResult().getReturnCode());
        XMPPTCPConnection bob = PeerClient.logIn(StandInServers.DOMAIN, alice.servers.chat.port(), "bob", "bob-pass");
        bob.createStanzaCollectorAndSend(new MucSignInIQ(simple, false)).nextResultOrThrow();
        bob.instantShutdown();

        Robolectric.buildActivity(SignRankListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignRankListActivity.class).putExtra("aim_group", room)).setup();
        List<String> shown = new ArrayList<>();
        StandInAccount.await(() -> {
            shown.clear();
            SignRankListActivity.Companion.getList().forEach(u -> shown.add(u.getUserMucSignInInfo().getUsername()));
            return shown.size() == 2;
        });
        assertEquals(List.of("alice", "bob"), shown.stream().sorted().toList());
    }
}
