/*
 * Exercises the group manager against its local database. Before each test it logs in an account
 * and empties the in-memory group list. The test then applies a sync reply, clears the list again
 * and reloads it, so that every assertion reads stored rows rather than objects kept from the
 * sync. A second reply carrying an update entry is then applied to the reloaded state and checked
 * the same way.
 */
package im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ak.im.module.Group;
import app.db.ShadowSQLCipherConnection;
import com.asim.protobuf.Akeychat;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The groups of an account: a group sync reply stores the groups with their members, owner and
 * managers in the account database; read back after a reload, the owner/manager rules the group
 * screens rest on hold for them, and
 * for the changes a later reply brings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class GroupManagerTest {
    /**
     * The manager is a shared singleton, so its group list is emptied before each test.
     */
    private final GroupManager groups = GroupManager.getInstance();

    @Before
    public void loggedIn() {
        SignedInAccount.logIn();
        groups.getGroups().clear();
    }

    /**
     * Clearing before `initGroupLocal` leaves only what the database load restores in the list.
     */
    private void reload() {
        groups.getGroups().clear();
        groups.initGroupLocal();
    }

    /**
     * The nickname is the upper-cased username, so "carol" becomes "CAROL", which is checked
     * later.
     */
    private static Akeychat.MucMemberInfo member(String name) {
        return Akeychat.MucMemberInfo.newBuilder().setUsername(name).setNickname(name.toUpperCase()).build();
    }

    @Test
    public void syncedGroupKeepsItsMembersAndRulesAfterReload() {
        groups.syncGroupsListInfo(Akeychat.MucRoomSyncResponse.newBuilder()
                .addAddMucRooms(Akeychat.MucRoomInfo.newBuilder().setMucroommname("team").setSubject("Team")
                        .setOwner("bob").setVersioncode(3).setOnlyOwnerVoice(true).setMemberSendTopMessage(false)
                        .addMemberinfolist(member("bob")).addMemberinfolist(member("carol"))
                        .addMemberinfolist(member("alice")).addMucroomManagers("carol"))
                .setVersioncode(7).build());
        reload();

        Group team = groups.getGroupBySimpleName("team");
        assertEquals("Team", team.getNickName());
        assertEquals(List.of("alice", "bob", "carol"), team.getMemberListName().stream().sorted().toList());
        assertEquals("CAROL", team.getMemberByName("carol").getmNickname());
        assertTrue(groups.isMemberInGroupByName("alice", team.getName()));
        // Managers are stored by bare name, and the check here is made with a full address.
        assertTrue(team.isOwnerOrManager("carol@example.im"));
        // `setMemberSendTopMessage(false)` lets the owner bob post to the blackboard, while plain
        // member alice may not.
        assertTrue(groups.isAllowSendBlackboard("team", "bob@example.im"));
        assertFalse(groups.isAllowSendBlackboard("team", "alice@example.im"));
        assertTrue("only the owner and managers may speak", groups.isLimitedInBanMode(team.getName()));
        // This is the reply's own version, 7, not the room's version 3.
        assertEquals(7, groups.getGroupListVersionCode());

        // the server makes alice a manager and removes carol
        groups.syncGroupsListInfo(Akeychat.MucRoomSyncResponse.newBuilder()
                .addUpdateMucRooms(Akeychat.MucRoomUpdateInfo.newBuilder().setMucroommname("team")
                        .addMemberinfolist(Akeychat.MucMemberUpdateInfo.newBuilder().addDeleteMucMembers("carol"))
                        .setEmptyMucroomManagers(false).addMucroomManagers("alice"))
                .setVersioncode(8).build());
        reload();
        team = groups.getGroupBySimpleName("team");
        assertEquals(List.of("alice", "bob"), team.getMemberListName().stream().sorted().toList());
        assertFalse(team.isOwnerOrManager("carol"));
        assertFalse(groups.isLimitedInBanMode(team.getName()));
        // Alice is now a manager, so the blackboard rule that barred her before now lets her post.
        assertTrue(groups.isAllowSendBlackboard("team", "alice@example.im"));
    }
}
