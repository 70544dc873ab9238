/*
 * Every test opens a new database for alice, named with the current nano time so no rows carry
 * over, and binds the session manager singleton to it. The reload helper tears the manager down
 * and binds it again to the same database, so checks made after it see only what was written to
 * disk. The tests feed messages through the unread-count update, then check counts, session ids
 * and types, deletion, and a folder's view with pinned sessions first.
 */
package im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Pair;

import ak.im.module.ChatHisBean;
import ak.im.module.ChatMessage;
import ak.im.module.UserFolderItem;
import app.db.DataBaseHelper;
import app.db.ShadowSQLCipherConnection;
import app.im.AppContextHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The session list of an account, kept in its database: messages create and update sessions and
 * their unread counts, reading and deleting change them, a folder shows its sessions with the
 * pinned ones first; the sessions are read back when the account's data is loaded again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class SessionManagerTest {
    /**
     * A one-to-one peer; the test expects its session id to be built from alice's name and bob's
     * local part.
     */
    private static final String BOB = "bob@example.im";
    /**
     * A conference address, which the tests expect to yield a group session.
     */
    private static final String TEAM = "team@conference.example.im";
    /**
     * The singleton, bound to each test's new database in setup.
     */
    private SessionManager sessions;

    @Before
    public void openAccount() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.getInstance().init(app);
        // Set before the database and sessions are opened, since the expected session id
        // "single_alice_bob" takes alice's name from here.
        AppConfigManager.getInstance().setUsername("alice");
        // the database of the account, opened as login opens it (a new name: a new database)
        DataBaseHelper.initDBHelper(app, null, "alice" + System.nanoTime(), 106);
        sessions = SessionManager.getInstance();
        sessions.init(DataBaseHelper.getDataBaseHelper());
    }

    private void reload() {
        // Drops the manager's in-memory sessions, so the following init has to read them back from
        // the database.
        sessions.destroy();
        sessions.init(DataBaseHelper.getDataBaseHelper());
    }

    private static ChatMessage message(String with, String id, String dir, long seq) {
        ChatMessage m = new ChatMessage();
        m.setWith(with);
        m.setUniqueId(id);
        m.setDir(dir);
        m.setmSeqNO(seq);
        // The timestamp tracks the sequence number, so seq 3 gives "1003" and later messages
        // always sort later.
        m.setTimestamp(String.valueOf(1000 + seq));
        return m;
    }

    @Test
    public void messagesCountAsUnreadUntilReadAndAreKeptInTheDatabase() {
        sessions.updateSessionUnreadCountByDefault(message(BOB, "m1", "recv_message", 1));
        sessions.updateSessionUnreadCountByDefault(message(BOB, "m2", "recv_message", 2));
        // A sent message still creates the team session, but the test expects it to add nothing to
        // unread.
        sessions.updateSessionUnreadCountByDefault(message(TEAM, "m3", "send_message", 3));

        reload();
        assertEquals(2, sessions.getUnread(BOB));
        assertEquals(0, sessions.getUnread(TEAM));
        assertEquals(2, sessions.getTotalUnread());
        assertEquals("single_alice_bob", sessions.getAKSession(BOB).getSessionId());
        assertEquals("group", sessions.getAKSession(TEAM).getChatType());
        // The session keeps the highest sequence number it has seen: m2's 2.
        assertEquals(2, sessions.getAKSession(BOB).getLastMessageSeqNo());

        // The test expects a return of 0 here and a total of 0 after reload, so the read was
        // stored.
        assertEquals(0, sessions.updateSessionUnreadCountReduce(BOB, 0, false));
        reload();
        assertEquals(0, sessions.getTotalUnread());
    }

    @Test
    public void deletedSessionIsGoneAfterReloadAndOneOnlyLookedUpIsNoRow() {
        sessions.updateSessionUnreadCountByDefault(message(BOB, "m1", "recv_message", 1));
        sessions.updateSessionUnreadCountByDefault(message(TEAM, "m2", "recv_message", 2));
        // A lookup alone; the count below shows it leaves no stored session for carol.
        sessions.getAKSession("carol@example.im"); // as the contacts list looks up each contact's session

        sessions.deleteSession(BOB, "single", null, false);
        reload();
        assertFalse(sessions.getRealmSessionMap().containsKey(BOB));
        // One session left: bob's was deleted and carol's was never stored.
        assertEquals(1, sessions.getRecentSession().size());
        assertEquals(TEAM, sessions.getRecentSession().get(0).getWith());
    }

    @Test
    public void folderShowsItsSessionsWithThePinnedOnesFirst() {
        String carol = "carol@example.im";
        sessions.updateSessionUnreadCountByDefault(message(TEAM, "m1", "recv_message", 1));
        sessions.updateSessionUnreadCountByDefault(message(carol, "m2", "recv_message", 2));
        sessions.updateSessionUnreadCountByDefault(message(BOB, "m3", "recv_message", 3));
        UserFolderItem folder = new UserFolderItem("work");
        folder.setFolderID("f1");
        folder.setIncludedTypes(new HashSet<>(Arrays.asList(0)));
        // Bob's session is added to the folder by id, and the team's is pinned on the next line;
        // carol's is neither.
        folder.setAddIncludedSession(new HashSet<>(Arrays.asList(sessions.generateSessionID(BOB))));
        folder.setAddPinnedSession(new ArrayList<>(Arrays.asList(sessions.generateSessionID(TEAM))));

        Pair<List<ChatHisBean>, List<ChatHisBean>> lists = sessions.getRecentSession(folder);
        List<ChatHisBean> shown = lists.first;
        // The second list holds all three sessions, while the folder itself shows only two.
        assertEquals(3, lists.second.size());
        assertEquals(2, shown.size());
        assertEquals(TEAM, shown.get(0).getWith());
        // A pinned row carries true, which the test reads as the button offering to unpin.
        assertTrue("the pin button offers to unpin", shown.get(0).newStickValue);
        assertEquals(BOB, shown.get(1).getWith());
        assertFalse(shown.get(1).newStickValue);
    }
}
