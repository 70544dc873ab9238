package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.OrganizationBean;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import im.sdk.manager.StandInAccount;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Accounts;

/**
 * Alice's own organisation edited from her profile through the stand-in servers: the department
 * picked from the organisation tree (app/getdepartments), with the group and duty typed, is kept
 * by the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class OwnOrganisationTest {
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
    public void departmentPickedFromTheTreeIsKeptByTheServer() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(ResourceIds.layout_org).performClick();
        OrganizationEditActivity edit = Robolectric.buildActivity(OrganizationEditActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        edit.findViewById(ResourceIds.select_organization_txt).performClick();
        OrganizationSelectActivity pick = Robolectric.buildActivity(OrganizationSelectActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        RecyclerView tree = pick.findViewById(ResourceIds.organization_recycler_view);
        await(() -> tap(tree, "1", false)); // Head Office, opened
        await(() -> tap(tree, "2", true)); // Sales, picked
        await(pick::isFinishing);

        ((EditText) edit.findViewById(ResourceIds.department_txt)).setText("East");
        ((EditText) edit.findViewById(ResourceIds.duty_txt)).setText("Lead");
        edit.findViewById(ResourceIds.input_cfm_btn).performClick();
        Accounts.Account kept = alice.servers.accounts.find("alice");
        await(() -> kept.department == 2 && "East".equals(kept.group) && "Lead".equals(kept.duty));
        await(edit::isFinishing);
    }

    /** Whether the tree shows this department (then tapped; a leaf with {@code leaf}). */
    @SuppressWarnings("unchecked")
    private static boolean tap(RecyclerView tree, String id, boolean leaf) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) tree.getAdapter();
        for (int i = 0; rows != null && i < rows.getItemCount(); i++) {
            RecyclerView.ViewHolder row = rows.createViewHolder(tree, rows.getItemViewType(i));
            rows.bindViewHolder(row, i);
            OrganizationBean department = (OrganizationBean) row.itemView.getTag();
            if (id.equals(department.getmId()) && department.getChildIds().isEmpty() == leaf) {
                row.itemView.performClick();
                return true;
            }
        }
        return false;
    }
}
