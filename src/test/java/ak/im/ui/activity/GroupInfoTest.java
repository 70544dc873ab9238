/*
 * Drives the group info screen under Robolectric with a signed-in account rule, and checks each
 * change against the room settings held by the GroupModule. Each UI test creates a room with bob
 * through GroupManager and builds NewGroupInfoActivity for its full address. It then follows one
 * round trip: click a row, build the UserInfoModActivity that the click asked for, type and
 * confirm, wait for that editor to finish, and hand its result back to the info screen before
 * polling the server. The last test feeds a literal reply straight to the IQ provider.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import app.smack.MucRoomReplyIq;
import im.sdk.manager.GroupManager;
import im.sdk.manager.StandInAccount;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import standin.StandInServers;
import standin.xmpp.GroupModule;

/** Group info and members: the notice set from the group info is kept by the stand-in, and its member list shows the group's members. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class GroupInfoTest {
    @Rule
    public final StandInAccount alice = StandInAccount.signedIn();
    /**
     * Server-side group store, read by simple room name (the part before the @), used to confirm
     * what the app actually sent.
     */
    private GroupModule groups;

    @Before
    public void aliceLoggedIn() throws Exception {
        groups = alice.module(GroupModule.class);
    }

    @Test
    public void theOwnerSetsTheNoticeAndSeesTheMembers() throws Exception {
        // Returns the full room address; the assert message prints the returned string when it is
        // not a conference address.
        String room = GroupManager.getInstance().createOneGroup(new ArrayList<>(List.of("bob@" + StandInServers.DOMAIN)), "");
        assertTrue("creation failed: " + room, room.endsWith("@conference." + StandInServers.DOMAIN));
        // Settings are keyed by the simple name, e.g. "abc@conference.<domain>" gives "abc".
        String name = room.split("@")[0];
        NewGroupInfoActivity info = Robolectric.buildActivity(NewGroupInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewGroupInfoActivity.class).putExtra("aim_group", room)).setup().get();

        info.findViewById(ResourceIds.group_announce_layout).performClick();
        // The notice row starts its editor for a result; the recorded request is kept so the
        // result can be routed back to the same request later.
        ShadowActivity.IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
        UserInfoModActivity field = Robolectric.buildActivity(UserInfoModActivity.class, edit.intent).setup().get();
        ((EditText) field.findViewById(ResourceIds.group_descrip_input)).setText("Meet at nine");
        field.findViewById(ResourceIds.group_descrip_cfm_btn).performClick();
        // Confirming sends the change asynchronously, and the editor's result code and intent are
        // final only once it is finishing.
        StandInAccount.await(field::isFinishing);
        // Robolectric does not pass results between separately built activities, so the editor's
        // result is delivered by hand; without this the info screen never receives the new notice.
        shadowOf(info).receiveResult(edit.intent, shadowOf(field).getResultCode(), shadowOf(field).getResultIntent());
        StandInAccount.await(() -> "Meet at nine".equals(groups.settings(name).getNews()));

        info.findViewById(ResourceIds.group_member_layout).performClick();
        // One-slot array so the lambda can keep the intent it read; each poll consumes one started
        // intent, skipping any that is not the member list.
        Intent[] opened = new Intent[1];
        StandInAccount.await(() -> (opened[0] = shadowOf(info).getNextStartedActivity()) != null
                && opened[0].getComponent().getClassName().equals(NewGroupMemberListActivity.class.getName()));
        NewGroupMemberListActivity list = Robolectric.buildActivity(NewGroupMemberListActivity.class, opened[0]).setup().get();
        Set<String> shown = new TreeSet<>();
        // The list fills asynchronously. The set is rebuilt on each poll so names from an earlier
        // pass do not count, and the wait ends once two distinct simple names are present.
        StandInAccount.await(() -> {
            shown.clear();
            list.getListData().forEach(u -> shown.add(u.getJID().split("@")[0]));
            return shown.size() == 2;
        });
        // The creator and the one invitee; a TreeSet equals Set.of when they hold the same
        // elements.
        assertEquals(Set.of("alice", "bob"), shown);
    }

    @Test
    public void theOwnerRenamesTheGroupAndSeesTheNewName() throws Exception {
        String room = GroupManager.getInstance().createOneGroup(new ArrayList<>(List.of("bob@" + StandInServers.DOMAIN)), "");
        String name = room.split("@")[0];
        NewGroupInfoActivity info = Robolectric.buildActivity(NewGroupInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewGroupInfoActivity.class).putExtra("aim_group", room)).setup().get();

        // The edit button opens the same editor as the notice row, but for the name, so the name
        // input and its confirm button are used.
        info.findViewById(ResourceIds.edit_btn).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
        UserInfoModActivity field = Robolectric.buildActivity(UserInfoModActivity.class, edit.intent).setup().get();
        ((EditText) field.findViewById(ResourceIds.group_nickname_input)).setText("Book club");
        field.findViewById(ResourceIds.group_nickname_cfm_btn).performClick();
        StandInAccount.await(field::isFinishing);
        shadowOf(info).receiveResult(edit.intent, shadowOf(field).getResultCode(), shadowOf(field).getResultIntent());
        // The group name is stored as the room's subject, not its notice.
        StandInAccount.await(() -> "Book club".equals(groups.settings(name).getSubject()));

        // the new name shows in the name row, not in her alias row
        StandInAccount.await(() -> "Book club".equals(((TextView) info.findViewById(ResourceIds.group_name)).getText().toString()));
        assertNotEquals("Book club", ((TextView) info.findViewById(ResourceIds.nick_name_txt)).getText().toString());
    }

    @Test
    public void aJoinReplyWhoseResultIsSuccessIsParsedAsASuccess() throws Exception {
        // Builds a pull parser over a literal reply with no connection, then calls the provider at
        // depth 0 and casts its result to the reply type.
        org.xmlpull.v1.XmlPullParser parser = org.jivesoftware.smack.util.PacketParserUtils.getParserFor(
                "<mucroom xmlns='http://akey.im/protocol/xmpp/iq/mucroom#reply'><result>success</result></mucroom>");
        assertTrue(((MucRoomReplyIq) new MucRoomReplyIq.MucRoomReplyProvider().parse(parser, 0)).isSuccess());
    }
}
