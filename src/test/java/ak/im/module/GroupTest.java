/*
 * Builds a Group by hand and tests its role queries, member map, member count and ban-speak list.
 * Each member comes from member(), which gives the GroupUser a name, a JID on im.test and an
 * upper-case nickname.
 */
package ak.im.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A group room: who owns and manages it, who is in it, who may speak. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    private static GroupUser member(String name) {
        User u = new User();
        u.setName(name);
        u.setJID(name + "@im.test");
        GroupUser gu = new GroupUser(u);
        gu.setmNickname(name.toUpperCase());
        return gu;
    }

    @Test
    public void rolesMembersAndSilencedMembers() {
        Group g = new Group("room1@conference.im.test");
        // The simple name is the part of the room JID before "@".
        assertEquals("room1", g.getSimpleName());
        g.setOwner("alice@im.test");
        g.setMemberCount(9);
        // With no members added, the real count is the member count that was set, 9.
        assertEquals(9, g.getRealGroupMemberCount());
        GroupUser alice = member("alice");
        GroupUser bob = member("bob");
        GroupUser carol = member("carol");
        g.addOneMemberIntoMap(alice);
        g.addOneMemberIntoMap(bob);
        g.addOneMemberIntoMap(carol);
        ConcurrentHashMap<String, GroupUser> managers = new ConcurrentHashMap<>();
        managers.put("bob", bob);
        g.setmGroupManagerMap(managers);

        assertTrue(g.isOwner("alice"));
        // Role checks accept a bare name or a full JID: the owner is set as a JID and checked by
        // name, while the manager map is keyed by name and checked by JID.
        assertTrue(g.isOwnerOrManager("bob@im.test"));
        assertFalse(g.isOwnerOrManager("carol@im.test"));
        assertEquals("carol@im.test", g.getMemberByJID("carol@im.test").getJID());
        // Naming alice and bob returns only carol, the member left out of the list.
        assertEquals(Collections.singletonList(carol), g.getSomeGroupUser(java.util.Arrays.asList("alice", "bob")));

        carol.setSignOut(true);
        // Once members are in the map, the count is taken from them minus signed-out ones: 3
        // members with carol signed out gives 2.
        assertEquals(2, g.getRealGroupMemberCount());
        String avatarName = g.getMD5Name();
        // Removing bob from the members also ends his manager role, and getMD5Name changes with
        // the member set.
        g.removeOneMemberFromMap("bob");
        assertFalse(g.isOwnerOrManager("bob"));
        assertNotEquals(avatarName, g.getMD5Name());

        g.banSpeakForMember("carol");
        // Banning the same member twice leaves one entry in the JSON array.
        g.banSpeakForMember("carol");
        assertEquals("[\"carol\"]", g.banSpeakMembersToJsonArray().toJSONString());
        g.cancelBanSpeakForMember("carol");
        assertFalse(g.isMemberBanSpeak("carol"));
    }
}
