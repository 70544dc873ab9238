/*
 * Tests the group picker used when sending a card, and the public-group tab of the address book.
 * cardPickerWithLunchclub has bob create a group that includes alice, tears down the connection
 * and signs alice in again so her login sync stores the group, then builds GroupListActivity with
 * the card-sending extras. Picker rows are found by building each adapter view and reading the
 * Group tagged on its name view. The public-group test has bob create two public groups, waits for
 * the list, filters it by typing, and opens a preview from the first row.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import ak.im.module.Group;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.PeerClient;
import im.sdk.manager.StandInAccount;
import java.util.ArrayList;
import java.util.List;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import standin.StandInServers;

/**
 * Picking a group: GroupListActivity lists the groups the login's sync brought and returns the one tapped for a card.
 * Public groups: the address book's public-group tab lists the chat server's public groups and those its search finds;
 * the one tapped opens its preview.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class GroupListTest {
    @Rule
    public final StandInAccount alice = StandInAccount.signedIn();

    @Test
    public void theGroupTappedIsReturnedForACard() throws Exception {
        GroupListActivity groups = cardPickerWithLunchclub();
        String room = LUNCHCLUB;
        ListView list = groups.findViewById(ResourceIds.groups_list);
        View[] row = {null};
        // Polled because the picker fills its adapter after its data loads; the one-slot array
        // lets the lambda hand the row back.
        StandInAccount.await(() -> (row[0] = row(list, room)) != null);
        // A click finishes the picker at once, so its result is read without waiting.
        row[0].performClick();

        ShadowActivity shown = shadowOf(groups);
        assertTrue(groups.isFinishing());
        assertEquals(Activity.RESULT_OK, shown.getResultCode());
        // The result carries the full room address together with the "group" marker under
        // select_a_chat.
        assertEquals(room, shown.getResultIntent().getStringExtra("aim_group"));
        assertEquals("group", shown.getResultIntent().getStringExtra("select_a_chat"));
    }

    @Test
    public void aPublicGroupFoundInTheAddressBookOpensItsPreview() throws Exception {
        XMPPTCPConnection bob = PeerClient.logIn(StandInServers.DOMAIN, alice.servers.chat.port(), "bob", "bob-pass");
        // Each pair holds a simple name and a display subject.
        for (String[] g : new String[][]{{"chessclub", "Chess club"}, {"openhouse", "Open house"}}) {
            IQ create = new IQ("create", "http://akey.im/protocol/xmpp/iq/mucroom") {
                @Override
                protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                    // isPublic goes into the JSON as the string "true"; the first pair gives
                    // {"name":"chessclub","subject":"Chess club","isPublic":"true"}.
                    xml.rightAngleBracket().element("req", "{\"name\":\"" + g[0] + "\",\"subject\":\"" + g[1] + "\",\"isPublic\":\"true\"}");
                    return xml;
                }
            };
            create.setType(IQ.Type.set);
            create.setTo(JidCreate.from(StandInServers.DOMAIN));
            bob.createStanzaCollectorAndSend(create).nextResultOrThrow();
        }
        bob.instantShutdown();

        AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
        book.findViewById(ResourceIds.ll_tab_address_group).performClick();
        // The fragment is read from the activity's private field by reflection, because the tab's
        // list lives in that fragment's view.
        View tab = ((PublicGroupFragment) ReflectionHelpers.getField(book, "groupFragment")).getView();
        ListView list = tab.findViewById(ResourceIds.address_book_listview);
        // the empty search box lists every public group; a search lists those it finds
        StandInAccount.await(() -> publicGroups(list).equals(List.of("chessclub", "openhouse")));
        ((EditText) tab.findViewById(ResourceIds.search_enterprise_address_book)).setText("open");
        // List.equals compares by position, so both the contents and the order must match.
        StandInAccount.await(() -> publicGroups(list).equals(List.of("openhouse")));

        // performItemClick needs a row view, so one is built from the adapter for position 0,
        // which is the only match after the search.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = StandInAccount.started(GroupPreviewActivity.class);
        // The preview receives the simple name, not a full conference address.
        assertEquals("openhouse", open.getStringExtra("aim_group"));
        GroupPreviewActivity preview = Robolectric.buildActivity(GroupPreviewActivity.class, open).setup().get();
        // The preview shows the subject bob gave, not the simple name.
        StandInAccount.await(() -> "Open house".contentEquals(((TextView) preview.findViewById(ResourceIds.group_nick_text)).getText()));
    }

    /** The simple names of the groups the public-group list shows. */
    private static List<String> publicGroups(ListView list) {
        List<String> names = new ArrayList<>();
        // The adapter can be null before the tab has loaded, which gives an empty list; items that
        // are not Group are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Group) names.add(((Group) list.getAdapter().getItem(i)).getSimpleName());
        }
        return names;
    }

    private static final String LUNCHCLUB = "lunchclub@conference." + StandInServers.DOMAIN;

    /** Bob makes lunchclub with alice; after her next sign-in the card picker lists it. */
    private GroupListActivity cardPickerWithLunchclub() throws Exception {
        GroupLeaveTest.bobMakesAGroupWithAlice(alice, "lunchclub");
        // her next sign-in's sync lists it
        ConnectionManager.Companion.getInstance().destroy(false);
        AKApplication.setAppHadLogin(false);
        alice.logIn("alice", "alice-pass");
        // as the user picker hands on its "groups" row when a card is to be sent
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), GroupListActivity.class)
                .putExtra("purpose", "select_a_target_send_card").putExtra("is_choose_more", false);
        // With is_choose_more set to false, one tap finishes the picker, as the first test checks.
        return Robolectric.buildActivity(GroupListActivity.class, pick).setup().get();
    }

    /** The row of the group as the list's adapter makes it, or null. */
    private static View row(ListView list, String room) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A fresh view is built for each position instead of using the list's on-screen
            // children, so rows are found without any layout.
            View v = adapter.getView(i, null, list);
            View name = v.findViewById(ResourceIds.group_name);
            // Matched on the full room address held by the tagged Group; rows whose name view
            // carries no Group tag are skipped.
            if (name != null && name.getTag() instanceof Group && room.equals(((Group) name.getTag()).getName())) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void theGroupRowShowsItsMemberCount() throws Exception {
        ListView list = cardPickerWithLunchclub().findViewById(ResourceIds.groups_list);
        View[] row = {null};
        StandInAccount.await(() -> (row[0] = row(list, LUNCHCLUB)) != null);

        TextView count = row[0].findViewById(ResourceIds.group_member_num);
        assertEquals(View.VISIBLE, count.getVisibility());
        // The group holds alice and bob, so the count reads "2 people".
        assertEquals("2 people", count.getText().toString());
    }
}
