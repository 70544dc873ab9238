package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static im.sdk.manager.StandInAccount.started;
import static im.sdk.manager.StandInAccount.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.ChatHisBean;
import ak.im.module.OrgNode;
import ak.im.module.SearchResultModel;
import ak.im.module.User;
import ak.im.module.UserLastSeenData;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import app.im.R;
import app.im.StringResourceIds;
import app.im.ui.view.OrgArchRootAdapter;
import app.im.ui.view.SessionAdapter;
import com.asim.protobuf.Akeychat;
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
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Contacts through the stand-in servers, alice logged in: her friend bob comes with the login's
 * sync; from her contacts tab's add entry she searches Dave (u1004, the seeded account who is no
 * one's friend) on the server and asks him as a friend with a note, Dave (a plain client) gets the
 * notice and accepts, and then each holds the other as a friend; Dave's request the other way
 * shows as the notices' session in her sessions tab (its line readable), which opens the
 * notification centre, and she agrees there: Dave hears of it and her contacts tab lists him at
 * once; opened from the list, its details show Dave's note, and
 * rejected there, Dave hears it and is no contact.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ContactsStandInTest {
    /**
     * The rule signs alice in before each test, so her login sync has already run when a test
     * begins.
     */
    @Rule
    public final StandInAccount alice = StandInAccount.signedIn();
    /**
     * Dave's own connection, logged in anew for each test.
     */
    private XMPPTCPConnection dave;
    /**
     * Smack calls the listener as stanzas arrive while the test iterates the list, and a
     * copy-on-write list allows that without a concurrent modification error.
     */
    private final List<Stanza> daveGot = new CopyOnWriteArrayList<>();

    @Before
    public void aliceLoggedIn() throws Exception {
        // Logs in as u1004, the account the tests call Dave.
        dave = alice.peer("u1004", "dave-pass");
        // The filter accepts every stanza, so presences and messages alike land in daveGot.
        dave.addSyncStanzaListener(daveGot::add, s -> true);
    }

    @Test
    public void aliceAsksDaveFromAddUserWhoAcceptsAndBothHoldTheOtherAsFriend() throws Exception {
        NewContactFragment tab = UserCardTest.contactsTab();
        assertEquals(List.of("bob"), shown(tab)); // from the login's sync
        tab.getView().findViewById(ResourceIds.add_friend_or_group).performClick();
        // Robolectric does not start the next screen on its own, so each screen is built here from
        // the intent the previous click started.
        AddUserActivity add = Robolectric.buildActivity(AddUserActivity.class, started(AddUserActivity.class)).setup().get();
        // The search entry is found by its exact label rather than by an id.
        tap(withText(add, add.getString(R.string.add_user_search_user)));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started(SearchActivity.class)).setup().get();
        search.findViewById(ResourceIds.tv_search_all).performClick();
        List<SearchResultModel> found = SearchStandInTest.searchServer(search, "u1004");
        assertEquals("u1004", found.get(0).getName());
        Button offer = SearchStandInTest.row(search, found.get(0)).findViewById(ResourceIds.op_btn);
        assertEquals(search.getString(StringResourceIds.add), offer.getText().toString()); // he is no friend yet
        offer.performClick();
        // Sending a friend request first opens the note screen for a result.
        Intent ask = shadowOf(search).getNextStartedActivityForResult().intent;
        TipsInputActivity tips = Robolectric.buildActivity(TipsInputActivity.class, ask).setup().get();
        ((EditText) tips.findViewById(ResourceIds.add_user_tips_txt)).setText("hi, alice here");
        tips.findViewById(ResourceIds.add_user_cfm_btn).performClick();
        // The note screen's result is handed back to search by hand, which is what makes search
        // send the request with the note.
        shadowOf(search).receiveResult(ask, Activity.RESULT_OK, shadowOf(tips).getResultIntent());

        // A one-element array lets the polling lambda store the match, since it may only capture
        // effectively final locals.
        Message[] notice = new Message[1];
        await(() -> {
            for (Stanza s : daveGot) {
                // The trailing "<" makes the marker exact: "friend_request<" does not match inside
                // "friend_request_accepted<", so later notices are not taken for the request.
                if (s.toXML().toString().contains("friendsandmucrooms_notification.friend_request<")) notice[0] = (Message) s;
            }
            return notice[0] != null;
        });
        // The notice body carries the note as a JSON reason field.
        assertTrue(notice[0].getBody(), notice[0].getBody().contains("\"reason\":\"hi, alice here\""));
        Presence accept = new Presence(Presence.Type.subscribed); // what Dave's app sends on "agree"
        accept.setTo(JidCreate.bareFrom("alice@standin.test"));
        dave.sendStanza(accept);

        // Waits until alice's app has taken Dave in as a contact after his subscribed presence.
        await(() -> UserManager.getInstance().getContacterByUserName("u1004") != null);
        // The tab is fetched again, so the check reads the list as it stands now.
        assertEquals(List.of("bob", "u1004"), shown(UserCardTest.contactsTab()));
        Roster daves = Roster.getInstanceFor(dave);
        // Reloading makes Dave's roster reflect the server before his entry for alice is checked.
        daves.reloadAndWait();
        assertNotNull(daves.getEntry(JidCreate.bareFrom("alice@standin.test")));
    }

    @Test
    public void aStatusReachesTheRowShownBelowAFoldedDepartment() throws Exception {
        // Builds a small tree by hand: a Sales department, carol inside it, and bob at the top
        // level.
        OrgNode sales = new OrgNode("2");
        sales.setmName("Sales");
        User carol = new User();
        carol.setName("carol");
        OrgNode inSales = new OrgNode("carol");
        // Links carol to the Sales node through its id "2".
        inSales.mParentId = "2";
        inSales.setmUser(carol);
        User bob = UserManager.getInstance().getContacterByUserName("bob");
        OrgNode top = new OrgNode("bob");
        top.setmUser(bob);
        OrgArchRootAdapter tree = new OrgArchRootAdapter(Robolectric.buildActivity(Activity.class).setup().get());
        // Creates the list view whose rows the adapter fills.
        ListView rows = (ListView) tree.generateOrgExpandListView();
        tree.notifyDataChangedByChild(2, List.of(sales, inSales, top)); // rows: Sales (folded), bob
        // Without measuring and laying out, the list creates no child rows and getChildAt returns
        // null.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        // Puts bob in the last-seen map as online, as a status update would.
        UserManager.getInstance().getFriendLastSeenDataHashMap().put("bob", new UserLastSeenData(Akeychat.UserLastSeenInfo.newBuilder()
                .setUsername("bob").setUserOnlineStatus(Akeychat.UserOnlineStatus.ONLINE).build()));
        // The expected text comes from the same lookup the row uses, so the test does not
        // hard-code the status wording.
        String online = UserManager.getInstance().getUserLastSeenStatus(bob).getSecond();
        tree.refreshUserOnlineStatus("bob");
        // Sales is folded and hides carol, so the second row, child 1, is bob's.
        TextView status = rows.getChildAt(1).findViewById(ResourceIds.txt_user_online_status);
        await(() -> online.contentEquals(status.getText()));
    }

    /** The names the contacts tab lists. */
    private static List<String> shown(NewContactFragment tab) {
        // Casts each listed item to User, so any other kind of item in the adapter fails here.
        List<String> names = new ArrayList<>();
        for (Object o : tab.adapter.getList()) names.add(((User) o).getName());
        return names;
    }

    /** The view of the screen showing exactly this text. */
    private static View withText(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // This lookup matches on a case-insensitive substring, so "Search" would also find "Search
        // users".
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Keeps only exact matches; a single one must remain, and the label is the assertion
        // message when it fails.
        found.removeIf(v -> !text.contentEquals(((TextView) v).getText()));
        assertEquals(text, 1, found.size());
        return found.get(0);
    }

    @Test
    public void davesRequestShowsInHerNoticesAndSheAgreesThere() throws Exception {
        NewContactFragment contacts = UserCardTest.contactsTab(); // her contacts tab, opened before
        Presence ask = new Presence(Presence.Type.subscribe); // what Dave's app sends with his note
        ask.setTo(JidCreate.bareFrom("alice@standin.test"));
        // The presence status carries Dave's note.
        ask.setStatus("hi, Dave here");
        dave.sendStanza(ask);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get(); // its sessions tab
        View[] notices = new View[1];
        // The whole view tree is searched again on every poll until the notices' row appears.
        await(() -> (notices[0] = noticesSession(main.getWindow().getDecorView())) != null);
        // named as the notices, not by their address
        assertEquals(main.getString(StringResourceIds.user_notify),
                ((TextView) notices[0].findViewById(ResourceIds.contact_name_txt)).getText().toString());
        // The session's last line, checked next to be readable text rather than raw JSON.
        String line = ((TextView) notices[0].findViewById(ResourceIds.last_msg_txt)).getText().toString();
        assertTrue(line, line.contains("Dave") && !line.startsWith("{")); // told as a user reads it
        notices[0].performClick();
        // Clicking the session row started the notification centre, which is built here from that
        // intent.
        RecyclerView list = listed(Robolectric.buildActivity(NotificationListActivity.class,
                started(NotificationListActivity.class)).setup().get());
        // The only request is Dave's, so it sits at position 0; listed has laid the list out so
        // this holder exists.
        View request = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, request.findViewById(ResourceIds.tvFriendBefore).getVisibility()); // never friends before
        request.findViewById(ResourceIds.btnAgree).performClick();

        // Agreeing must make Dave her contact.
        await(() -> UserManager.getInstance().getContacterByUserName("u1004") != null);
        await(() -> "Contacts (3)".equals(contacts.modeNameTxt.getText().toString())); // listed at once (the customer service counted)
        // Waits for the acceptance notice among Dave's stanzas.
        await(() -> {
            for (Stanza s : daveGot) {
                if (s.toXML().toString().contains("friendsandmucrooms_notification.friend_request_accepted<")) return true;
            }
            return false;
        });
        Roster daves = Roster.getInstanceFor(dave);
        // Dave's roster is reloaded so it shows the friendship the server now holds.
        daves.reloadAndWait();
        assertNotNull(daves.getEntry(JidCreate.bareFrom("alice@standin.test")));
    }

    /** The row of the notices' session in the sessions tab's list, or null while it lists none. */
    private static View noticesSession(View v) {
        // Depth-first: the first RecyclerView whose adapter is a SessionAdapter is laid out and
        // its rows are searched.
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof SessionAdapter) {
            RecyclerView sessions = (RecyclerView) v;
            sessions.measure(0, 0);
            // Only rows that fit in 480 by 800 are created, so a notices session further down
            // would not be seen.
            sessions.layout(0, 0, 480, 800);
            for (int i = 0; i < sessions.getChildCount(); i++) {
                // Each row keeps its ChatHisBean as the tag of its name view, and the notices'
                // session has the chat type "session_type_notification".
                Object session = sessions.getChildAt(i).findViewById(ResourceIds.contact_name_txt).getTag();
                if (session instanceof ChatHisBean && "session_type_notification".equals(((ChatHisBean) session).getChatType())) {
                    return sessions.getChildAt(i);
                }
            }
        }
        // Otherwise the search goes on through the children in order, and the first match found is
        // returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = noticesSession(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void friendRequestOpenedFromTheListIsRejectedInItsDetails() throws Exception {
        Presence ask = new Presence(Presence.Type.subscribe);
        ask.setTo(JidCreate.bareFrom("alice@standin.test"));
        ask.setStatus("hi, Dave here");
        dave.sendStanza(ask);

        // Opened here without a starting intent, which is enough for the list to show the pending
        // request.
        RecyclerView list = listed(Robolectric.buildActivity(NotificationListActivity.class).setup().get());
        // Clears any activities started earlier, so the next one read is the one the row click
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationDetailsActivity.class.getName(), opened.getComponent().getClassName());
        NotificationDetailsActivity details = Robolectric.buildActivity(NotificationDetailsActivity.class, opened).setup().get();
        // The details screen shows the note after a "Note: " prefix.
        assertEquals("Note: hi, Dave here", ((TextView) details.findViewById(ResourceIds.mTVAdditionalMsg)).getText().toString());

        details.findViewById(ResourceIds.mBtnReject).performClick();
        // The rejection must reach Dave as its own notice.
        await(() -> {
            for (Stanza s : daveGot) {
                if (s.toXML().toString().contains("friendsandmucrooms_notification.friend_request_rejected<")) return true;
            }
            return false;
        });
        // A rejected request leaves Dave out of her contacts.
        assertNull(UserManager.getInstance().getContacterByUserName("u1004"));
    }

    /**
     * Polls until a shown list has an adapter with at least one item, then lays it out so position
     * 0 has a view holder.
     */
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

    /**
     * Returns the first RecyclerView in depth-first order that is shown, so the list of a hidden
     * tab is skipped.
     */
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
