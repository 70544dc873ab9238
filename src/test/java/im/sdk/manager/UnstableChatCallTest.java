package im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import ak.im.service.AKCoreService;
import ak.im.ui.activity.NewUnStableChatActivity;
import ak.im.ui.activity.UnStableInCallScreen;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import app.im.StringResources;
import ble.aidl.ICoreService;
import im.utils.TimeUtils;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import standin.StandInServers;

/**
 * The secret ("unstable") chat's invite and answer between alice's app and bob (a plain client
 * sending the control messages bob's app would send) through the stand-in chat server, and the
 * call screen that shows each state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class UnstableChatCallTest {
    private static final String ALICE = "alice@" + StandInServers.DOMAIN, BOB = "bob@" + StandInServers.DOMAIN;
    private final Application app = RuntimeEnvironment.getApplication();
    // her friends synced
    @Rule
    public final StandInAccount alice = StandInAccount.signedIn();
    private XMPPTCPConnection bob;
    /**
     * Collects every message reaching bob that carries a sys msgtype property, which is how the
     * chat's control messages are marked.
     */
    private StanzaCollector atBob;
    private IBinder core;

    @Before
    public void aliceLoggedInBobOnline() throws Exception {
        bob = alice.peer("bob", "bob-pass");
        atBob = bob.createStanzaCollector(s -> s instanceof Message
                && JivePropertiesManager.getProperty((Message) s, "message.prop.sys.msgtype") != null);
        // the call screen binds the core service the login started
        core = Robolectric.buildService(AKCoreService.class).get().onBind(null);
        // From here on, a bindService call for AKCoreService hands back this binder instead of
        // finding no service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AKCoreService.class), core);
    }

    @After
    public void stop() {
        // UnstableChatManager is a singleton that outlives the test, so a chat left active here
        // would carry over into the next test.
        UnstableChatManager.getIntance().setmActiveUnstableChatID(null);
    }

    @Test
    public void bobsInviteRingsAliceWhoAcceptsIntoTheSecretChat() throws Exception {
        // The time appended after "@1" gives each run its own chat id; the stale test below uses
        // the bare prefix.
        String id = Integer.toString(("bob" + "alice").hashCode()) + "@1" + System.currentTimeMillis();
        bob.sendStanza(ctrl(id, "launch_unstablechat_in", System.currentTimeMillis()));

        // setup() runs create, start and resume on the screen built from the intent the invite
        // started.
        UnStableInCallScreen screen = Robolectric.buildActivity(UnStableInCallScreen.class, StandInAccount.started(UnStableInCallScreen.class)).setup().get();
        assertEquals(screen.getString(StringResources.request_a_security_session), status(screen));
        // Alice's app answers the invite with a ring before anyone taps anything.
        assertEquals(id, nextAtBob("launch_unstablechat_ring").getBody());

        screen.findViewById(ResourceIds.accept_btn).performClick();
        assertEquals(id, nextAtBob("launch_unstablechat_accept").getBody());
        Intent chat = StandInAccount.started(NewUnStableChatActivity.class);
        assertEquals(BOB, chat.getStringExtra("aim_user"));
        // unstable.key holds bob's JID here because he sent the invite.
        assertEquals("bob invited", BOB, chat.getStringExtra("unstable.key"));
    }

    @Test
    public void aliceInvitesBobAndSeesHisRingThenHisRefusal() throws Exception {
        // A bare activity serves as the screen the invite is made from.
        Activity contact = Robolectric.buildActivity(Activity.class).setup().get();
        UnstableChatManager.getIntance().createUnstableChat(UserManager.getInstance().getUserIncontacters(BOB), contact,
                ICoreService.Stub.asInterface(core));
        // The invite's body is the chat id, which bob's replies must carry back.
        String id = nextAtBob("launch_unstablechat_in").getBody();
        ActivityController<UnStableInCallScreen> call = Robolectric.buildActivity(UnStableInCallScreen.class, StandInAccount.started(UnStableInCallScreen.class)).setup();
        assertEquals(call.get().getString(StringResources.unstablechatcall_state_connecting), status(call.get()));

        bob.sendStanza(ctrl(id, "launch_unstablechat_ring", System.currentTimeMillis()));
        // Each state change starts the call screen again; newIntent passes that intent to the
        // screen already open, and the status is read afterwards.
        call.newIntent(StandInAccount.started(UnStableInCallScreen.class));
        assertEquals(call.get().getString(StringResources.waiting_for_accept), status(call.get()));

        bob.sendStanza(ctrl(id, "launch_unstablechat_refuse", System.currentTimeMillis()));
        call.newIntent(StandInAccount.started(UnStableInCallScreen.class));
        // The refusal reads as bob's nickname followed by the refused text, and the active chat is
        // dropped.
        assertEquals("Bob" + call.get().getString(StringResources.unstablechatcall_state_refuse), status(call.get()));
        assertNull(UnstableChatManager.getIntance().getmActiveUnstableChatID());
    }

    /** An invite sent more than five minutes ago is cancelled back to its sender, and nothing rings. */
    @Test
    public void staleInviteIsCancelled() throws Exception {
        String id = Integer.toString(("bob" + "alice").hashCode()) + "@1";
        // Dated ten minutes back, twice the five-minute limit the test's comment names.
        bob.sendStanza(ctrl(id, "launch_unstablechat_in", System.currentTimeMillis() - 10 * 60_000));

        // "cancle" is spelled exactly as the app's type string has it.
        assertEquals(id, nextAtBob("launch_unstablechat_cancle").getBody());
        assertNull(UnstableChatManager.getIntance().getmActiveUnstableChatID());
        // Polled once, right after the cancel arrived: nothing else had reached bob by that point.
        assertNull("a ring was sent", atBob.pollResult());
    }

    /** A control message from bob, as bob's app builds it (UnstableChatManager.getUnStableChatCtrlMessage). */
    private static Message ctrl(String chatId, String type, long at) throws Exception {
        // No sender is set, because the stanza goes out on bob's own connection.
        Message m = new Message(JidCreate.from(ALICE));
        m.setBody(chatId);
        JivePropertiesManager.addProperty(m, "message.prop.type", "message.prop.type.sys");
        JivePropertiesManager.addProperty(m, "message.prop.sys.msgtype", type);
        // The time is sent as a full date string; the stale test depends on the app reading it
        // back to judge the invite's age.
        JivePropertiesManager.addProperty(m, "message.prop.time", TimeUtils.getFullDate(at));
        return m;
    }

    private Message nextAtBob(String type) throws Exception {
        Message[] found = {null};
        StandInAccount.await(() -> {
            // Messages of other types are polled and dropped, so the calls must ask for types in
            // the order bob receives them, or an earlier message is lost.
            for (Message m; found[0] == null && (m = atBob.pollResult()) != null; ) {
                found[0] = type.equals(JivePropertiesManager.getProperty(m, "message.prop.sys.msgtype")) ? m : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String status(Activity screen) {
        // Reads the call screen's status line, which each test compares with the expected string
        // resource.
        return ((TextView) screen.findViewById(ResourceIds.call_status_txt)).getText().toString();
    }
}
