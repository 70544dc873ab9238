/*
 * Checks that friend sync replies reach the account database and the contacts screen. Each test
 * signs in, feeds one or more sync replies to SyncManager, reloads the friends through UserManager
 * and then either looks up single contacts or reads the names the contacts screen's adapter lists.
 * The screen is read only after initLocalFriends, so it shows the reloaded friends and not an
 * earlier load.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.User;
import com.asim.protobuf.Akeychat;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import app.db.ShadowSQLCipherConnection;
import im.sdk.manager.SignedInAccount;
import im.sdk.manager.SyncManager;
import im.sdk.manager.UserManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The friends list: a friend sync reply from the server adds, updates and deletes friends in the
 * account database; after the friends are loaded again the contacts screen lists them sorted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class NewContactFragmentTest {
    /**
     * The UserManager singleton, shared by every test, which both reloads the friends and answers
     * lookups by user name.
     */
    private final UserManager users = UserManager.getInstance();

    @Before
    public void loggedIn() {
        // Runs before each test, so each sync writes into a signed-in account's database.
        SignedInAccount.logIn();
    }

    /**
     * Builds one friend record with version code 1 and a fixed sex; callers vary only the name,
     * the nickname and the sort number.
     */
    private static Akeychat.UserPublicSyncResponse friend(String name, String nick, long sortNumber) {
        return Akeychat.UserPublicSyncResponse.newBuilder().setUsername(name).setNickname(nick)
                .setVersioncode(1).setSortNumber(sortNumber).setSex(Akeychat.Sex.Female).build();
    }

    /** The contacts screen as the main screen shows it, once its list has loaded. */
    private List<String> shownFriends() throws Exception {
        // A bare FragmentActivity hosts the fragment in the window content, so no main screen is
        // needed.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewContactFragment screen = new NewContactFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        for (int i = 0; i < 50 && screen.adapter == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        List<String> names = new ArrayList<>();
        // The adapter's list holds User objects; only their user names are compared.
        for (Object o : screen.adapter.getList()) names.add(((User) o).getName());
        return names;
    }

    @Test
    public void syncedFriendsAreKeptAndShownSortedAndDeletedOnesAreGone() throws Exception {
        // The false flag means this reply adds to the stored friends rather than standing for the
        // whole list.
        SyncManager.getSingleton().syncFriendsListInfo(Akeychat.FriendsSyncResponse.newBuilder()
                .addAddFriends(friend("zoe", "Zoe", 0)).addAddFriends(friend("amy", "Amy", 0))
                .addAddFriends(friend("ned", "9lives", 0)).addAddFriends(friend("bob", "Bob", 3))
                .setVersioncode(5).build(), false);
        users.initLocalFriends();
        // bob, the only friend with a nonzero sort number (3), comes first; ned, whose nickname
        // "9lives" starts with a digit, comes last.
        assertEquals(List.of("bob", "amy", "zoe", "ned"), shownFriends());

        SyncManager.getSingleton().syncFriendsListInfo(Akeychat.FriendsSyncResponse.newBuilder()
                .addDeleteFriendsNew(Akeychat.DeleteFriendInfo.newBuilder().setUsername("amy"))
                .addUpdateFriends(friend("zoe", "Ann", 0).toBuilder().setVersioncode(2))
                .setVersioncode(6).build(), false);
        users.initLocalFriends();
        // amy is gone from the lookup as well as from the screen.
        assertNull(users.getContacterByUserName("amy"));
        assertEquals(List.of("bob", "zoe", "ned"), shownFriends());
    }

    @Test
    public void aFullFriendListDropsTheFriendsItNoLongerNames() {
        SyncManager.getSingleton().syncFriendsListInfo(Akeychat.FriendsSyncResponse.newBuilder()
                .addAddFriends(friend("amy", "Amy", 0)).addAddFriends(friend("zoe", "Zoe", 0)).build(), false);
        // With true, this reply counts as the whole list: amy is absent from it, so she is
        // dropped.
        SyncManager.getSingleton().syncFriendsListInfo(Akeychat.FriendsSyncResponse.newBuilder()
                .addAddFriends(friend("zoe", "Zoe", 0)).build(), true);
        users.initLocalFriends();
        assertNull(users.getContacterByUserName("amy"));
        assertEquals("Zoe", users.getContacterByUserName("zoe").getNickName());
    }
}
