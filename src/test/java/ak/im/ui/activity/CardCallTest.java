package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static im.sdk.manager.StandInAccount.click;
import static im.sdk.manager.StandInAccount.started;
import static im.sdk.manager.StandInAccount.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import im.sdk.manager.PeerClient;
import im.sdk.manager.StandInAccount;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.app.CallActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.StandInServers;

/**
 * A call from a friend's card, through the stand-in servers: alice taps Dave (u1004, her friend
 * here) in her contacts tab, calls him from his card and, told the app keeps running in the
 * background, calls anyway; her call screen names him and asks the server to invite him, which
 * it does (the screen then reads "Connecting" and stays, no SIP answer coming here), and Dave's
 * client gets the invite as a push carries it, from alice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class CardCallTest {
    @Rule
    public final StandInAccount alice = StandInAccount.rule(started -> started);
    private XMPPTCPConnection dave;

    @After
    public void stop() {
        dave.disconnect();
    }

    @Test
    public void aliceCallsDaveFromHisCardAndHisClientIsCalled() throws Exception {
        alice.servers.chat.befriend("alice", "u1004");
        dave = PeerClient.logIn(StandInServers.DOMAIN, alice.servers.chat.port(), "u1004", "dave-pass");
        StanzaCollector invites = dave.createStanzaCollector(MessageTypeFilter.HEADLINE);
        alice.chooseServer().logIn().toMainActivity().deviceOnline();

        tap(UserCardTest.row(UserCardTest.contactsTab(), "u1004").findViewById(ResourceIds.name));
        NewUserInfoActivity card = Robolectric.buildActivity(NewUserInfoActivity.class, started(NewUserInfoActivity.class)).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap(card.binding.callBtn);
        click(card.getString(StringResourceIds.app_backend_dialog_cancel)); // "keeps running in the background": call anyway
        CallActivity call = Robolectric.buildActivity(CallActivity.class, started(CallActivity.class)).setup().get();
        assertEquals("Dave", ((TextView) call.findViewById(ResourceIds.nickname_txt)).getText().toString());

        Message invite = (Message) invites.nextResult(10_000); // the invite as a push carries it
        assertTrue(String.valueOf(invite), invite != null && invite.getBody().contains("\"voip_invite\"")
                && invite.getBody().contains("\"caller\":\"alice\""));
        TextView state = call.findViewById(ResourceIds.tv_voip_state); // the server's answer: invited
        await(() -> call.getString(StringResourceIds.voip_state_trying).contentEquals(state.getText()));
        assertFalse("the call screen closed", call.isFinishing()); // the call stays unanswered
    }
}
