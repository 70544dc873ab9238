package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.SearchResultModel;
import ak.im.module.User;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import app.im.ResourceIds;
import im.sdk.manager.PeerClient;
import im.sdk.manager.StandInAccount;
import im.sdk.manager.UserManager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.jivesoftware.smack.packet.Message;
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
 * Contacts through the stand-in servers, alice logged in: her friend bob comes with the login's
 * sync; she finds carol on the server and asks her as a friend with a note, carol (a plain
 * client) gets the notice and accepts, and then each holds the other as a friend; carol's request
 * the other way is listed in the notification centre and agreed there, and carol hears of it;
 * opened from the list, its details show carol's note, and rejected there, carol hears it and is
 * no contact.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ContactsStandInTest {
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
    public void aliceAsksCarolWhoAcceptsAndBothHoldTheOtherAsFriend() throws Exception {
        assertEquals(List.of("bob"), shownFriends()); // from the login's sync

        SearchActivity search = SearchStandInTest.openSearch();
        List<SearchResultModel> found = SearchStandInTest.searchServer(search, "carol");
        assertEquals("carol", found.get(0).getName());
        SearchStandInTest.row(search, found.get(0)).findViewById(ResourceIds.op_btn).performClick(); // "add"
        Intent ask = shadowOf(search).getNextStartedActivityForResult().intent;
        TipsInputActivity tips = Robolectric.buildActivity(TipsInputActivity.class, ask).setup().get();
        ((EditText) tips.findViewById(ResourceIds.add_user_tips_txt)).setText("hi, alice here");
        tips.findViewById(ResourceIds.add_user_cfm_btn).performClick();
        shadowOf(search).receiveResult(ask, Activity.RESULT_OK, shadowOf(tips).getResultIntent());

        Message[] notice = new Message[1];
        await(() -> {
            for (Stanza s : carolGot) {
                if (s.toXML().toString().contains("friendsandmucrooms_notification.friend_request<")) notice[0] = (Message) s;
            }
            return notice[0] != null;
        });
        assertTrue(notice[0].getBody(), notice[0].getBody().contains("\"reason\":\"hi, alice here\""));
        Presence accept = new Presence(Presence.Type.subscribed); // what carol's app sends on "agree"
        accept.setTo(JidCreate.bareFrom("alice@standin.test"));
        carol.sendStanza(accept);

        await(() -> UserManager.getInstance().getContacterByUserName("carol") != null);
        assertEquals(List.of("bob", "carol"), shownFriends());
        Roster carols = Roster.getInstanceFor(carol);
        carols.reloadAndWait();
        assertNotNull(carols.getEntry(JidCreate.bareFrom("alice@standin.test")));
    }

    /** The contacts tab of the main screen, once its list has loaded. */
    private static List<String> shownFriends() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_contacts).performClick();
        NewContactFragment[] tab = new NewContactFragment[1];
        await(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof NewContactFragment) tab[0] = (NewContactFragment) f;
            }
            return tab[0] != null && tab[0].adapter != null;
        });
        List<String> names = new ArrayList<>();
        for (Object o : tab[0].adapter.getList()) names.add(((User) o).getName());
        return names;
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
