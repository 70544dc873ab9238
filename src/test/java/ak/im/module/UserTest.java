/*
 * Tests how a User is named and ordered. contact() loads a nickname and a remark as read from the
 * database, and the sort letter, pinyin initials and shown name are derived from them;
 * UserSortComparator then orders a list. Other cases map names to JIDs across servers known to
 * AppConfigManager, read stored labels, and choose a group member's shown name.
 */
package ak.im.module;

import static org.junit.Assert.assertEquals;

import app.display.DisplayNameHelper;
import app.im.AppContextHolder;
import com.asim.protobuf.Akeychat;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.UserSortComparator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A contact as read from the database: its shown name, pinyin, labels and place in the list. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

    private static User contact(String name, String nick, String remark) {
        User u = new User();
        u.setName(name);
        // Only the nickname and the remark are given; the other loaded fields stay null.
        u.loadNicknameAndNamePY(nick, null, null, null, null, remark);
        return u;
    }

    @Test
    public void contactsAreListedByNumberThenPinyinWithOthersLast() {
        User zhang = contact("u1", "张三", null);
        User alice = contact("u2", "alice", null);
        User digits = contact("u3", "123", null);
        User boss = contact("u4", "Zed", null);
        // A sort number puts this contact ahead of all the letter groups.
        boss.setmSortNumber(1);
        assertEquals("Z", zhang.getSortLetters());
        // For the nickname 张三 the sort letter is the pinyin initial Z, and the initials of both
        // syllables give zs.
        assertEquals("zs", zhang.getNameFirstChar());
        // A nickname starting with a digit is filed under "#".
        assertEquals("#", digits.getSortLetters());
        List<User> list = new ArrayList<>(Arrays.asList(digits, zhang, alice, boss));
        list.sort(new UserSortComparator());
        // The numbered contact comes first, then letters with a before Z, then "#" last.
        assertEquals(Arrays.asList(boss, alice, zhang, digits), list);
    }

    @Test
    public void shownNameIsRemarkThenNicknameThenAccountWithoutServer() {
        User remarked = contact("u1", "Bob", "Boss");
        // The remark wins over the nickname, and the sort letter follows the shown name: B from
        // Boss.
        assertEquals("Boss", DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(remarked));
        assertEquals("B", remarked.getSortLetters());
        // With neither nickname nor remark, the part of the account after "#" is dropped from the
        // shown name.
        assertEquals("jack", DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(contact("jack#other.test", null, null)));
    }

    @Test
    public void friendOnAnotherBoxIsAddressedAtThatBoxAndNamedBack() {
        // The server setup below goes through AppConfigManager, so the application context is
        // initialised first.
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        AppConfigManager config = AppConfigManager.getInstance();
        config.setAndSaveServerInfo(Server.loads("{\"xmppDomain\":\"im.test\",\"appSrvHost\":\"app.test\"}"));
        // A second server, id box2 with domain other.test, is added in memory only.
        config.addServerIntoRAM(Akeychat.ServerSyncResponseV2.newBuilder().setId("box2").setDomain("other.test").build());
        assertEquals("bob@im.test", UserManager.getJidByName("bob"));
        assertEquals("bob", UserManager.getInstance().getUserNameByJid("bob@im.test"));
        // A bare name gets the saved domain im.test, while name#box2 gets box2's domain
        // other.test, and the JID maps back to the same name.
        String jid = UserManager.getJidByName("alice#box2");
        assertEquals("alice@other.test", jid);
        assertEquals("alice#box2", UserManager.getInstance().getUserNameByJid(jid));
    }

    @Test
    public void unreadableStoredLabelsGiveNone() {
        User u = contact("u1", "李四", null);
        u.setLabel("not json");
        // Labels that are not JSON give an empty array, not an error.
        u.formatLabels();
        assertEquals(0, u.getLabelArray().size());
    }

    @Test
    public void aMemberWithNeitherRemarkNorNicknameInAGroupForbiddingNicknamesIsShownByAccount() {
        Group group = new Group("g1@conference.im.test");
        // The group forbids nicknames, and since the member has none and no remark, the account
        // name is shown.
        group.setProhibitedNickname(true);
        GroupUser member = new GroupUser(contact("carol", null, null));
        assertEquals("carol", DisplayNameHelper.getUserDisplayNameWithGroupProhibit(member, group));
    }
}
