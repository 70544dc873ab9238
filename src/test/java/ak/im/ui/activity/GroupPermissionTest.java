package ak.im.ui.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
import standin.StandInServers;
import standin.xmpp.GroupModule;

/** Group permissions (F3): the owner's switch on GroupPermissionActivity is kept by the stand-in chat server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class GroupPermissionTest {
    private StandInAccount alice;

    @Before
    public void aliceLoggedIn() throws Exception {
        alice = StandInAccount.start().logIn().toMainActivity();
    }

    @After
    public void stop() {
        alice.stop();
    }

    @Test
    public void theOwnerMakesHerGroupPublic() throws Exception {
        String room = GroupManager.getInstance().createOneGroup(new ArrayList<>(List.of("bob@" + StandInServers.DOMAIN)), "");
        assertTrue("creation failed: " + room, room.endsWith("@conference." + StandInServers.DOMAIN));
        GroupModule groups = alice.servers.chat.server().getServerRuntimeContext().getModule(GroupModule.class);

        // as the group's info screen opens it
        GroupPermissionActivity permissions = Robolectric.buildActivity(GroupPermissionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupPermissionActivity.class).putExtra("aim_group", room)).setup().get();
        permissions.findViewById(ResourceIds.groupchat_public_group_toggle_btn).performClick();
        StandInAccount.await(() -> groups.settings(room.split("@")[0]).getIsPublic()
                && GroupManager.getInstance().getGroupBySimpleName(room.split("@")[0]).isPubilcGroup());
    }
}
