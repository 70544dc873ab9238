package org.pjsip.pjsua2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import ak.im.ui.activity.UserListActivity;
import app.im.R;
import im.sdk.manager.UserManager;
import org.robolectric.Robolectric;
import app.db.ShadowSQLCipherConnection;
import app.im.ui.view.ChatUtilGridView;
import app.smack.CurrentVoipQueryIQ;
import app.smack.McuInviteListIq;
import app.smack.McuInviteQuery;
import com.asim.protobuf.Akeychat;
import im.sdk.manager.MessageManager;
import im.sdk.manager.StandInAccount;
import java.util.ArrayList;
import java.util.List;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.Jid;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.StandInServers;

/**
 * Conference invites through the stand-in chat server (McuModule): alice launches an audio
 * conference with bob, online on a second client, whose clients get the invite as a push carries
 * it and whose session query (as his app makes it on connecting) gives it him, and the
 * conference's list tells her app it runs until she hangs up (mcuaction), when it ends for bob
 * too; one with carol, offline, invites nobody, and the list tells her app the conference has
 * ended; bob's invite reaches her app on connecting and rings its call screen. Bob, picked from
 * the menu of alice's video call (its room's stand-in refuses the join, so the call waits), is
 * invited into it on the server. The server's data says it has the MCU, so a group's tool panel
 * offers the audio conference, which picks its members.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ConferenceInviteTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final StandInAccount alice = StandInAccount.rule(started -> started);
    private XMPPTCPConnection bob;

    @Before
    public void aliceLoggedIn() throws Exception {
        bob = alice.peer("bob", "bob-pass");
        alice.logIn();
        VoIpManager.getInstance().init(app); // as the connected listener does
    }

    @After
    public void stop() throws InterruptedException {
        VoIpManager.getInstance().setCurrentCall(null); // as the call screen does when it ends
        VoIpManager.getInstance().clearVoIPPushWaitingTask();
    }

    @Test
    public void bobHearsOfTheConferenceAliceLaunchesNotCarolWhoIsOffline() throws Exception {
        StanzaCollector pushes = bob.createStanzaCollector(MessageTypeFilter.HEADLINE);
        String callId = launchWith("bob");
        Message push = (Message) pushes.nextResult(10_000); // the invite as a push carries it
        assertTrue(String.valueOf(push), push != null && push.getBody().contains("\"mcu_invite\"") && push.getBody().contains(callId));
        CurrentVoipQueryIQ query = new CurrentVoipQueryIQ(); // as bob's app asks on connecting
        query.setFrom((Jid) null);
        Akeychat.VoipUserSessionQueryResponse called =
                ((CurrentVoipQueryIQ) bob.createStanzaCollectorAndSend(query).nextResultOrThrow()).getmDelSessionResult();
        assertTrue("bob got no invite", called.hasMcuSessionInfo());
        Akeychat.MCUSessionInfo invite = called.getMcuSessionInfo();
        assertEquals("mcu_invite", invite.getAsimMessageType());
        assertEquals(callId, invite.getCallId());
        assertEquals("alice", invite.getCaller());
        assertEquals(Akeychat.VoIPType.AudioCall, invite.getType());
        assertEquals(List.of("alice"), VoIpManager.getInstance().queryMcuMember(callId, false).blockingFirst());
        // she hangs up, as her call screen does: the conference of two ends, which bob's app hears on answering
        VoIpManager.getInstance().updateConferenceList(callId, "alice", Akeychat.McuActionType.Leave);
        StandInAccount.await(() -> !runsForBob(callId));

        alice.servers.accounts.add("carol", "carol-pass", "8613800000003", "Carol"); // never online
        String withCarol = launchWith("carol");
        assertEquals("a conference inviting nobody runs", List.of(),
                VoIpManager.getInstance().queryMcuMember(withCarol, false).blockingFirst());
    }

    /** The server's data says it has the MCU, so the group's tool panel offers the conference. */
    @Test
    public void theGroupsToolPanelOffersTheAudioConferenceWhichPicksItsMembers() throws Exception {
        // the server's data as the chooser takes it from the discovery
        im.sdk.manager.AppConfigManager.getInstance().setAndSaveServerInfo(im.sdk.manager.AKCDiscoverManager.Companion
                .getInstance().discoverServerSync(alice.servers.serverId, 1).getServer());
        String room = im.sdk.manager.GroupManager.getInstance().createOneGroup(new ArrayList<>(List.of("bob@" + StandInServers.DOMAIN)), "");
        // the owner lets members call in the group, as its permission switch does
        im.sdk.manager.GroupManager.getInstance().updateGroupInfoToServerWithRx(im.sdk.manager.GroupManager.getInstance()
                .getGroupBySimpleName(room.split("@")[0]), new String[]{"allow_group_muc"}, new String[]{"true"}).blockingFirst();
        im.utils.AkeyChatUtils.startChatActivity(Robolectric.buildActivity(android.app.Activity.class).setup().get(), room, null, "group", null, null);
        ak.im.ui.activity.GroupChatActivity group = Robolectric.buildActivity(ak.im.ui.activity.GroupChatActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO); // the user allows the microphone
        group.findViewById(R.id.chat_add_more_btn).performClick();
        android.util.SparseArray<?> tools = ((ChatUtilGridView) group.findViewById(R.id.ll_add_operation)).getDate();
        assertTrue("no conference in the tool panel", tools.get(ChatUtilGridView.VOICE_CALL_OP) != null);
        android.view.View screen = group.getWindow().getDecorView(); // laid out as a phone's screen
        screen.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        ArrayList<android.view.View> entry = new ArrayList<>();
        screen.findViewsWithText(entry, group.getString(R.string.audio_conf), android.view.View.FIND_VIEWS_WITH_TEXT);
        ((android.view.View) entry.get(0).getParent()).performClick();
        // the battery-optimisation prompt first: not now
        android.view.View prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<android.view.View> notNow = new ArrayList<>();
        prompt.findViewsWithText(notNow, group.getString(R.string.app_backend_dialog_cancel), android.view.View.FIND_VIEWS_WITH_TEXT);
        notNow.get(0).performClick();
        StandInAccount.started(UserListActivity.class);
    }

    @Test
    public void bobsInviteRingsAlicesCallScreen() throws Exception {
        McuInviteQuery invite = new McuInviteQuery("bob-conf-1", "Bob", new ArrayList<>(List.of("alice")),
                Akeychat.McuType.AudioMcu, new ArrayList<>(List.of("alice")), "");
        invite.setFrom((Jid) null);
        bob.createStanzaCollectorAndSend(invite).nextResultOrThrow();
        MessageManager.getInstance().chechkCurrentVoipMessage(app); // as on connecting
        Intent ring = StandInAccount.started(CallActivity.class);
        assertEquals("voip_sip_conf_invite", ring.getStringExtra("start_purpose"));
        assertEquals("bob", ring.getStringExtra("call_er_key"));
        assertEquals("bob-conf-1", ring.getStringExtra("call_ee_key"));
    }

    @Test
    public void bobPickedFromTheVideoCallsMenuIsInvitedIntoItOnTheServer() throws Exception {
        StandInAccount.await(() -> UserManager.getInstance().getUserIncontacters("bob@" + StandInServers.DOMAIN) != null);
        alice.servers.accounts.add("carol", "carol-pass", "8613800000003", "Carol"); // never online
        VoIpManager.getInstance().launchAVConference(new ArrayList<>(List.of("carol")), null, true, false);
        ThreeTeeCallActivity screen = Robolectric.buildActivity(ThreeTeeCallActivity.class, StandInAccount.started(ThreeTeeCallActivity.class)).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the room is scheduled, the join refused
        screen.findViewById(R.id.iv_other_op).performClick();
        screen.getIBaseActivity().getPopupView().findViewById(R.id.tv_invite).performClick();
        UserListActivity pick = Robolectric.buildActivity(UserListActivity.class, StandInAccount.started(UserListActivity.class)).setup().get();
        ListView list = pick.findViewById(R.id.contacts_list);
        int bobsRow = ConferenceCallTest.bobRow(list);
        list.performItemClick(list.getAdapter().getView(bobsRow, null, list), bobsRow, 0);
        pick.findViewById(R.id.confirm_btn).performClick();

        String room = VoIpManager.getInstance().getCurrentThreeTeeCall().getRoomId();
        CurrentVoipQueryIQ query = new CurrentVoipQueryIQ(); // as bob's app asks on connecting
        query.setFrom((Jid) null);
        Akeychat.MCUSessionInfo[] invite = new Akeychat.MCUSessionInfo[1];
        StandInAccount.await(() -> {
            try {
                invite[0] = ((CurrentVoipQueryIQ) bob.createStanzaCollectorAndSend(query).nextResultOrThrow()).getmDelSessionResult().getMcuSessionInfo();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return room.equals(invite[0].getCallId());
        });
        assertEquals("alice", invite[0].getCaller());
        VoIpManager.getInstance().hideThreeTeeCallFloatWindow(true);
    }
    /** Launches an audio conference as the people picker does; the id of the call. */
    private String launchWith(String member) throws InterruptedException {
        VoIpManager.getInstance().launchAVConference(new ArrayList<>(List.of(member)), null, false, false);
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        // the invite answered, the SIP call to the MCU is made (its stand-in leaves it calling)
        StandInAccount.await(() -> call.getInfo().getState() == 1);
        return call.akeyCallId;
    }

    /** Whether the conference runs, as bob's app asks the MCU before it joins (McuInviteListIq). */
    private boolean runsForBob(String callId) {
        McuInviteListIq list = new McuInviteListIq(callId);
        list.setFrom((Jid) null);
        try {
            return ((McuInviteListIq) bob.createStanzaCollectorAndSend(list).nextResultOrThrow()).getmResponse().getResult().getReturnCode() == 0;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }}
