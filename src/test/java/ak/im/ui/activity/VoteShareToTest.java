/*
 * Creates a group with bob and opens the vote launch screen for it. The "public" choice is made on
 * the share-to screen, and the test hands its result back to the launch screen by hand. A subject
 * and two options are then filled in and the vote is launched. The vote is read back from
 * GroupManager by the id in the VoteInfoActivity intent, and its stored visibility is checked.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import com.asim.protobuf.Akeychat;
import im.sdk.manager.GroupManager;
import im.sdk.manager.StandInAccount;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import standin.StandInServers;

/** A vote's visibility picked on VoteReviewShareToActivity goes with the vote launched to the stand-in chat server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class VoteShareToTest {
    @Rule
    public final StandInAccount alice = StandInAccount.signedIn();

    @Test
    public void aVoteShownToAllIsLaunchedSo() throws Exception {
        // Returns the room address, used as the screen's extra and, by its local part, for the
        // query below.
        String room = GroupManager.getInstance().createOneGroup(new ArrayList<>(List.of("bob@" + StandInServers.DOMAIN)), "");
        LaunchVoteActivity launch = Robolectric.buildActivity(LaunchVoteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LaunchVoteActivity.class).putExtra("aim_group", room)).setup().get();
        launch.findViewById(ResourceIds.tv_share_to).performClick();
        // The share-to screen is started for a result. Robolectric does not pass results between
        // separately built activities, so receiveResult below hands back its code and intent.
        ShadowActivity.IntentForResult pick = shadowOf(launch).getNextStartedActivityForResult();
        VoteReviewShareToActivity shareTo = Robolectric.buildActivity(VoteReviewShareToActivity.class, pick.intent).setup().get();
        shareTo.findViewById(ResourceIds.rl_public).performClick();
        shadowOf(launch).receiveResult(pick.intent, shadowOf(shareTo).getResultCode(), shadowOf(shareTo).getResultIntent());
        assertEquals(launch.getString(StringResourceIds.all_public), ((TextView) launch.findViewById(ResourceIds.tv_share_to)).getText().toString());

        ((EditText) launch.findViewById(ResourceIds.et_vote_subject)).setText("Pizza on Friday?");
        // The first two children are the option rows, so the screen must start with at least two
        // of them.
        ViewGroup options = launch.findViewById(ResourceIds.vote_options_view);
        ((EditText) options.getChildAt(0).findViewById(ResourceIds.tv_des)).setText("yes");
        ((EditText) options.getChildAt(1).findViewById(ResourceIds.tv_des)).setText("no");
        launch.findViewById(ResourceIds.tv_launch_vote).performClick();
        // A one-slot array lets the polling lambda keep the intent. Other started activities are
        // passed over until VoteInfoActivity appears.
        Intent[] opened = new Intent[1];
        StandInAccount.await(() -> (opened[0] = shadowOf(launch).getNextStartedActivity()) != null
                && opened[0].getComponent().getClassName().equals(VoteInfoActivity.class.getName()));
        // Takes the part before "@", so "room@host" gives "room". vote_id falls back to 0 if the
        // extra is missing, and blockingFirst waits for the first answer.
        Akeychat.MucVoteInfo vote = GroupManager.getInstance().queryMucVoteInfo(room.split("@")[0], opened[0].getLongExtra("vote_id", 0))
                .blockingFirst().getMucVoteInfo();
        assertEquals(Akeychat.VisiblePersonnel.ALL, vote.getVisiblePersonnel());
    }
}
