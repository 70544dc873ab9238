package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import im.sdk.manager.PeerClient;
import im.sdk.manager.StandInAccount;
import im.sdk.manager.UserManager;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A notice the server sends, in the notification centre, alice logged in: carol (a plain client)
 * asks her as a friend, the request is listed, alice agrees there, and both then hold the other
 * as a friend; carol hears that it was accepted. Opened from the list, the request's details show
 * carol's note, and rejected there, carol hears it and is no contact.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class NoticeStandInTest {
    private StandInAccount alice;
    private XMPPTCPConnection carol;
    private final List<Stanza> carolGot = new CopyOnWriteArrayList<>();

    @Before
    public void aliceLoggedIn() throws Exception {
        alice = StandInAccount.start().logIn().toMainActivity();
        alice.servers.accounts.add("carol", "carol-pass", "8613800000003", "Carol");
        carol = PeerClient.logIn("standin.test", alice.servers.chat.port(), "carol", "carol-pass");
        carol.addSyncStanzaListener(carolGot::add, s -> true);
    }

    @After
    public void stop() {
        carol.disconnect();
        alice.stop();
    }

    @Test
    public void friendRequestIsListedAndAgreedThere() throws Exception {
        Presence ask = new Presence(Presence.Type.subscribe); // what carol's app sends with her note
        ask.setTo(JidCreate.bareFrom("alice@standin.test"));
        ask.setStatus("hi, carol here");
        carol.sendStanza(ask);

        RecyclerView list = listed(Robolectric.buildActivity(NotificationListActivity.class).setup().get());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(ResourceIds.btnAgree).performClick();

        await(() -> UserManager.getInstance().getContacterByUserName("carol") != null);
        await(() -> {
            for (Stanza s : carolGot) {
                if (s.toXML().toString().contains("friendsandmucrooms_notification.friend_request_accepted<")) return true;
            }
            return false;
        });
        Roster carols = Roster.getInstanceFor(carol);
        carols.reloadAndWait();
        assertNotNull(carols.getEntry(JidCreate.bareFrom("alice@standin.test")));
    }

    @Test
    public void friendRequestOpenedFromTheListIsRejectedInItsDetails() throws Exception {
        Presence ask = new Presence(Presence.Type.subscribe);
        ask.setTo(JidCreate.bareFrom("alice@standin.test"));
        ask.setStatus("hi, carol here");
        carol.sendStanza(ask);

        RecyclerView list = listed(Robolectric.buildActivity(NotificationListActivity.class).setup().get());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationDetailsActivity.class.getName(), opened.getComponent().getClassName());
        NotificationDetailsActivity details = Robolectric.buildActivity(NotificationDetailsActivity.class, opened).setup().get();
        assertTrue(((TextView) details.findViewById(ResourceIds.mTVAdditionalMsg)).getText().toString().endsWith("hi, carol here"));

        details.findViewById(ResourceIds.mBtnReject).performClick();
        await(() -> {
            for (Stanza s : carolGot) {
                if (s.toXML().toString().contains("friendsandmucrooms_notification.friend_request_rejected<")) return true;
            }
            return false;
        });
        assertNull(UserManager.getInstance().getContacterByUserName("carol"));
    }

    private static RecyclerView listed(NotificationListActivity centre) throws Exception {
        RecyclerView[] list = new RecyclerView[1];
        await(() -> {
            list[0] = find(centre.getWindow().getDecorView()); // the "all" tab once it lists something
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0;
        });
        list[0].measure(0, 0);
        list[0].layout(0, 0, 480, 800);
        return list[0];
    }

    private static RecyclerView find(View v) {
        if (v instanceof RecyclerView && v.isShown()) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = find(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }
}
