package ak.im.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import im.sdk.manager.GroupManager;
import im.sdk.manager.StandInAccount;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import standin.StandInServers;
import standin.xmpp.GroupModule;

/** Group permissions and fields (F3, F9): the owner's switch on GroupPermissionActivity and the name edited from the group info are kept by the stand-in chat server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class GroupPermissionTest {
    private StandInAccount alice;
    private GroupModule groups;

    @Before
    public void aliceLoggedIn() throws Exception {
        alice = StandInAccount.start().logIn().toMainActivity();
        groups = alice.servers.chat.server().getServerRuntimeContext().getModule(GroupModule.class);
    }

    @After
    public void stop() {
        alice.stop();
    }

    @Test
    public void theOwnerMakesHerGroupPublic() throws Exception {
        String room = group();

        // as the group's info screen opens it
        GroupPermissionActivity permissions = Robolectric.buildActivity(GroupPermissionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupPermissionActivity.class).putExtra("aim_group", room)).setup().get();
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
        StandInAccount.await(() -> "Team".equals(groups.settings(room.split("@")[0]).getSubject()));
    }

    /** A group alice made with bob, through the app's group manager. */
    private static String group() {
        String room = GroupManager.getInstance().createOneGroup(new ArrayList<>(List.of("bob@" + StandInServers.DOMAIN)), "");
        assertTrue("creation failed: " + room, room.endsWith("@conference." + StandInServers.DOMAIN));
        return room;
    }
}
