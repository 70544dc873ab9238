/*
 * Builds a join-request ChatMessage from JSON and checks that its notification bean reads back the
 * room and type. It then prepares the app context and server info and creates the GroupManager
 * before any event is posted. It registers itself on the default EventBus, posts a
 * ChatMessageNotice with the decision "allow", and blocks for up to ten seconds until a
 * DealResultEvent reaches onResult.
 */
package app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ak.im.module.ChatMessage;
import app.im.AppContextHolder;
import ak.im.module.Server;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GroupManager;
import im.utils.EventBusHelper;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A group join request allowed from the notification list goes to the group manager as an event;
 * its answer comes back as a result event for the screen (here offline: no server text).
 */
@RunWith(RobolectricTestRunner.class)
public class JoinRequestAnswerTest {
    /**
     * Capacity 1: a second result arriving before the poll makes add() throw IllegalStateException
     * inside the subscriber.
     */
    private final BlockingQueue<DealResultEvent> results = new ArrayBlockingQueue<>(1);

    @Subscribe
    public void onResult(DealResultEvent event) {
        results.add(event);
    }

    @Test
    public void allowedJoinRequestReachesGroupManagerAndResultComesBack() throws Exception {
        ChatMessage request = new ChatMessage();
        request.setType("friendsandmucrooms_notification.mucroom.join_request");
        request.setNotificationBean("{\"mucroom\":\"room1\",\"requester\":\"bob\",\"requester_nickname\":\"Bob\"}",
                request.getType());
        assertEquals("room1", request.getNotificationBean().getMucroom());
        assertEquals(request.getType(), request.getNotificationBean().getNotificationType());

        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        // Server info with a domain and an app host is saved before GroupManager is created.
        AppConfigManager.getInstance().setAndSaveServerInfo(
                Server.loads("{\"xmppDomain\":\"im.test\",\"appSrvHost\":\"app.test\"}"));
        GroupManager.getInstance();
        EventBus.getDefault().register(this);
        try {
            assertTrue(EventBusHelper.sendEvent(new ChatMessageNotice(request, request.getNotificationBean(), "allow")));
            // Returns null if nothing arrives within ten seconds, which fails the next assertion
            // with its message.
            DealResultEvent result = results.poll(10, TimeUnit.SECONDS);
            assertNotNull("no answer came back", result);
            assertEquals("bob", result.requester);
            assertEquals("allow", result.decision);
            assertNull(result.result);
            assertEquals(request, result.mChatMessage);
        } finally {
            // Unregistering in finally keeps this instance off the shared default bus for later
            // tests, even when an assertion fails.
            EventBus.getDefault().unregister(this);
        }
    }
}
