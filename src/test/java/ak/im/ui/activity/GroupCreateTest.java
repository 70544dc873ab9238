package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.Group;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import app.im.ResourceIds;
import im.sdk.manager.GroupManager;
import im.sdk.manager.StandInAccount;
import java.util.ArrayList;
import java.util.Set;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.xmpp.GroupModule;

/**
 * A group created as alice starts it: the contacts tab's more menu, "Create a group", the user
 * picker listing her contacts beside its A-Z bar; Bob picked and Confirm tapped, the group is made
 * on the stand-in chat server with both and its chat opens. With no one picked, Confirm goes
 * ahead as the picker's check allows for a new group (only other purposes need a pick): the group
 * holds alice alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class GroupCreateTest {
    @Rule
    public final StandInAccount alice = StandInAccount.signedIn();

    @Test
    public void aGroupWithBobIsCreatedThroughThePicker() throws Exception {
        UserListActivity picker = openPicker();
        ListView list = picker.findViewById(ResourceIds.contacts_list);
        View[] bob = {null};
        await(() -> (bob[0] = shownRow(list, "Bob")) != null);
        assertTrue("the contacts list has no height", list.getHeight() > 0);

        list.performItemClick(bob[0], list.getPositionForView(bob[0]), 0);
        picker.findViewById(ResourceIds.confirm_btn).performClick();

        assertEquals(Set.of("alice", "bob"), createdGroup().getMemberMap().keySet());
    }

    /** The chat the creation opens is titled with the group's name (updateChatTitle set no title). */
    @Test
    public void theGroupsChatIsTitledWithItsName() throws Exception {
        UserListActivity picker = openPicker();
        await(() -> shownRow(picker.findViewById(ResourceIds.contacts_list), "Bob") != null);
        picker.findViewById(ResourceIds.confirm_btn).performClick();
        Intent opened = StandInAccount.started(GroupChatActivity.class);
        String room = opened.getStringExtra("aim_group");
        Group group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(room));

        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(group.getNickName(), ((TextView) chat.findViewById(ResourceIds.title_name)).getText().toString());
        // its first tip names the group, not the room's id
        assertNotNull(GroupLeaveTest.find(chat.getWindow().getDecorView(), chat.getString(R.string.you_create_group, group.getNickName())));
    }

    @Test
    public void confirmWithNoOnePickedMakesAGroupOfHerAlone() throws Exception {
        UserListActivity picker = openPicker();
        await(() -> shownRow(picker.findViewById(ResourceIds.contacts_list), "Bob") != null);

        picker.findViewById(ResourceIds.confirm_btn).performClick();

        assertEquals(Set.of("alice"), createdGroup().getMemberMap().keySet());
    }

    /** The contacts tab's more menu, its "Create a group": the picker it opens. */
    private static UserListActivity openPicker() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_contacts).performClick();
        await(() -> main.findViewById(ResourceIds.add_more_btn) != null);
        main.findViewById(ResourceIds.add_more_btn).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ArrayList<View> create = new ArrayList<>();
        more.getContentView().findViewsWithText(create, main.getString(R.string.main_more_create_group), View.FIND_VIEWS_WITH_TEXT);
        create.get(0).performClick();
        Intent picking = StandInAccount.started(UserListActivity.class);
        assertEquals("create_group", picking.getStringExtra("purpose"));
        UserListActivity picker = Robolectric.buildActivity(UserListActivity.class, picking).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    /** The group whose chat the creation opened, as the server made it. */
    private Group createdGroup() throws Exception {
        String room = StandInAccount.started(GroupChatActivity.class).getStringExtra("aim_group");
        assertNotNull("no such room on the server", alice.module(GroupModule.class).settings(room.split("@")[0]));
        return GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(room));
    }

    /** The list's row on screen that shows this text, or null. */
    private static View shownRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
