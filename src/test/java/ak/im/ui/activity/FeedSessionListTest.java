package ak.im.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.StandInAccount;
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
 * the app.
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
        StandInAccount.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(ResourceIds.ai_layout).performClick();
        StandInAccount.await(() -> Boolean.TRUE.equals(feedback.autoReply("alice", "all"))
                && AppConfigManager.getInstance().isAppSessionListAutoReply());
        assertTrue(AppConfigManager.getInstance().isAppSessionListAutoReply());
    }
}
