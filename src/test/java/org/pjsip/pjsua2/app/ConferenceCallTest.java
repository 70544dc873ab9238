/*
 * Tests call flows on Robolectric with a signed-in account and no servers to reach. Setup
 * initialises VoIpManager and routes RxJava's io scheduler to a TestScheduler, so the invite
 * timeout and the MCU invite run only when a test advances or triggers it. Tests move between
 * screens by taking the next started intent from the application shadow, building that activity,
 * and idling the main looper so posted work runs. Teardown hides the call float window and resets
 * the Rx plugins, so no call or scheduler carries into the next test.
 */
package org.pjsip.pjsua2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.UserListActivity;
import ak.im.ui.activity.VideoSubscribeActivity;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import app.im.ui.view.ChatUtilGridView;
import im.sdk.manager.SignedInAccount;
import im.utils.AkeyChatUtils;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * Calls with no servers here. Video conferences run in a tee3 room; the SDK's stand-in refuses
 * every join, so the call screen waits and its invite timeout ends the call; its menu still
 * reaches the conference control and the camera picking. Audio conferences are
 * SIP calls to the MCU, announced over the chat server first: with none the call ends. The SIP
 * stack's stand-in refuses registration (503), so the chat offers no video call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ConferenceCallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Work queued here waits until advanceTimeBy or triggerActions, so a test can check the call
     * both before and after its timeout.
     */
    private final TestScheduler io = new TestScheduler(); // the invite timeout runs on io

    @Before
    public void loggedIn() {
        SignedInAccount.logIn();
        VoIpManager.getInstance().init(app); // as the connected listener does after login
        // Every Schedulers.io() call made after this returns the test scheduler.
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
    }

    @After
    public void noCallLeft() {
        // Runs after every test so that a call a test leaves open does not carry over; reset
        // restores the real Rx schedulers.
        VoIpManager.getInstance().hideThreeTeeCallFloatWindow(true);
        RxJavaPlugins.reset();
    }

    @Test
    public void sipRegistrationRefusedLeavesTheChatWithoutVideoCalls() {
        assertFalse("registered with no SIP server", VoIpManager.getInstance().isSupportVideoMcu());
        Activity sessions = Robolectric.buildActivity(Activity.class).setup().get();
        AkeyChatUtils.startChatActivity(sessions, SignedInAccount.PEER, null, "single", null, null);
        ChatActivity chat = open(ChatActivity.class);
        // getDate holds the panel's tools keyed by operation id. The unstable-chat entry shows the
        // panel was built, so a missing video-call entry means that tool was left out.
        SparseArray<?> tools = ((ChatUtilGridView) chat.findViewById(R.id.ll_add_operation)).getDate();
        assertNotNull("the chat's tools were not laid out", tools.get(ChatUtilGridView.UNSTABLE_CHAT_OP));
        assertNull(tools.get(ChatUtilGridView.VIDEO_CALL_OP));
    }

    @Test
    public void pickingPeopleForACallWhileOfflineStartsNoCall() {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the people picker for a video call, the same call StandInCallTest makes to start
        // one.
        AkeyChatUtils.selectUserForAVCall(chat, null, true);
        UserListActivity pick = open(UserListActivity.class);
        ListView list = pick.findViewById(R.id.contacts_list);
        int bob = bobRow(list);
        // Selects Bob by clicking his row's view, as a tap would.
        list.performItemClick(list.getAdapter().getView(bob, null, list), bob, 0);
        pick.findViewById(R.id.confirm_btn).performClick();
        // Runs the confirm button's posted work before the toast is read.
        idle();
        // startsWith because more text may follow the server-unavailable message in the toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.message_server_unavailable)));
        assertNull("a call started with no server", shadowOf(app).getNextStartedActivity());
        assertNull(VoIpManager.getInstance().getCurrentThreeTeeCall());
    }

    @Test
    public void videoCallToAnUnansweringUserEndsAtTheInviteTimeout() {
        ThreeTeeCallActivity screen = startVideoCall(true);
        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.connecting), ((TextView) screen.findViewById(R.id.tv_hint)).getText().toString());

        // Moving the clock by INVITE_TIMEOUT seconds fires the timeout, and idle delivers its
        // result on the main thread; the second triggerActions then runs the room leave that the
        // timeout scheduled on io.
        io.advanceTimeBy(SipCall.INVITE_TIMEOUT, TimeUnit.SECONDS);
        idle();
        io.triggerActions(); // the room is left
        idle();
        assertTrue("the unanswered call screen stayed", screen.isFinishing());
        assertEquals(app.getString(R.string.video_call_not_response), ShadowToast.getTextOfLatestToast());
        assertNull(VoIpManager.getInstance().getCurrentThreeTeeCall());
    }

    @Test
    public void callMenuOpensConferenceControlAndCameras() {
        ThreeTeeCallActivity screen = startVideoCall(false); // its inviting: ConferenceInviteTest
        menu(screen, R.id.tv_video_manage);
        SipConferenceManageActivity manage = open(SipConferenceManageActivity.class);
        assertFalse(manage.isFinishing());
        RecyclerView members = manage.findViewById(R.id.conference_member);
        assertEquals("me and Bob", 2, members.getAdapter().getItemCount());

        menu(screen, R.id.tv_subscribe);
        // The camera picker is started for a result, so it is read from the result queue and not
        // through open.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        VideoSubscribeActivity cameras = Robolectric.buildActivity(VideoSubscribeActivity.class, pick).setup().get();
        RecyclerView published = cameras.findViewById(R.id.rv_video_member_list);
        assertEquals("no camera is published without the room server", 0, published.getAdapter().getItemCount());
        // Completing with no camera published still returns RESULT_OK.
        cameras.findViewById(R.id.tv_sub_complete).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cameras).getResultCode());
    }

    @Test
    public void backDuringAVideoCallCollapsesItsScreenAndKeepsTheCall() {
        ShadowSettings.setCanDrawOverlays(true); // the float window the collapsed call shows in
        ThreeTeeCallActivity screen = startVideoCall(false);
        // Only the ACTION_DOWN of Back is sent; that alone finishes the screen while the current
        // call remains.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("Back did not collapse the call screen", screen.isFinishing());
        assertNotNull(VoIpManager.getInstance().getCurrentThreeTeeCall());
    }

    @Test
    public void audioConferenceControlMutesNobodyOutOfTheRoomAndEndsWithTheFailedInvite() {
        // An audio conference: the third argument is false here, while the video calls in this
        // class pass true.
        VoIpManager.getInstance().launchAVConference(new ArrayList<>(List.of("bob")), null, false, false);
        CallActivity call = open(CallActivity.class);
        call.findViewById(R.id.video_conf_mg_img_btn).performClick();
        SipConferenceManageActivity manage = open(SipConferenceManageActivity.class);
        RecyclerView members = manage.findViewById(R.id.conference_member);
        assertEquals("me and Bob", 2, members.getAdapter().getItemCount());
        // Nobody has joined the room yet, so mute-all answers with a toast instead of muting
        // anyone.
        manage.findViewById(R.id.tv_mute_all).performClick();
        idle();
        assertEquals(app.getString(R.string.no_members_to_be_muted), ShadowToast.getTextOfLatestToast());

        io.triggerActions(); // the MCU invite: no server
        idle();
        assertTrue("the failed conference left its screen", call.isFinishing());
        // The failed invite also clears the current SIP call, not just the screen.
        assertNull(VoIpManager.getInstance().getmCurrentCall());
    }

    @Test
    public void aKickedMemberLeavesTheAudioConference() {
        VoIpManager.getInstance().launchAVConference(new ArrayList<>(List.of("bob")), null, false, false);
        open(CallActivity.class);
        SipCall conference = VoIpManager.getInstance().getmCurrentCall();
        assertNotNull("Bob is invited", conference.getCallParty("bob"));
        // Bob leaves the call's party list at once, without waiting for any server answer.
        VoIpManager.getInstance().kickMemberFormSipConference("bob");
        assertNull("Bob is off the member list", conference.getCallParty("bob"));

        // The queued invite is run so the conference ends inside this test.
        io.triggerActions(); // the MCU invite: no server, the conference ends
        idle();
    }

    /**
     * Launches a video conference with Bob, one-to-one or not, opens its ThreeTeeCallActivity, and
     * idles once so the join has been refused before the caller inspects the screen.
     */
    private ThreeTeeCallActivity startVideoCall(boolean oneToOne) {
        ArrayList<String> members = new ArrayList<>(List.of("bob"));
        VoIpManager.getInstance().launchAVConference(members, null, true, oneToOne); // as the people picker does
        ThreeTeeCallActivity screen = open(ThreeTeeCallActivity.class);
        idle(); // the room is scheduled, the join refused
        return screen;
    }

    /**
     * Opens the call screen's overflow popup and clicks the given item in it, then idles so the
     * item's action and any screen it starts have run.
     */
    private static void menu(ThreeTeeCallActivity screen, int item) {
        screen.findViewById(R.id.iv_other_op).performClick();
        screen.getIBaseActivity().getPopupView().findViewById(item).performClick();
        idle();
    }

    /**
     * Package-visible so the other call tests reuse it. Returns the first adapter position whose
     * item is a User named bob, skipping items of any other type, and fails the test if there is
     * none.
     */
    static int bobRow(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof ak.im.module.User && "bob".equals(((ak.im.module.User) row).getName())) {
                return i;
            }
        }
        throw new AssertionError("Bob is not listed");
    }

    /**
     * Takes the next started intent, so calls must follow the order in which the app starts
     * screens. It asserts the intent names the expected class, then builds that activity through
     * setup.
     */
    private <T extends Activity> T open(Class<T> screen) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " did not open", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Runs everything already queued on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
