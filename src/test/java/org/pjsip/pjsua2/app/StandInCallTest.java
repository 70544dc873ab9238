/*
 * Tests one-to-one and video-room calls through the chat server that StandInAccount starts: alice
 * is signed in by the rule, and bob logs in as a second Smack client. Each test collects the
 * AKSipCallEvent posts on the EventBus between setup and teardown, and reads the activities and
 * services the app starts from the application shadow. Asynchronous outcomes are waited for with
 * StandInAccount.await, and next keeps a found intent across repeated checks.
 */
package org.pjsip.pjsua2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.service.VoipFgService;
import ak.im.module.ThreeTeeCall;
import ak.im.ui.activity.UserListActivity;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import com.asim.protobuf.Akeychat;
import im.sdk.manager.MessageManager;
import im.sdk.manager.PeerClient;
import im.sdk.manager.StandInAccount;
import im.utils.AkeyChatUtils;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.StandInServers;
import standin.xmpp.CallModule;
import standin.xmpp.XmppStandIn;

/**
 * One-to-one calls signalled through the stand-in chat server (CallModule): bob, on a second
 * client, calls alice and her app rings with its call screen over the lock screen and the call's
 * foreground notice; alice calling a user who is offline is refused and her call screen closes;
 * people she picks for a video call, connected, are called in its room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class StandInCallTest {
    /**
     * Signs alice in before each test; its servers field gives the chat server and its accounts.
     */
    @Rule
    public final StandInAccount alice = StandInAccount.signedIn();
    private XmppStandIn server;
    private Application app;
    /**
     * A copy-on-write list, so events can be appended from whichever thread EventBus posts on
     * while the test reads them.
     */
    private final List<AKSipCallEvent> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onCallEvent(AKSipCallEvent event) {
        events.add(event);
    }

    @Before
    public void aliceLoggedIn() throws Exception {
        server = alice.servers.chat;
        app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        // Unregisters so this test instance receives no events from later tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void bobsInviteRingsAlicesCallScreen() throws Exception {
        XMPPTCPConnection bob = PeerClient.logIn(StandInServers.DOMAIN, server.port(), "bob", "bob-pass");
        try {
            // The IQ's answer is awaited before bob disconnects, so the server has taken the
            // invite before alice's app checks for it.
            bob.createStanzaCollectorAndSend(new Invite(Akeychat.VoipInviteRequest.newBuilder()
                    .setPeerJid("alice@" + StandInServers.DOMAIN).setVoipSessionId("bob-alice-1")
                    .setType(Akeychat.VoIPType.AudioCall).setSupportDestkop(true).build())).nextResultOrThrow();
        } finally {
            // In finally, so a failed send still closes bob's connection.
            bob.disconnect();
        }
        MessageManager.getInstance().chechkCurrentVoipMessage(app); // as on connecting

        Intent ring = StandInAccount.started(CallActivity.class);
        assertEquals("bob", ring.getStringExtra("call_er_key"));
        assertEquals("voip_p2p_push_incoming", ring.getStringExtra("start_purpose"));
        Intent[] notice = new Intent[1];
        // Each check takes the next started service; next keeps a VoipFgService intent once one is
        // seen, because later checks may return null or another service.
        StandInAccount.await(() -> (notice[0] = next(shadowOf(app).getNextStartedService(), VoipFgService.class, notice[0])) != null);
        CallModule calls = alice.module(CallModule.class);
        // Waits until the server's CallModule reports this session as ready, not only until
        // alice's app shows it.
        StandInAccount.await(() -> "ready".equals(calls.status("bob-alice-1")));

        CallActivity screen = Robolectric.buildActivity(CallActivity.class, ring).setup().get();
        // Bit test: the window must carry the show-when-locked flag for the ring to appear over
        // the lock screen.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertEquals(screen.getString(StringResourceIds.waiting_answer) + "...",
                ((TextView) screen.findViewById(ResourceIds.tv_voip_state)).getText().toString());
        // no SIP INVITE comes (no SIP stack): alice hangs up, the notice goes
        screen.hungupCall(null);
        // Same accumulation as for the start, now on stopped services, so the foreground notice is
        // seen to end.
        Intent[] gone = new Intent[1];
        StandInAccount.await(() -> (gone[0] = next(shadowOf(app).getNextStoppedService(), VoipFgService.class, gone[0])) != null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void callingAUserWhoIsOfflineIsRefused() throws Exception {
        // the call screen names the callee as the app's user names go, "u" first (correctCalledName)
        server.accounts().add("u1001", "carol-pass", "8613800000003", "Carol");
        // The callee exists on the server but has never connected, so the server refuses the
        // invite.
        VoIpManager.getInstance().startCallActivity("alice", "u1001", "voip_p2p_call", 1);
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        // Finishing the screen is the first sign that the refusal arrived.
        StandInAccount.await(screen::isFinishing);
        // The failure message lists each event's type and description, so a failure shows what did
        // arrive. The test passes only if an event of type 14 names u1001 as offline.
        assertTrue(events.stream().map(e -> e.getType() + " " + e.description).toList().toString(), events.stream().anyMatch(e -> e.getType() == 14 && "u1001 is offline".equals(e.description)));
        assertNull(VoIpManager.getInstance().getmCurrentCall());
    }

    @Test
    public void peoplePickedForAVideoCallAreCalledInItsRoom() throws Exception {
        // A bare activity stands as the screen the picker is started from.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        AkeyChatUtils.selectUserForAVCall(chat, null, true);
        UserListActivity pick = Robolectric.buildActivity(UserListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = pick.findViewById(ResourceIds.contacts_list);
        int bob = ConferenceCallTest.bobRow(list);
        list.performItemClick(list.getAdapter().getView(bob, null, list), bob, 0);
        pick.findViewById(ResourceIds.confirm_btn).performClick();
        // Lets the confirm's posted work start the call before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ThreeTeeCallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ThreeTeeCall call = VoIpManager.getInstance().getCurrentThreeTeeCall();
        assertTrue("bob is not in the call", call.isUserInCallParties("bob"));
        assertTrue(call.isVideo());
        // Hides the float window the same way ConferenceCallTest's teardown does, so this call
        // does not reach later tests.
        VoIpManager.getInstance().hideThreeTeeCallFloatWindow(true);
    }

    /** The intent when it is for the class, else what was found before. */
    private static Intent next(Intent i, Class<?> of, Intent found) {
        // Used as an accumulator inside await's condition: once a match is stored, later checks
        // that return null or another class keep it.
        return i != null && of.getName().equals(i.getComponent().getClassName()) ? i : found;
    }

    /** bob's client's voipinviterequest, in the form the app's VoipInviteRequestIq sends. */
    private static final class Invite extends IQ {
        /**
         * The request's protobuf bytes as Base64 text, sent as the req element.
         */
        private final String req;

        Invite(Akeychat.VoipInviteRequest request) {
            // Element name and namespace of the voipinviterequest IQ.
            super("voipinviterequest", "http://akey.im/protocol/xmpp/iq/voipinviterequest");
            req = Base64.getEncoder().encodeToString(request.toByteArray());
            // A get IQ addressed to the server's domain.
            setType(Type.get);
            setTo(StandInServers.DOMAIN);
        }

        @Override
        protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
            // Closes the opening tag so the req child can follow inside it.
            xml.rightAngleBracket();
            xml.element("req", req);
            return xml;
        }
    }
}
