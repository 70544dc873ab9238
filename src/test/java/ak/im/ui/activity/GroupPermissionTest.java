/*
 * Exercises the group permission screen and its editors, mostly with alice as owner and once as a
 * plain member. Each change is checked in the server's stored room info and, where the app keeps
 * it, in the local Group. Most tests create a room with group(), build GroupPermissionActivity for
 * its full address, click a row, then build the activity that the click started, since Robolectric
 * only records started intents. Server writes are asynchronous, so checks poll with
 * StandInAccount.await. text resolves string resources, with format arguments, for comparison with
 * the labels shown on screen.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.Group;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import com.asim.protobuf.Akeychat;
import im.sdk.manager.GroupManager;
import im.sdk.manager.StandInAccount;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServers;
import standin.xmpp.GroupModule;

/** Group permissions and fields: the owner's switch, speak frequency, message storage days and check-in settings on GroupPermissionActivity and the name edited from the group info are kept by the stand-in chat server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class GroupPermissionTest {
    @Rule
    public final StandInAccount alice = StandInAccount.signedIn();
    /**
     * Server-side room info, read by simple name; it reflects only what the app's requests
     * changed.
     */
    private GroupModule groups;

    @Before
    public void aliceLoggedIn() throws Exception {
        groups = alice.module(GroupModule.class);
    }

    @Test
    public void theOwnerMakesHerGroupPublic() throws Exception {
        String room = group();

        // as the group's info screen opens it
        GroupPermissionActivity permissions = Robolectric.buildActivity(GroupPermissionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupPermissionActivity.class).putExtra("aim_group", room)).setup().get();
        // One click on the toggle is expected to send the change; the server record and the local
        // Group, looked up by simple name, must both turn public.
        permissions.findViewById(ResourceIds.groupchat_public_group_toggle_btn).performClick();
        StandInAccount.await(() -> groups.settings(room.split("@")[0]).getIsPublic()
                && GroupManager.getInstance().getGroupBySimpleName(room.split("@")[0]).isPubilcGroup());
    }

    @Test
    public void theOwnerRenamesHerGroupFromItsInfo() throws Exception {
        String room = group();
        NewGroupInfoActivity info = Robolectric.buildActivity(NewGroupInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewGroupInfoActivity.class).putExtra("aim_group", room)).setup().get();
        info.findViewById(ResourceIds.edit_btn).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
        UserInfoModActivity field = Robolectric.buildActivity(UserInfoModActivity.class, edit.intent).setup().get();
        ((EditText) field.findViewById(ResourceIds.group_nickname_input)).setText("Team");
        field.findViewById(ResourceIds.group_nickname_cfm_btn).performClick();
        StandInAccount.await(field::isFinishing);
        shadowOf(info).receiveResult(edit.intent, shadowOf(field).getResultCode(), shadowOf(field).getResultIntent());
        // The name is kept as the room's subject.
        StandInAccount.await(() -> "Team".equals(groups.settings(room.split("@")[0]).getSubject()));
    }

    @Test
    public void theOwnerSetsHowOftenMembersSpeakAndHowLongMessagesAreKept() throws Exception {
        String room = group(), simple = room.split("@")[0];
        // The controller is kept so the screen can later be paused and resumed to refresh its
        // labels.
        ActivityController<GroupPermissionActivity> screen = Robolectric.buildActivity(GroupPermissionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupPermissionActivity.class).putExtra("aim_group", room)).setup();
        GroupPermissionActivity permissions = screen.get();

        // one message every ten seconds, chosen on the screen her speak row opens; back on hers it shows
        permissions.findViewById(ResourceIds.set_group_speak_layout).performClick();
        SetSpeakFrequencyActivity frequency = Robolectric.buildActivity(SetSpeakFrequencyActivity.class,
                shadowOf(permissions).getNextStartedActivity()).setup().get();
        // This choice is stored as number 1 both in the server's send-message limit and in the
        // local Group's speak frequency.
        frequency.findViewById(ResourceIds.two).performClick();
        StandInAccount.await(() -> groups.settings(simple).getSendMessageLimit().getNumber() == 1
                && GroupManager.getInstance().getGroupBySimpleName(simple).getSpeakFrenquency() == 1);
        frequency.finish();
        // Finishing the editor and cycling the screen through pause and resume stands in for
        // returning to it, which makes it show the new value.
        screen.pause().resume();
        assertEquals(text(StringResourceIds.group_speak_ten), ((TextView) permissions.findViewById(ResourceIds.group_speak_txt)).getText().toString());

        // messages kept 30 days; more days than the screen takes are refused before anything is sent
        permissions.findViewById(ResourceIds.manager_group_chat_visible).performClick();
        SetGroupStorageDayActivity days = Robolectric.buildActivity(SetGroupStorageDayActivity.class,
                shadowOf(permissions).getNextStartedActivity()).setup().get();
        ((EditText) days.findViewById(ResourceIds.day_text)).setText("40000");
        days.findViewById(ResourceIds.save_btn).performClick();
        StandInAccount.await(() -> text(StringResourceIds.lng_group_message_storage_days_edit_invalid).equals(ShadowToast.getTextOfLatestToast()));
        // The server record still has no store-day field, which shows the refused value was never
        // sent.
        assertFalse(days.isFinishing() || groups.settings(simple).hasGroupMessageStoreDay());
        ((EditText) days.findViewById(ResourceIds.day_text)).setText("30");
        days.findViewById(ResourceIds.save_btn).performClick();
        StandInAccount.await(days::isFinishing);
        // An accepted value also switches the storage type to the group-specific one.
        assertEquals(30, groups.settings(simple).getGroupMessageStoreDay());
        assertEquals(Akeychat.MucStorageDayType.STORAGE_DAY_GROUP, groups.settings(simple).getStorageDayType());
        // A freshly built screen reads the stored 30 back through the days format string.
        GroupPermissionActivity reopened = Robolectric.buildActivity(GroupPermissionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupPermissionActivity.class).putExtra("aim_group", room)).setup().get();
        assertEquals(text(StringResourceIds.lng_group_message_storage_days_format, 30),
                ((TextView) reopened.findViewById(ResourceIds.manager_visible_day)).getText().toString());
    }

    @Test
    public void theOwnerOpensCheckInWithItsSettings() throws Exception {
        String room = group(), simple = room.split("@")[0];
        GroupPermissionActivity permissions = Robolectric.buildActivity(GroupPermissionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupPermissionActivity.class).putExtra("aim_group", room)).setup().get();
        // A new group starts with check-in closed.
        assertEquals(text(StringResourceIds.group_sign_close), ((TextView) permissions.findViewById(ResourceIds.group_sign_status)).getText().toString());

        // check-in is closed, so her check-in row opens its settings: she opens it, not public (the app's default is public), with a message
        permissions.findViewById(ResourceIds.sign_group_layout).performClick();
        SignSettingActivity settings = Robolectric.buildActivity(SignSettingActivity.class,
                shadowOf(permissions).getNextStartedActivity()).setup().get();
        // The switch turns check-in on, publicView turns public off from its default, and then the
        // message is typed before submitting.
        settings.findViewById(R.id.switchView).performClick();
        settings.findViewById(R.id.publicView).performClick();
        ((EditText) settings.findViewById(R.id.messageView)).setText("present");
        settings.findViewById(R.id.submitView).performClick();
        StandInAccount.await(settings::isFinishing);
        Akeychat.MucRoomInfo kept = groups.settings(simple);
        assertTrue("check-in not on", kept.getSignInSwitch());
        // hasSignInPublic shows that false was actually stored, not just left unset.
        assertTrue("public not off", kept.hasSignInPublic() && !kept.getSignInPublic());
        assertEquals("present", kept.getSignInMessage());
        Group mine = GroupManager.getInstance().getGroupBySimpleName(simple);
        // The local Group mirrors the server: check-in open and not public.
        assertTrue(mine.isOpenOfSign() && !mine.isPublicOfSign());

        // her group's screen shows check-in open, and the row now leads to the rank list
        GroupPermissionActivity reopened = Robolectric.buildActivity(GroupPermissionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupPermissionActivity.class).putExtra("aim_group", room)).setup().get();
        assertEquals(text(StringResourceIds.group_sign_open), ((TextView) reopened.findViewById(ResourceIds.group_sign_status)).getText().toString());
        // With check-in open, the same row starts the rank list instead of the settings screen.
        reopened.findViewById(ResourceIds.sign_group_layout).performClick();
        assertEquals(SignRankListActivity.class.getName(), shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCheckInMessageTypedStaysWhenCheckInIsSwitchedOffAndOnAgain() throws Exception {
        // Built from extras alone, with check-in already on and an old message, so no server
        // request is involved.
        SignSettingActivity settings = Robolectric.buildActivity(SignSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignSettingActivity.class)
                        .putExtra("sign_in_switch", true).putExtra("sign_in_message", "old").putExtra("aim_group", "g")).setup().get();
        EditText message = settings.findViewById(R.id.messageView);
        message.setText("present");
        // Switching off and then on again must keep the typed text, neither clearing it nor
        // restoring "old".
        settings.findViewById(R.id.switchView).performClick();
        settings.findViewById(R.id.switchView).performClick();
        assertEquals("present", message.getText().toString());
    }

    @Test
    public void aMemberNotTheOwnerIsOfferedNeitherAndTheServerRefusesHerChange() throws Exception {
        GroupLeaveTest.bobMakesAGroupWithAlice(alice, "bobs");
        // Bob owns this group; alice's sync stores it locally so the screen can load it.
        assertEquals(0, GroupManager.getInstance().startSyncGroupList());

        GroupPermissionActivity permissions = Robolectric.buildActivity(GroupPermissionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupPermissionActivity.class).putExtra("aim_group", "bobs@conference." + StandInServers.DOMAIN)).setup().get();
        // The speak row is hidden for a non-owner, and clicking the storage row starts nothing.
        assertEquals(View.GONE, permissions.findViewById(ResourceIds.set_group_speak_layout).getVisibility());
        permissions.findViewById(ResourceIds.manager_group_chat_visible).performClick();
        assertNull(shadowOf(permissions).getNextStartedActivity());

        // the speak screen, as the group info opens it for her, shows the server's refusal (the app's text for its code)
        SetSpeakFrequencyActivity frequency = Robolectric.buildActivity(SetSpeakFrequencyActivity.class,
                new Intent().putExtra("group_speak_frequency", "bobs")).setup().get();
        // The request reaches the server, which refuses it because alice is not the owner.
        frequency.findViewById(ResourceIds.two).performClick();
        // The toast shows the app's text for the server's error code, and the server record keeps
        // no limit.
        StandInAccount.await(() -> text(StringResourceIds.lng_error_1).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(groups.settings("bobs").hasSendMessageLimit());
    }

    private static String text(int id, Object... args) {
        // The varargs are passed to getString as format arguments; with none, the plain string
        // comes back.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** A group alice made with bob, through the app's group manager. */
    private static String group() {
        // Alice is the creator and owner, with bob as the only other member; the empty second
        // argument is passed as it is.
        String room = GroupManager.getInstance().createOneGroup(new ArrayList<>(List.of("bob@" + StandInServers.DOMAIN)), "");
        assertTrue("creation failed: " + room, room.endsWith("@conference." + StandInServers.DOMAIN));
        return room;
    }
}
