/*
 * Checks approval notices: one test receives a notice as a chat message from the workflow sender
 * and follows it into the notification screen, the other checks deleting by workflow id on the
 * list adapter alone. Receiving must mark the notice unread and post no system notification;
 * opening the screen must list it and clear the unread count.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.ChatMessage;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import im.sdk.manager.ChatMessagingTest;
import im.sdk.manager.SessionManager;
import im.sdk.manager.SignedInAccount;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import app.im.ui.view.ApprovalNotificationListAdapter;
import java.util.ArrayList;
import java.util.List;

/** Approval notices from the workflow service and the screen that lists them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ApprovalNotificationTest {
    /**
     * The notice sender's address; unread counts are looked up under it.
     */
    private static final String WORKFLOW = "notification_workflow@notification." + SignedInAccount.DOMAIN;

    @Test
    public void receivedApprovalNoticeIsListedAndOpeningTheListReadsIt() throws Exception {
        SignedInAccount.logIn();
        // A notification-type message from the workflow sender is turned into an approval notice
        // carrying the workflow id from its JSON body.
        ChatMessage notice = ChatMessagingTest.receive(WORKFLOW, "message.prop.type.notification", "a1",
                "{\"workflowid\":\"w1\",\"workflowdefineid\":\"d1\",\"author\":\"bob\",\"status\":\"processing\",\"data\":{}}");
        assertEquals("approval_notice", notice.getChatType());
        assertEquals("w1", notice.getApprovalNoticeInfo().getWorkflowid());
        // Receiving it counts one unread message under the sender.
        assertEquals(1, SessionManager.getInstance().getUnread(WORKFLOW));

        ApprovalNotificationActivity screen = Robolectric.buildActivity(ApprovalNotificationActivity.class).setup().get();
        RecyclerView list = screen.findViewById(ResourceIds.mRVApprovalNotification);
        // The adapter is set only after the notices load, so the loop sleeps and runs the main
        // looper in 50 ms steps, giving up after 100 rounds, about five seconds.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull("the notice was never listed", list.getAdapter());
        assertEquals(1, list.getAdapter().getItemCount());
        // Opening the list marks the notice read.
        assertEquals(0, SessionManager.getInstance().getUnread(WORKFLOW));
        // MessageManager dispatches no system notice for approval notices
        assertEquals(0, shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void deletingAWorkflowRemovesEachOfItsAdjacentNotices() {
        List<ChatMessage> notices = new ArrayList<>();
        // Two notices for w1 sit next to each other, followed by one for w2.
        for (String id : new String[]{"w1", "w1", "w2"}) {
            ChatMessage m = new ChatMessage();
            m.setApprovalNoticeInfo("{\"workflowid\":\"" + id + "\",\"workflowdefineid\":\"d1\",\"author\":\"bob\",\"status\":\"processing\",\"data\":{}}");
            notices.add(m);
        }
        ApprovalNotificationListAdapter adapter = new ApprovalNotificationListAdapter(RuntimeEnvironment.getApplication(), notices);
        adapter.deleteItemById("w1");
        // Deleting w1 removes both of its notices, leaving only w2's.
        assertEquals(1, adapter.getItemCount());
    }
}
