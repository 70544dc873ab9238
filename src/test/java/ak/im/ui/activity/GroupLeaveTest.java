/*
 * Checks leaving and dissolving a group through the info screen's more menu, and confirms each
 * outcome in both the app's GroupManager and the server-side GroupModule. The open helper builds
 * the info screen and opens its menu; tap then clicks dialog items by their text, so open must
 * come before the taps. bobMakesAGroupWithAlice, tap and find are package-visible and are reused
 * by the other group tests. find walks a view tree depth first, looking for a TextView whose text
 * matches exactly.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import im.sdk.manager.GroupManager;
import im.sdk.manager.PeerClient;
import im.sdk.manager.StandInAccount;
import java.util.ArrayList;
import java.util.List;
import org.jivesoftware.smack.packet.IQ;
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
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServers;
import standin.xmpp.GroupModule;

/** Leaving and dissolving a group from the group info's "more" menu, through the stand-in chat server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class GroupLeaveTest {
    @Rule
    public final StandInAccount alice = StandInAccount.signedIn();
    private GroupModule groups;

    @Before
    public void aliceLoggedIn() throws Exception {
        groups = alice.module(GroupModule.class);
    }

    @Test
    public void aMemberLeavesBobsGroup() throws Exception {
        // Bob's group reaches alice's local store only after a sync; a return of 0 is taken as
        // success.
        bobMakesAGroupWithAlice(alice, "lunchclub");
        assertEquals(0, GroupManager.getInstance().startSyncGroupList());

        NewGroupInfoActivity info = open("lunchclub@conference." + StandInServers.DOMAIN);
        // Both taps act on the newest dialog: the first on the menu item, the second on the
        // confirmation dialog that item opens.
        tap(StringResourceIds.exit_group_btn);
        tap(StringResourceIds.yes);
        StandInAccount.await(info::isFinishing);
        // her whole group list, synced as at a new login, no longer has it
        assertEquals(0, GroupManager.getInstance().startSyncGroupList(0));
        // Looked up by simple name, not by full address.
        assertFalse(GroupManager.getInstance().isGroupExist("lunchclub"));
    }

    @Test
    public void theOwnerDissolvesHerGroup() throws Exception {
        String room = GroupManager.getInstance().createOneGroup(new ArrayList<>(List.of("bob@" + StandInServers.DOMAIN)), "");
        String name = room.split("@")[0];
        // the contacts tab's group lists, open beneath
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(app.im.R.id.main_tab_contacts).performClick();
        // The contacts tab fills its content asynchronously, so the group button is polled for
        // before it is clicked.
        StandInAccount.await(() -> main.findViewById(ResourceIds.group_btn) != null);
        main.findViewById(ResourceIds.group_btn).performClick();
        String own = main.getString(StringResourceIds.contacts_groups_own);
        // The own-groups heading carries its count in parentheses; with the one new group it reads
        // heading + "(1)". Waiting for it ensures the list is loaded before dissolving.
        StandInAccount.await(() -> find(laidOut(main.getWindow().getDecorView()), own + "(1)") != null);
        NewGroupInfoActivity info = open(room);
        tap(StringResourceIds.dissolution_group_btn);
        // Dissolving is confirmed with a different button than leaving.
        tap(StringResourceIds.know);
        // The server dropping the room and the screen finishing can happen in either order, so
        // both are polled together.
        StandInAccount.await(() -> groups.settings(name) == null && info.isFinishing());
        assertFalse(GroupManager.getInstance().isGroupExist(name));
        // find matches whole text, so this waits until the heading no longer carries the "(1)"
        // suffix.
        StandInAccount.await(() -> find(laidOut(main.getWindow().getDecorView()), own) != null);
    }

    /** Bob (a plain client) makes a group of this name with alice on the stand-in. */
    static void bobMakesAGroupWithAlice(StandInAccount alice, String name) throws Exception {
        // A separate client connection on the chat port, logged in as bob.
        XMPPTCPConnection bob = PeerClient.logIn(StandInServers.DOMAIN, alice.servers.chat.port(), "bob", "bob-pass");
        // Anonymous IQ with the create element in the mucroom namespace. The name is inserted into
        // the JSON unescaped, so it must not contain quotes.
        IQ create = new IQ("create", "http://akey.im/protocol/xmpp/iq/mucroom") {
            @Override
            protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                // rightAngleBracket closes the start tag before the child is added; for "bobs" the
                // req body is {"name":"bobs","members":["alice"]}.
                xml.rightAngleBracket().element("req", "{\"name\":\"" + name + "\",\"members\":[\"alice\"]}");
                return xml;
            }
        };
        create.setType(IQ.Type.set);
        create.setTo(JidCreate.from(StandInServers.DOMAIN));
        // Blocks until the server answers and throws on an error reply or a timeout, so a failed
        // creation fails the calling test here.
        bob.createStanzaCollectorAndSend(create).nextResultOrThrow();
        // Bob is not needed after creation, so the connection is dropped without a graceful close.
        bob.instantShutdown();
    }

    /** The group's info screen, its "more" menu opened. */
    private static NewGroupInfoActivity open(String room) {
        NewGroupInfoActivity info = Robolectric.buildActivity(NewGroupInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewGroupInfoActivity.class).putExtra("aim_group", room)).setup().get();
        // The menu is already open on return, so tap can act on its dialog straight away.
        info.findViewById(ResourceIds.more_btn).performClick();
        return info;
    }

    /** Taps the item with this text in the dialog on top. */
    static void tap(int text) {
        // getLatestDialog sees only the most recently shown dialog; the item text is resolved from
        // the resource id.
        View item = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(text));
        assertNotNull("no " + RuntimeEnvironment.getApplication().getString(text), item);
        item.performClick();
    }

    /** The view laid out as on a phone. */
    private static View laidOut(View root) {
        // Exact 720x1280 measure specs followed by layout make list views create their rows; a
        // ListView that is never laid out has no children for find to reach.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return root;
    }

    static View find(View v, String text) {
        // contentEquals compares against any CharSequence, so styled text matches too, but only
        // when the whole text is equal.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        // A view that is not a ViewGroup ends the loop at once; children are searched in index
        // order, and the first match wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
