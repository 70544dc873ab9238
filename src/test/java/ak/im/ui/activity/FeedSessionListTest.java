package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.AKSessionBean;
import ak.im.module.FeedbackSession;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.StandInAccount;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.xmpp.FeedbackModule;

/**
 * Customer-service sessions, alice signed in through the stand-in servers: the feedback
 * session list's AI auto-reply switch, turned on in its popup, is kept by the chat server and by
 * the app; the feedback sync that closes old sessions drops only the read ones with no message
 * since the last sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class FeedSessionListTest {
    @Rule
    public final StandInAccount account = StandInAccount.signedIn();

    @Test
    public void autoReplyForAllSessionsKeptByServer() throws Exception {
        FeedbackModule feedback = account.module(FeedbackModule.class);
        FeedSessionListActivity list = Robolectric.buildActivity(FeedSessionListActivity.class).setup().get();
        list.findViewById(ResourceIds.ai_button).performClick();
        // The popup opens through the main looper, so the test waits for it before reaching into
        // its content view.
        StandInAccount.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(ResourceIds.ai_layout).performClick();
        // The wait ends only when the server holds auto-reply for alice over "all" sessions and
        // the app's own flag is set, so neither side alone lets it pass.
        StandInAccount.await(() -> Boolean.TRUE.equals(feedback.autoReply("alice", "all"))
                && AppConfigManager.getInstance().isAppSessionListAutoReply());
        assertTrue(AppConfigManager.getInstance().isAppSessionListAutoReply());
    }

    @Test
    public void closingOldSessionsKeepsTheReadOnesWithMessagesSinceTheLastSync() throws Exception {
        SessionManager sessions = SessionManager.getInstance();
        // s1 and s2 carry last-message times 1000 and 2000 and are stored before the first sync.
        sessions.updateOrInsertFeedBackSessionToDb(readSession("s1", 1000), false);
        sessions.updateOrInsertFeedBackSessionToDb(readSession("s2", 2000), false);
        // A first sync with false drops nothing; s3, saved after it at time 3000, is newer than
        // both.
        assertEquals(0, sessions.syncFeedbackSession(false));
        sessions.updateOrInsertFeedBackSessionToDb(readSession("s3", 3000), false);
        // The sync with true also returns 0, while the map afterwards has lost s1: of the three,
        // only the oldest, at 1000, is dropped.
        assertEquals(0, sessions.syncFeedbackSession(true));
        assertEquals(new HashSet<>(Arrays.asList("s2", "s3")), sessions.getFeedbackSessionMap().keySet());
    }

    /**
     * Builds a session holding only its id and a feedback timestamp; every other field keeps the
     * bean's default.
     */
    private static AKSessionBean readSession(String id, long lastMessageTime) {
        AKSessionBean session = new AKSessionBean();
        session.setSessionId(id);
        FeedbackSession feedback = new FeedbackSession();
        feedback.setTimestamp(lastMessageTime);
        session.setFeedbackSession(feedback);
        return session;
    }
}
