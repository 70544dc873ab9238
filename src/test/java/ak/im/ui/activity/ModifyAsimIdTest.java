package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import im.sdk.manager.GroupManager;
import im.sdk.manager.StandInAccount;
import im.sdk.manager.UserManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServers;
import standin.xmpp.GroupModule;

/** A group's and one's own ID set on ModifyAsimIdActivity are kept by the stand-in chat server; an ID in use is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ModifyAsimIdTest {
    @Rule
    public final StandInAccount alice = StandInAccount.signedIn();

    @Test
    public void theOwnerSetsAGroupIdFromItsInfoAndATakenOneIsRefused() throws Exception {
        GroupModule groups = alice.module(GroupModule.class);
        // Two groups with bob: the first takes "team42", then the second asks for the same ID and
        // is refused.
        String first = group(), second = group();
        NewGroupInfoActivity info = Robolectric.buildActivity(NewGroupInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewGroupInfoActivity.class).putExtra("aim_group", first)).setup().get();
        info.findViewById(ResourceIds.group_id_layout).performClick();
        // The info screen's click builds the intent the ID screen needs for the first group.
        ModifyAsimIdActivity edit = confirmed(shadowOf(info).getNextStartedActivity(), "team42");
        // The part before "@" is the group's name, which the server's settings are looked up by.
        StandInAccount.await(() -> edit.isFinishing() && "team42".equals(groups.settings(first.split("@")[0]).getAkeyid()));

        // Built by hand with type 1 and the second group's name, the extras the group case uses.
        ModifyAsimIdActivity taken = confirmed(new Intent().putExtra("set_akey_id_type_key", 1)
                .putExtra("set_akey_id_group_key", second.split("@")[0]), "team42");
        // the server's refusal (return code 1), shown in the app's text for it
        StandInAccount.await(() -> taken.getString(R.string.lng_error_1).equals(ShadowToast.getTextOfLatestToast()));
        // A refused ID leaves the screen open so another can be typed.
        assertFalse(taken.isFinishing());
    }

    @Test
    public void theUserSetsHisOwnId() throws Exception {
        // as the profile opens it
        ModifyAsimIdActivity edit = confirmed(new Intent().putExtra("user_jid", UserManager.getInstance().getUserMe().getJID()), "alice2024");
        StandInAccount.await(edit::isFinishing);
        // The server's account record now carries the new ID.
        assertEquals("alice2024", alice.servers.accounts.find("alice").akeyid);
    }

    @Test
    public void anIdAnotherUserHasIsRefused() throws Exception {
        alice.servers.accounts.find("bob").akeyid = "bob2024";
        // An intent with no extras; the assertion below checks alice's own record.
        ModifyAsimIdActivity edit = confirmed(new Intent(), "bob2024");
        // the server's refusal, shown in its own words
        StandInAccount.await(() -> "this ID is taken".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        // Unchanged after the refusal.
        assertNull(alice.servers.accounts.find("alice").akeyid); // still her user name
    }

    /** The ID screen opened with this intent, the ID typed, confirmed and its prompt agreed to. */
    private static ModifyAsimIdActivity confirmed(Intent intent, String id) {
        // setClass points any intent given, even an empty one, at the ID screen.
        ModifyAsimIdActivity edit = Robolectric.buildActivity(ModifyAsimIdActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), ModifyAsimIdActivity.class)).setup().get();
        ((EditText) edit.findViewById(ResourceIds.modify_asim_id_txt)).setText(id);
        edit.findViewById(ResourceIds.modify_asim_cfm_btn).performClick();
        // Agrees to the confirm prompt by tapping its button with the ensure text.
        GroupLeaveTest.tap(StringResourceIds.ensure);
        return edit;
    }

    private static String group() {
        // Creates a group with bob and an empty name; the returned ID contains "@", as the tests
        // split on it.
        return GroupManager.getInstance().createOneGroup(new ArrayList<>(List.of("bob@" + StandInServers.DOMAIN)), "");
    }
}
