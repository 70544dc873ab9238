/*
 * Tests the group check-in screens. Each test first makes a fresh group with bob through
 * GroupManager for the signed-in alice. The first test turns check-in on for the group and checks
 * in alice through GroupSignManager and bob through his own connection. It then opens
 * SignRankListActivity and polls its companion list until both usernames appear. The second test
 * presses reset on SignSettingActivity and confirms. It then checks that no toast exists right
 * after the click and that the success toast comes later.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import app.im.StringResourceIds;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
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
        // Check-in has to be switched on for the group before anyone checks in. The server's
        // answer must be "success".
        assertEquals("success", GroupManager.getInstance().updateGroupInfoToServer(GroupManager.getInstance().getGroupBySimpleName(simple),
                new String[]{"sign_in_switch"}, new String[]{"true"}));
        // A return code of 0 means alice's check-in was accepted.
        assertEquals(0, GroupSignManager.getInstance().signIn(simple, false).getResult().getReturnCode());
        XMPPTCPConnection bob = PeerClient.logIn(StandInServers.DOMAIN, alice.servers.chat.port(), "bob", "bob-pass");
        // bob checks in from his own connection with the same false flag. nextResultOrThrow waits
        // for the server's reply, so his check-in is stored before the shutdown below.
        bob.createStanzaCollectorAndSend(new MucSignInIQ(simple, false)).nextResultOrThrow();
        bob.instantShutdown();

        // Here aim_group carries the full room JID, while the next test gives SignSettingActivity
        // only the simple name.
        Robolectric.buildActivity(SignRankListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignRankListActivity.class).putExtra("aim_group", room)).setup();
        List<String> shown = new ArrayList<>();
        StandInAccount.await(() -> {
            // Cleared on each poll so a retry rebuilds the names instead of appending duplicates.
            // The poll ends only at exactly two entries.
            shown.clear();
            SignRankListActivity.Companion.getList().forEach(u -> shown.add(u.getUserMucSignInInfo().getUsername()));
            return shown.size() == 2;
        });
        // Sorted before comparing, because only which members appear is checked, not the list's
        // order.
        assertEquals(List.of("alice", "bob"), shown.stream().sorted().toList());
    }

    @Test
    public void theResetIsAskedOffTheMainThreadAndItsOutcomeShownAfter() throws Exception {
        String simple = GroupManager.getInstance().createOneGroup(new ArrayList<>(List.of("bob@" + StandInServers.DOMAIN)), "").split("@")[0];
        SignSettingActivity settings = Robolectric.buildActivity(SignSettingActivity.class, new Intent().putExtra("aim_group", simple)).setup().get();
        settings.findViewById(app.im.R.id.resetView).performClick();
        ArrayList<View> confirm = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(confirm, settings.getString(StringResourceIds.confirm), View.FIND_VIEWS_WITH_TEXT);
        // The text search matches any view containing the confirm string. The last match is the
        // one clicked as the button.
        confirm.get(confirm.size() - 1).performClick();
        // Right after the click no toast may exist yet. A reset that waited for its reply before
        // returning would already have shown one.
        assertNull("the reset waited for its reply on the main thread", ShadowToast.getTextOfLatestToast());
        String done = settings.getString(StringResourceIds.reset_sign_success);
        // The later toast must read exactly reset_sign_success.
        StandInAccount.await(() -> done.equals(ShadowToast.getTextOfLatestToast()));
    }
}
