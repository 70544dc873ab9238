package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import ak.im.module.Group;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.StandInAccount;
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

/** Picking a group (F1, F5): GroupListActivity lists the groups the login's sync brought and returns the one tapped for a card. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class GroupListTest {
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
    public void theGroupTappedIsReturnedForACard() throws Exception {
        GroupLeaveTest.bobMakesAGroupWithAlice(alice, "lunchclub");
        // her next sign-in's sync lists it
        ConnectionManager.Companion.getInstance().destroy(false);
        AKApplication.setAppHadLogin(false);
        alice.logIn("alice", "alice-pass");
        String room = "lunchclub@conference." + StandInServers.DOMAIN;

        // as the user picker hands on its "groups" row when a card is to be sent
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), GroupListActivity.class)
                .putExtra("purpose", "select_a_target_send_card").putExtra("is_choose_more", false);
        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class, pick).setup().get();
        ListView list = groups.findViewById(ResourceIds.groups_list);
        View[] row = {null};
        StandInAccount.await(() -> (row[0] = row(list, room)) != null);
        row[0].performClick();

        ShadowActivity shown = shadowOf(groups);
        assertTrue(groups.isFinishing());
        assertEquals(Activity.RESULT_OK, shown.getResultCode());
        assertEquals(room, shown.getResultIntent().getStringExtra("aim_group"));
        assertEquals("group", shown.getResultIntent().getStringExtra("select_a_chat"));
    }

    /** The row of the group as the list's adapter makes it, or null. */
    private static View row(ListView list, String room) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            View name = v.findViewById(ResourceIds.group_name);
            if (name != null && name.getTag() instanceof Group && room.equals(((Group) name.getTag()).getName())) {
                return v;
            }
        }
        return null;
    }
}
