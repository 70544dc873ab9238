package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.StandInAccount;
import im.utils.AkeyChatUtils;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServers;
import standin.xmpp.MiyunModule;

/** Message categories: added, renamed and deleted on MiYunClassifyActivity, kept by the stand-in chat server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class MiYunClassifyTest {
    @Rule
    public final StandInAccount alice = StandInAccount.signedIn();
    /**
     * Read by the awaits; names(user) gives that user's categories in the server's order.
     */
    private MiyunModule server;

    @Before
    public void aliceLoggedIn() throws Exception {
        server = alice.module(MiyunModule.class);
        AKeyManager.getInstance().openSecMode(RuntimeEnvironment.getApplication()); // as after the passcode
    }

    @Test
    public void categoriesAddedRenamedAndDeletedAreKeptByTheServer() throws Exception {
        // her chat with herself: its attach button opens her categories
        Activity sessions = Robolectric.buildActivity(Activity.class).setup().get();
        // The JID is alice's own, so the chat opened is the one with herself; the started intent
        // is taken from the application on the next line.
        AkeyChatUtils.startChatActivity(sessions, "alice@" + StandInServers.DOMAIN, null, "single", null, null);
        // Taking the next started intent consumes it, so the read after the attach click sees only
        // the intent that click starts.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        chat.findViewById(ResourceIds.attach_manage_img).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MiYunClassifyActivity.class.getName(), open.getComponent().getClassName());
        MiYunClassifyActivity screen = Robolectric.buildActivity(MiYunClassifyActivity.class, open).setup().get();
        ListView list = screen.findViewById(ResourceIds.mi_yun_classify_list);
        // The list starts with two rows, "default" and "collection", as the last await shows;
        // waiting for them makes sure the list has loaded before anything is added.
        StandInAccount.await(() -> list.getAdapter().getCount() == 2);

        screen.findViewById(ResourceIds.add_miyun_classify).performClick();
        ((EditText) shown(ResourceIds.miyun_add_name_et)).setText("Work");
        shown(ResourceIds.miyun_add_name_btn).performClick();
        // The new name goes last on the server, and a non-null row shows the list has refreshed
        // too; both must hold, as one can lag the other.
        StandInAccount.await(() -> server.names("alice").equals(List.of("default", "collection", "Work")) && row(list, "Work") != null);

        // a name in use, typed letter by letter (the check runs on every fourth quick change), cannot be confirmed
        screen.findViewById(ResourceIds.add_miyun_classify).performClick();
        // Four quick changes that end on "Work", the name added just above.
        for (String typed : List.of("W", "Wo", "Wor", "Work")) {
            ((EditText) shown(ResourceIds.miyun_add_name_et)).setText(typed);
        }
        // The check finishes later than the typing, so the disabled button is awaited rather than
        // asserted at once.
        StandInAccount.await(() -> !shown(ResourceIds.miyun_add_name_btn).isEnabled());
        assertEquals(screen.getString(StringResourceIds.miyun_classify_name_used),
                ((TextView) shown(ResourceIds.miyun_add_name_check_tip)).getText().toString());

        // A long press opens a menu dialog whose modify and delete entries shown then finds.
        row(list, "Work").performLongClick();
        shown(ResourceIds.miyun_classify_long_click_modify).performClick();
        ((EditText) shown(ResourceIds.miyun_add_name_et)).setText("Office");
        shown(ResourceIds.miyun_add_name_btn).performClick();
        // The renamed category keeps its third place on the server.
        StandInAccount.await(() -> server.names("alice").equals(List.of("default", "collection", "Office")) && row(list, "Office") != null);

        row(list, "Office").performLongClick();
        shown(ResourceIds.miyun_classify_long_click_delete).performClick();
        StandInAccount.await(() -> server.names("alice").equals(List.of("default", "collection")) && list.getAdapter().getCount() == 2);
    }

    /** The view of a dialog on screen. */
    private static View shown(int id) {
        // The list can still hold dialogs shown earlier and since dismissed, so only showing ones
        // are searched, from the end so the latest one wins when two hold the same id.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no dialog on screen shows " + id);
    }

    /** The row (its pressable part) of the category named name, as the list's adapter makes it, or null. */
    private static View row(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position instead of
            // reusing one.
            View v = adapter.getView(i, null, list);
            if (name.equals(((TextView) v.findViewById(ResourceIds.miyun_classify_item_title)).getText().toString())) {
                return v.findViewById(ResourceIds.miyun_classify_item_view);
            }
        }
        // No title matched, which the awaits use to keep waiting until the list refreshes.
        return null;
    }
}
